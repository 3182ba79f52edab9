/*
 * Keeps MIME-style header fields in a Hashtable under normalized keys, so lookups ignore the case
 * of a key. The String constructor passes raw text to parseLines, which calls setHeader for each
 * line. getHeader and setHeader both normalize, and toString writes the entries back out as lines.
 */
package com.galberio.server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MimeHeader extends Hashtable
{
    private void parseLines(String lines)
    {
        // CR and LF each act as a delimiter, so blank lines produce no token.
        StringTokenizer st = new StringTokenizer(lines, "\r\n");

        while (st.hasMoreTokens())
        {
            String     line = st.nextToken();
            int       colon = line.indexOf(':');
            if (colon < 0)
            {
                continue;
            }
            String      key = line.substring(0, colon);
            // Only the value is trimmed, not the key. A later line with the same key replaces the
            // earlier value.
            String    value = line.substring(colon + 1).trim();

            setHeader(key, value);
        }
    }

    public MimeHeader()
    {
    }

    MimeHeader(String header)
    {
        parseLines(header);
    }

    @Override
    public final String toString()
    {
        String result = "";

        Enumeration keyEnum = keys();

        while (keyEnum.hasMoreElements())
        {
            String k = (String) keyEnum.nextElement();
            String v = getHeader(k);

            // Entries come out in the table's iteration order, not in insertion order.
            result += k + ": " + v + "\r\n";
        }

        return result;
    }

    // Capitalizes the first letter of each dash-separated word (the last character is left as is)
    private static String normalizeKey(String key)
    {
        char[] result = key.toLowerCase().toCharArray();
        boolean uppercase = true;

        // Stopping before the last index leaves that character lowercase: "content-type" gives
        // "Content-Type", but "x" stays "x".
        for (int i = 0; i < result.length - 1; i++)
        {
            char c = result[i];

            if (uppercase && ('a' <= c && c <= 'z'))
            {
                result[i] -= 32;
            }

            uppercase = (c == '-');
        }

        return new String(result);
    }

    public final String getHeader(String key)
    {
        return (String) super.get(normalizeKey(key));
    }

    public final void setHeader(String key, String value)
    {
        super.put(normalizeKey(key), value);
    }
}
