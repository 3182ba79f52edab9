/*
 * Collects a request body for a URL in a growable byte array. Bytes arrive through append or
 * OutputStream.write, and length counts how many slots of body hold data.
 */
package com.galberio.server;

import java.io.OutputStream;

public class UrlEntry extends OutputStream
{
    String url;
    MimeHeader headers;
    byte[] body;

    int length = 0;

    public UrlEntry(String url, MimeHeader headers)
    {
        this.url = url;
        this.headers = headers;

        String len;
        if ((len = this.headers.getHeader("Content-Length")) != null)
        {
            // A Content-Length header preallocates the buffer. A non-numeric value makes parseInt
            // throw.
            body = new byte[Integer.parseInt(len)];
        }
    }

    final void append(byte[] b, int len)
    {
        if (body == null)
        {
            body = new byte[len];
            System.arraycopy(b, 0, body, 0, len);
            length = len;
        }
        else if (length + len > body.length)
        {
            // Grow the buffer
            byte[] array = body;
            // Grows by exactly len past the old capacity: with Content-Length 10, appending 4 and
            // then 8 bytes yields an 18-byte array holding 12.
            body = new byte[array.length + len];
            System.arraycopy(array, 0, body, 0, array.length);
            System.arraycopy(b, 0, body, length, len);
            length += len;
        }
        else
        {
            // Data will still fit in the buffer.  Copy it there ...
            System.arraycopy(b, 0, body, length, len);
            length += len;
        }
    }

    @Override
    public void write(int b)
    {
        byte[] buffer = new byte[1];
        // Only the low eight bits of the int are kept.
        buffer[0] = (byte) b;
        append(buffer, 1);
    }
}
