/*
 * Empty abstract AWT Frame base declaring no fields or methods.
 */
package com.galberio.util;

import java.awt.Frame;

public abstract class UpsAppAWT extends Frame{
}
