package com.galberio.SNMP;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An OID and its value, both held as Asn1Value. The fields are public and are set by reference,
 * not copied here.
 */
public class Varbind
{

public Asn1Value oid;
public Asn1Value value;

//
// Constructor: Varbind()
//

/**
 * The default constructor of Varbinds.
 */

public Varbind ()
{
	super ();
}


//
// Constructor: Varbind(Asn1Value oid, Asn1Value value)
//

/**
 * Constructs a Varbind instance based on the given OID and value.
 * @param oid - Asn1Value, the varbind's OID
 * @param value - Asn1Value, the varbind's value
 */

public Varbind (Asn1Value oid, Asn1Value value)
{
	super ();
	this.oid = oid;
	this.value = value;
}


//
// Constructor: Varbind(OID oid, Asn1Value value)
//

/**
 * Constructs a Varbind instance based on the given OID and value.
 * @param oid - OID, the varbind's OID
 * @param value - Asn1Value, the varbind's value
 */

public Varbind (OID oid, Asn1Value value)
{
	this (new Asn1Value (oid), value);
}


//
// Constructor: Varbind(OID oid)
//

/**
 * Constructs a Varbind instance based on the given OID. The default value
 * is {@link Asn1Value#NULL Asn1Value.NULL}.
 * @param oid - OID, the varbind's OID
 */

public Varbind (OID oid)
{
	this (new Asn1Value (oid));
}


//
// Constructor: Varbind(Asn1Value oid)
//

/**
 * Constructs a Varbind instance based on the given OID value. The default value
 * is {@link Asn1Value#NULL Asn1Value.NULL}.
 * @param oid - Asn1Value, the varbind's OID
 */

private Varbind (Asn1Value oid)
{
	super ();
	this.oid = oid;
	this.value = Asn1Value.NULL;
}


/**
 * Constructs a Varbind instance based on the given arguments. The argument
 * can either be:
 *
 * <OL>
 * <LI>A Varbind instance;
 * <LI>An OID instance;
 * <LI>A Asn1Value[] array;
 * <LI>A Asn1Value instance (the value will be {@link Asn1Value#NULL Asn1Value.NULL})
 * </OL>
 */


public Varbind (Object args)
{
	// A Varbind argument shares its oid and value objects. An array needs at least two elements.
	// Any other type, null included, leaves both fields null.
	if (args instanceof Varbind)
	{
		this.setFields (((Varbind)args).oid, ((Varbind)args).value);
	}
	else if (args instanceof OID)
	{
		this.setFields (new Asn1Value ((OID)args), Asn1Value.NULL);
	}
	else if (args instanceof Asn1Value[])
	{
		this.setFields (((Asn1Value[])args)[0], ((Asn1Value[])args)[1]);
	}
	else if (args instanceof Asn1Value)
	{
		this.setFields ((Asn1Value)args, Asn1Value.NULL);
	}
}


private void setFields (Asn1Value oid, Asn1Value value)
{
	this.oid = oid;
	this.value = value;
}


public final Asn1Value[] toArray ()
{
	// The array holds the same Asn1Value references, so changing those objects changes this
	// varbind.
	Asn1Value[] myArray = new Asn1Value[] { this.oid, this.value };

	return (myArray);
}


public final Asn1Value toAsn1Value ()
{
	return (new Asn1Value (this.toArray ()));
}


/**
 * Expects a sequence of two-element sequences, OID first. Each value is converted in place before
 * wrapping, and the results hold Varbind objects.
 */
public static Vector<Object> parseVarbinds (Asn1Value content)
{
	Vector<Asn1Value> list = content.getSequence ();
	Vector<Object> results = new Vector<> ();
	Enumeration e = list.elements ();
        
	while (e.hasMoreElements ())
	{
		Vector<Asn1Value> varbind = ((Asn1Value)e.nextElement ()).getSequence ();
		Asn1Value value = (Asn1Value)varbind.elementAt (1);

		convertValue (value);

		results.addElement (new Varbind ((Asn1Value)varbind.elementAt (0), value));
	}

	return (results);
}


private static void convertValue (Asn1Value value)
{
	/*
	 * Tag 64 holds a 4-byte address, turned into a dotted string; tags 65 to 67
	 * hold raw integer bytes, decoded into a Long.
	 */

	if (value.tag == 64)
	{
		// Needs at least four bytes, each read as unsigned.
		byte[] address = (byte[])value.content;

		value.content = unsignedByteAt(address, 0) + "." +
			unsignedByteAt(address, 1) + "." +
			unsignedByteAt(address, 2) + "." +
			unsignedByteAt(address, 3);
	}
	else if (value.tag == 65 || value.tag == 66 || value.tag == 67)
	{
		byte[] raw = (byte[])value.content;

		try
		{
			// If reading fails, the content stays the raw byte array.
			value.content = new Long (Asn1Value.readInteger (new ByteArrayInputStream (raw), raw.length));
		}
		catch (IOException e)
		{
		}
	}
}


private static String unsignedByteAt (byte[] data, int i)
{
	int byteValue = (int)data[i];

	// Java bytes are signed: 0xC0 reads as -64, and adding 256 gives 192.
	if (byteValue < 0)
	{
		byteValue += 256;
	}

	return (String.valueOf (byteValue));
}


@Override
public final String toString ()
{
	// Throws NullPointerException when oid or value is null, as after the no-argument constructor.
	return (this.oid.toString () + " = " + this.value.toString ());
}

}
