/*
 * Writes a two-byte checksum: the sum of all bytes but the last, as high byte then low byte.
 */
package com.galberio.nsio;

public final class Integrity
{

    public static void appendChecksum(byte frame[])
    {
        int i = 0;
        for(int j = 0; j < frame.length - 1; j++)
            i += frame[j] & 0xff;

        
        frame[frame.length - 2] = (byte)(i / 256);
        frame[frame.length - 1] = (byte)(i % 256);
    }
}
