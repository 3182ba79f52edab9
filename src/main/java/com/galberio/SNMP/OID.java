/*
 * Holds an object identifier as an int array of arcs, built from a Vector or parsed from text, and
 * prints it dotted. The parser splits on space, dot, dash, comma, colon, slash and semicolon and
 * drops non-numeric tokens, so "1.3.x.6" gives 1.3.6.
 */
package com.galberio.SNMP;

import java.util.StringTokenizer;
import java.util.Vector;

public class OID
{
	public int[] arcs;
	
	static
	{
		new OID(0, 0);
	}
	
	public OID(Vector<Integer> v)
	{
		setArcs(v);
	}
	
	public OID(String s)
	{
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Vector v = new Vector();
		StringTokenizer t = new StringTokenizer(s, " .-,:/;");
		while (t.hasMoreTokens())
		{
			try
			{
				String c = t.nextToken();
				Integer val = new Integer(c);
				v.addElement(val);
			}
			catch (NumberFormatException ignored)
			{
			}
		}
		setArcs(v);
	}
	
	private OID(int first, int second)
	{
		arcs = new int[] { 0, 0 };
	}
	
	private void setArcs(Vector<Integer> v)
	{
		arcs = new int[v.size()];
		for (int x = 0; x < v.size(); ++x)
			arcs[x] = v.elementAt(x).intValue();
	}
	
	public final int[] getArcs()
	{
		// Returns the live array, so a caller's changes alter this OID.
		return arcs;
	}
	
	@Override
	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		if (arcs.length > 0)
		{
			sb.append(String.valueOf(arcs[0]));
			for (int i = 1; i < arcs.length; ++i)
			{
				sb.append(".");
				sb.append(String.valueOf(arcs[i]));
			}
			return sb.toString();
		}
		else
			return ".";
	}
}
