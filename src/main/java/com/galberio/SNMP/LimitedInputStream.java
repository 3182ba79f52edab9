package com.galberio.SNMP;

import java.io.IOException;
import java.io.InputStream;

/**
 * Counts bytes against a limit given as the length or set later on remaining; any negative value
 * means no limit.
 */
public class LimitedInputStream extends InputStream
{
	public int remaining;
	
	private InputStream source;
	
	public LimitedInputStream(InputStream source, int length)
	{
		this.source = source;
		this.remaining = length;
	}
	
	@Override
	public int read() throws IOException
	{
		if (remaining == 0)
			return -1;
		else if (remaining < 0)
			return source.read();
		else
		{
			--remaining;
			return source.read();
		}
	}
}
