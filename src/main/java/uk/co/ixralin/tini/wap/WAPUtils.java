package uk.co.ixralin.tini.wap;

import java.util.logging.Logger;

public final class WAPUtils
{
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Logs at FINE level under the class name of the source, so it is quiet unless logging is configured.
     */
    public static void log(Object src, String msg)
    {
        // src must not be null.
        Logger.getLogger(src.getClass().getName()).fine(msg);
    }

    public static int unsignedByte(byte b)
    {
        // (byte) 0xF0 gives 240, not -16.
        return b & 0xFF;
    }

    public static String hexByte(byte b)
    {
        // The & 15 drops the sign bits that >> copies in. (byte) 0xA5 gives "A5".
        return "" + HEX_DIGITS[b >> 4 & 15] + HEX_DIGITS[b & 15];
    }

    public static String hexInt(int i)
    {
        return Integer.toHexString(i);
    }

    public static String hexEncode(String s)
    {
        StringBuffer buffer = new StringBuffer(s.length() * 3);
        for (int i = 0; i < s.length(); i++)
        {
            // Each char is cut to its low 8 bits. "AB" gives "41 42 ".
            buffer.append(hexByte((byte)s.charAt(i))).append(' ');
        }
        return buffer.toString();
    }

    public static void hexDump(byte[] data, int length)
    {
        for (int i = 0; i < length; i++)
        {
            // 16 bytes per line. The last line has no newline unless length is a multiple of 16.
            // length must not exceed data.length.
            System.out.print(hexByte(data[i]) + ((i % 16 == 15) ? "\n" : " "));
        }
    }
}
