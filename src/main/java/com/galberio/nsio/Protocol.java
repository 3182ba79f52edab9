/*
 * Base for serial protocols: holds the Serial port, a Messager and the CommStatus that
 * notifyTimeout calls, and forwards send and close calls to the port. Frame parsing is left to
 * readFrame, whose subclass versions share firstRead for their mark-and-rewind scans. Static
 * helpers rebuild values from bytes whose low nibble carries the data.
 */
package com.galberio.nsio;

import java.io.BufferedInputStream;

public abstract class Protocol {

    Serial serial;
    Messager messager;
    CommStatus commStatus;
    boolean firstRead = false;

    public abstract int readFrame(byte request[], BufferedInputStream input);

    public final void send(byte frame[])
            throws Exception
    {
        serial.sendSyncOnce(frame);
    }

    public final void disconnect()
    {
        serial.startComm();
    }

    public final void notifyTimeout()
    {
        commStatus.onDisconnected();
    }

    public final void flush()
    {
        serial.close();
    }

    public final void setMessager(Messager messager1)
    {
        messager = messager1;
    }

    Protocol() {
        messager = new Messager() {

            public final void onMessage(String s)
            {
                System.out.println(s);
            }

        }
        ;
    }

    /**
     * Builds i characters from offset 7, each from the low nibbles of two consecutive bytes, since
     * j advances by 2 per character; the result is trimmed.
     */
    static String unpackString(byte data[], int i)
    {
        String msg = "";
        for(int j = 0; j < i << 1; j++)
        {
            byte highBits = (byte)((data[(j+7)]&0xF)<<4);
            byte lowBits = (byte)(data[j+7+1]&0xF);
            msg+=(char)(highBits+lowBits);
            j++;
        }
        msg = msg.trim();
        return msg;
    }

    /**
     * Combines j low nibbles from offset i, most significant first; for example, nibbles 1, 2, 3
     * give 0x123 = 291.
     */
    static int unpackInt(byte data[], int i, int j)
    {
        int result = 0;
        for(int k = 0; k < j; k++)
            result += (data[i + k] & 0xf) << 4 * ((j - k) - 1);

        return result;
    }
}
