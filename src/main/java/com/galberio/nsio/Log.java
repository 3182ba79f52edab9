/*
 * An OutputStream sink whose single-byte write ignores its argument.
 */
package com.galberio.nsio;

import java.io.IOException;
import java.io.OutputStream;

public class Log extends OutputStream
{
    @Override
    public void write(int b)
            throws IOException
    {
        // Output is discarded.
    }
}
