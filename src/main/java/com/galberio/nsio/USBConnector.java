/*
 * Loads the native javausb library once when the class initializes, opens the device in the
 * constructor, and hands out new input and output streams that call back into it.
 */
package com.galberio.nsio;

public class USBConnector {

    static {
        System.loadLibrary("javausb");
    }

    public native int open();

    public native int available();

    public native byte[] read();

    public native void write(byte[] data, int count);

    public USBConnector() {
        open();
    }

    public final USBInputStream getInputStream() {
        USBInputStream is = new USBInputStream(this);
        return is;
    }

    public final USBOutputStream getOutputStream() {
        USBOutputStream os = new USBOutputStream(this);
        return os;
    }
}
