/*
 * Holds one BER-encoded ASN.1 value as a tag plus a Java content object, and converts it to and
 * from bytes. Constructors set the tag from the content: 2 for numbers, 4 for text, 6 for an OID,
 * 48 for an array of children and 64 for four raw bytes. encode recurses through encodeTo, which
 * writes the tag and then a length and body chosen by content class. decode shares one
 * LimitedInputStream whose remaining count the sequence and OID readers narrow and restore, so
 * each nested value stops at its parent's end.
 */
package com.galberio.SNMP;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class Asn1Value
{
	/**
	 * Written as a single byte. decodeValue treats bit 0x20 as constructed, so 48 (0x30) and any
	 * other tag with that bit set read back as a list of children.
	 */
	public int tag;
	/**
	 * Its Java class alone picks the encoding in encodeTo: Integer or Long, String, byte[], OID, a
	 * Vector or Asn1Value[] of children, or null; any other class throws ClassCastException.
	 */
	public Object content = null;
	
	public static final Asn1Value NULL = new Asn1Value(5, null);
	
	public Asn1Value(int t, Object v)
	{
		this.tag = t;
		this.content = v;
	}
	
	public Asn1Value(long val)
	{
		tag = 2;
		content = new Long(val);
	}
	
	public Asn1Value(String s)
	{
		tag = 4;
		content = s;
	}
	
	public final int getInt()
	{
		return (int) asLong();
	}
	
	private long asLong()
	{
		if (content instanceof Long)
			return ((Long)content).longValue();
		else
			return ((Integer)content).intValue();
	}
	
	/**
	 * Stores the low 8 bits of each of the first four ints, so 200 is kept as byte -56; src needs
	 * at least four elements.
	 */
	public Asn1Value(int[] src)
	{
		tag = 64;
		byte[] v = new byte[4];
		for (int x = 0; x < 4; ++x)
			v[x] = (byte) src[x];
		content = v;
	}
	
	/**
	 * Reverses that constructor by adding 256 to negative bytes, so -56 comes back as 200.
	 * Non-byte content gives null, and fewer than four bytes throws.
	 */
	public final int[] getByteArrayAsInts()
	{
		if (content instanceof byte[])
		{
			int[] returnValue = {0, 0, 0, 0};
			byte[] v = (byte[]) content;
			for (int x = 0; x < 4; ++x)
			{
				if (v[x] < 0)
				{
					byte vx = v[x];
					returnValue[x] = (vx + 256);
				}
				else
				{
					returnValue[x] = v[x];
				}
			}
			return returnValue;
		}
		else
			return null;
	}
	
	/**
	 * Reads all the bytes big-endian and unsigned, so bytes 0x01 0xF4 give 500 and 0x05 gives 5;
	 * other content is read as a number.
	 */
	public final int getUnsignedShort()
	{
		if (content instanceof byte[])
		{
			int i = 0;
			for (byte b : (byte[]) content)
				i = (i << 8) + (b & 0xFF);
			return i;
		}
		else
			return (int) asLong();
	}
	
	public Asn1Value(OID oid)
	{
		tag = 6;
		content = oid;
	}
	
	public final String getString()
	{
		return (String) content;
	}
	
	public Asn1Value(Asn1Value[] a)
	{
		tag = 48;
		content = a;
	}
	
	@SuppressWarnings("unchecked")
	public final Vector<Asn1Value> getSequence()
	{
		// Decoded sequences hold a Vector, which this returns directly; a value built from an
		// Asn1Value[] holds an array, so the cast throws for it.
		return (Vector) content;
	}
	
	public final OID getOid()
	{
		return (OID) content;
	}
	
	@SuppressWarnings("unchecked")
	private void encodeTo(OutputStream os) throws IOException
	{
		os.write((byte) tag);
		if (content instanceof Integer)
		{
			writeLong(os, getInt());
		}
		else if (content instanceof Long)
		{
			writeLong(os, asLong());
		}
		else if (content instanceof String)
		{
			String s = (String) content;
			// The text is written in the platform default charset, as decode reads it, and the
			// length written is the byte count of that encoding.
			byte[] sb = s.getBytes();
			writeLength(os, sb.length);
			os.write(sb);
		}
		else if (content instanceof byte[])
		{
			byte[] b = (byte[]) content;
			writeLength(os, b.length);
			os.write(b);
		}
		else if (content instanceof OID)
		{
			writeOid(os, (OID) content);
		}
		else if (content instanceof Vector<?>)
		{
			writeSequence(os, (Vector<Asn1Value>) content);
		}
		else if (content instanceof Asn1Value[])
		{
			writeSequenceArray(os, (Asn1Value[]) content);
		}
		else if (content == null)
		{
			os.write(0);
		}
		else
			throw new ClassCastException("invalid content class");
	}
	
	/**
	 * Expects n >= 0. Collects 7-bit groups low first, then writes them high first with 0x80 set
	 * on every group but the last: 200 gives 0x81 0x48, and 0 gives a single 0x00.
	 */
	private static void writeBase128(OutputStream os, int n) throws IOException
	{
		byte[] buf = new byte[5];
		int i = 0;
		while (n != 0)
		{
			buf[i++] = (byte) (n & 0x7F);
			n >>= 7;
		}
		for (int j = i - 1; j > 0; --j)
		{
			os.write(buf[j] | 0x80);
		}
		os.write((int) buf[0]);
	}
	
	/**
	 * Uses the short form below 128. Otherwise it writes 0x80 ORed with the byte count, then the
	 * length bytes big-endian, so 300 gives 0x82 0x01 0x2C.
	 */
	private static void writeLength(OutputStream os, int n) throws IOException
	{
		if (n < 128)
		{
			os.write((byte) n);
		}
		else
		{
			byte[] buf = new byte[4];
			byte i = 0;
			while (n != 0)
			{
				buf[i++] = (byte) n;
				n >>= 8;
			}
			os.write((int) (0x80 | i)); // length of length
			for (int j = i - 1; j >= 0; --j)
			{
				os.write((int) buf[j]);
			}
		}
	}
	
	/**
	 * Writes the shortest two's-complement form after a one-byte length. Bytes are added until the
	 * rest of n is pure sign padding and the last byte's top bit matches the sign, so 128 gives 02
	 * 00 80, -1 gives 01 FF and 0 gives 01 00.
	 */
	private static void writeLong(OutputStream os, long n) throws IOException
	{
		byte[] bs = new byte[8];
		long padding = (n < 0) ? -1 : 0;
		long paddedBit = padding & 0x80;
		byte i = 0;
		while (i == 0 || (n != padding) || ((bs[i - 1] & 0x80) != paddedBit))
		{
			bs[i++] = (byte) (n & 0xFF);
			n >>= 8;
		}
		os.write((int) i); // length
		for (int j = i - 1; j >= 0; --j)
			os.write((int) bs[j]);
	}
	
	/**
	 * Packs the first two arcs into one subidentifier, 40 * first + second, so 1.3.6 has the body
	 * 0x2B 0x06. The body is buffered first so its length can be written ahead of it.
	 */
	private static void writeOid(OutputStream os, OID oid) throws IOException
	{
		int[] vals = oid.getArcs();
		if (vals.length < 2)
			throw new IllegalArgumentException("OID has less than 2 numbers");
		int n = 40 * vals[0] + vals[1];
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		writeBase128(h, n);
		for (int i = 2; i < vals.length; ++i)
			writeBase128(h, vals[i]);
		byte[] contents = h.toByteArray();
		writeLength(os, contents.length);
		os.write(contents);
	}
	
	/**
	 * Each child is encoded into its own buffer first, because the summed size has to be written
	 * as the length before any child bytes; writeSequenceArray does the same over an array.
	 */
	@SuppressWarnings("unchecked")
	private static void writeSequence(OutputStream os, Vector<Asn1Value> parts) throws IOException
	{
		Vector<ByteArrayOutputStream> v = new Vector<ByteArrayOutputStream>();
		int length = 0;
		Enumeration<?> e = parts.elements();
		while (e.hasMoreElements())
		{
			Asn1Value part = (Asn1Value) e.nextElement();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			part.encodeTo(b);
			v.addElement(b);
			length += b.size();
		}
		writeLength(os, length);
		e = v.elements();
		while (e.hasMoreElements())
		{
			ByteArrayOutputStream b = (ByteArrayOutputStream) e.nextElement();
			byte[] bs = b.toByteArray();
			os.write(bs);
		}
	}
	
	private static void writeSequenceArray(OutputStream os, Asn1Value[] parts) throws IOException
	{
		int i, length;
		ByteArrayOutputStream[] bsa = new ByteArrayOutputStream[parts.length];
		length = 0;
		for (i = 0; i < parts.length; ++i)
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			parts[i].encodeTo(b);
			bsa[i] = b;
			length += b.size();
		}
		writeLength(os, length);
		for (i = 0; i < parts.length; ++i)
		{
			ByteArrayOutputStream b = bsa[i];
			byte[] bs = b.toByteArray();
			os.write(bs);
		}
	}
	
	/**
	 * Writes only to memory, so no IOException is expected. Unchecked exceptions for bad content,
	 * such as an unknown class or an OID under two arcs, still propagate.
	 */
	public final byte[] encode()
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try
		{
			encodeTo(b);
		}
		catch (IOException ignored)
		{
		}
		return b.toByteArray();
	}
	
	public static Asn1Value decode(InputStream is) throws IOException
	{
		LimitedInputStream i = new LimitedInputStream(is, -1);
		return decodeValue(i);
	}

	@SuppressWarnings("unchecked")
	private static Asn1Value decodeValue(LimitedInputStream is) throws IOException
	{
		int tag = is.read();
		if (tag < 0)
			throw new EOFException("Asn1Value: decode: EOF in identifier");
		boolean sequence = (tag & 0x20) != 0;
		if (sequence)
		{
			int length = readLength(is);
			Vector<Asn1Value> v = new Vector<Asn1Value>();
			// Indefinite length: children are read until one has tag 0, and that end marker is
			// consumed as an empty primitive and left out of the result.
			if (length < 0)
			{
				// indefinite length
				for (;;)
				{
					Asn1Value element = decodeValue(is);
					if (element.tag == 0)
						break; // end marker
					v.addElement(element);
				}
			}
			else
			{
				// Narrows the limit to this sequence's length while its children are read, then
				// charges that length to the enclosing limit. A 10-byte sequence with 30 remaining
				// leaves 20; at top level -1 - 10 stays negative, so no limit appears.
				int prevRemaining = is.remaining;
				is.remaining = length;
				while (is.remaining > 0)
				{
					Asn1Value element = decodeValue(is);
					v.addElement(element);
				}
				is.remaining = prevRemaining - length;
			}
			return new Asn1Value(tag, v);
		}
		else
		{
			int length = readLength(is);
			if (tag == 2)
			{ // INTEGER
				long value = readInteger(is, length);
				return new Asn1Value(tag, new Long(value));
			}
			if (tag == 6)
			{ // OID
				OID oid = readOid(is, length);
				return new Asn1Value(tag, oid);
			}
			// Only primitives other than INTEGER and OID reach this check, which rejects
			// indefinite length and any length past the enclosing limit while one is set.
			if (length < 0 || (is.remaining >= 0 && length > is.remaining))
				throw new IOException("Asn1Value: decode: invalid length in primitive value");
			byte[] contents = readContents(is, length);
			if (tag == 4)
			{ // OCTET STRING
				// Decodes in the platform default charset, the same one encodeTo uses.
				String s = new String(contents);
				return new Asn1Value(tag, s);
			}
			else
			{
				return new Asn1Value(tag, contents);
			}
		}
	}
	
	private static byte[] readContents(InputStream is, int length) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(length, 1024));
		for (int i = 0; i < length; ++i)
		{
			int b = is.read();
			if (b < 0)
				throw new EOFException("Asn1Value: decode: EOF in primitive value");
			buf.write(b);
		}
		return buf.toByteArray();
	}
	
	/**
	 * 0x80 alone means indefinite (-1), and a byte below 0x80 is the length itself. Otherwise its
	 * low 7 bits count up to four big-endian length bytes, so 0x82 0x01 0x2C gives 300; a
	 * four-byte length with the top bit set turns negative and is rejected.
	 */
	private static int readLength(InputStream is) throws IOException
	{
		int n = is.read();
		if (n < 0)
			throw new EOFException("Asn1Value: decode: EOF in length");
		if (n == 0x80)
			return -1; // indefinite length
		else if (n < 0x80)
			return n;
		else
		{
			int length = 0;
			int count = n & ~0x80;
			if (count > 4)
				throw new IOException("Asn1Value: decode: invalid length");
			while (count > 0)
			{
				int b = is.read();
				if (b < 0)
					throw new EOFException("Asn1Value: decode: EOF in length");
				length = (length << 8) + b;
				--count;
			}
			if (length < 0)
				throw new IOException("Asn1Value: decode: invalid length");
			return length;
		}
	}
	
	/**
	 * Sign-extends from the first byte: a set top bit starts value at -1, so 0xFF 0x38 gives -200.
	 * The first byte is read even when length is 0.
	 */
	public static long readInteger(InputStream is, int length) throws IOException
	{
		long value = 0;
		int b = is.read();
		if (b < 0)
			throw new EOFException("Asn1Value: decode: EOF in integer");
		if ((b & 0x80) != 0)
			value = -1;
		value = (value << 8) | b;
		for (int i = 1; i < length; ++i)
		{
			b = is.read();
			if (b < 0)
				throw new EOFException("Asn1Value: decode: EOF in integer");
			value = (value << 8) | b;
		}
		return value;
	}
	
	/**
	 * Splits the first subidentifier into n / 40 and n % 40, so 43 gives arcs 1 and 3. It then
	 * reads subidentifiers until this OID's length is used up and restores the outer limit as
	 * sequences do. A zero length throws EOFException, because the first read already hits the
	 * limit.
	 */
	private static OID readOid(LimitedInputStream is, int length) throws IOException
	{
		Vector<Integer> v = new Vector<Integer>();
		int prevRemaining = is.remaining;
		is.remaining = length;
		int n = readBase128(is);
		int n0 = n / 40;
		int n1 = n % 40;
		v.addElement(new Integer(n0));
		v.addElement(new Integer(n1));
		while (is.remaining > 0)
		{
			n = readBase128(is);
			v.addElement(new Integer(n));
		}
		is.remaining = prevRemaining - length;
		return new OID(v);
	}
	
	/**
	 * Adds 7 bits per byte while the continuation bit 0x80 is set, reversing writeBase128: 0x81
	 * 0x48 gives 200.
	 */
	private static int readBase128(InputStream is) throws IOException
	{
		int n = 0;
		int b;
		do
		{
			b = is.read();
			if (b < 0)
				throw new EOFException("Asn1Value: decode: EOF in tag integer");
			n = (n << 7) + (b & 0x7F);
		} while ((b & 0x80) != 0);
		return n;
	}
	
}
