package com.galberio.nsio;

import java.io.IOException;
import java.io.InputStream;

public class USBInputStream extends InputStream {
    private USBConnector connector;
     // multiple bytes pending
    private int length;
    private byte[] buffer;
    /**
     * index of next byte to be read in 'buffer', or 0 to tell that data must be read from connector
     */
    private int position;
    
    USBInputStream(USBConnector connector) {
        this.connector = connector;
    }
    
    @Override
    public int read() throws IOException {
        try {
            // A new packet is fetched only once the previous one is fully used.
            if (position == 0) {
                if (connector.available() == 0)
                    return -1;
                buffer = connector.read();
                length = buffer.length;
            }
            if (position >= length)
                return -1;
            position++;
            if (position == length) {
                // Reset after the last byte so the next read fetches a fresh packet.
                position = 0;
                return buffer[length-1] & 0xFF;
            } else
                return buffer[(int)position-1] & 0xFF; // position always less than Integer.MAX_VALUE
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int available() {
        return connector.available();
    }
}
