/*
 * Collects frames: a byte equal to 2 restarts the buffer, and a byte equal to 3 is stored, then
 * the whole frame up to and including it goes to the connector with its length.
 */
package com.galberio.nsio;

import java.io.IOException;
import java.io.OutputStream;

public class USBOutputStream extends OutputStream {
    private USBConnector connector;

    private byte[] buffer = new byte[100];
    private byte count;

    USBOutputStream(USBConnector connector) {
        this.connector = connector;
    }

    @Override
    public void write(int c) throws IOException {
        if (c == (byte) 2) {
            buffer[0] = (byte) c;
            count = 1;
        } else {
            buffer[count] = (byte) c;
            count++;
        }
        if (c == (byte) 3)
            connector.write(buffer, count);
    }
}
