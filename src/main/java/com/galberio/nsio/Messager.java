/*
 * Single-method callback for text messages; Protocol's default implementation prints each one.
 */
package com.galberio.nsio;

public interface Messager
{
    public abstract void onMessage(String s);
}
