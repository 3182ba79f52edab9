/*
 * Controls the port's RTS and DTR lines and parses a plug-and-play identification reply. readFrame
 * uses the same mark-and-rewind scan as the other Protocol subclasses. Each call rewinds to the
 * mark and rescans the buffered bytes for '('. Only once the matching ')' is present does it copy
 * the span into idString. It then accepts or rejects the reply by fixed bytes inside it.
 */
package com.galberio.nsio;

import java.io.BufferedInputStream;

public class PlugAndPlay extends Protocol {

    /**
     * Last identification string read, delimiters included; replaced on each complete read.
     */
    private String idString;

    public final void setEnabled(boolean flag)
    {
        serial.setRts(flag);
    }

    public final void setActive(boolean flag)
    {
        serial.setDtr(flag);
    }

    // Reads a plug-and-play identification string enclosed in '(' and ')'.
    @Override
    public final int readFrame(byte request[], BufferedInputStream input)
    {
        boolean flag = false;
        int j = 0,i=0;
        try
        {
            // Rewinds on every call except the first and the one after a complete string; unlike
            // IRSER, a failed reset reaches the outer catch and returns 2.
            if(firstRead)
                input.reset();
            else
                firstRead = true;
            input.mark(500);
            if(input.available() == 0)
                return 1;
            do
            {
                // After '(' the rest of the buffer is consumed looking for ')'; if it runs out
                // first, 1 asks for more input.
                if(flag)
                {
                    do
                    {
                        if(input.read() == 41)
                        {
                            // j is the index of '(' and i that of ')', so both delimiters are
                            // kept; for example, '(' at 0 and ')' at 10 gives 11 bytes.
                            byte id[] = new byte[i - j + 1];
                            input.reset();
                            firstRead = false;
                            input.skip(j);
                            input.read(id, 0, id.length);
                            idString = new String(id);
                            System.out.println("PnP String: " + idString);
                            // Bytes 1 to 8 must equal fixed values or the reply is rejected with
                            // 2; byte 9 only picks the printed label, and any other value there
                            // still returns 0. A string shorter than 10 bytes throws and returns
                            // 2.
                            if(id[1] != 1)
                                return 2;
                            if(id[2] != 36)
                                return 2;
                            if(id[3] != 82)
                                return 2;
                            if(id[4] != 85)
                                return 2;
                            if(id[5] != 80)
                                return 2;
                            if(id[6] != 48)
                                return 2;
                            if(id[7] != 48)
                                return 2;
                            if(id[8] != 48)
                                return 2;
                            if(id[9] == 49)
                            {
                                System.out.println("Clipeo");
                                return 0;
                            }
                            if(id[9] == 50)
                            {
                                System.out.println("MO4");
                                return 0;
                            }
                            if(id[9] == 51)
                            {
                                System.out.println("Taiwan???");
                                return 0;
                            }
                            return 0;
                        }
                        i++;
                    } while(input.available() != 0);
                    return 1;
                }
                if(input.read() == 40)
                {
                    flag = true;
                    j = i;
                }
                i++;
            } while(input.available() != 0);
            return 1;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 2;
    }
}
