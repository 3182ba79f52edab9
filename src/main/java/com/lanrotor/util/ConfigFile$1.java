/*
 * Supplies an enumeration that is always empty: hasMoreElements returns false and nextElement
 * returns null.
 */
package com.lanrotor.util;

import java.util.Enumeration;

class ConfigFile$1 implements Enumeration<Object> {
    public boolean hasMoreElements() {
        return false;
    }

    public Object nextElement() {
        return null;
    }
}
