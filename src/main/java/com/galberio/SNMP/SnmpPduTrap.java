/*
 * Holds the fields of an SNMP trap PDU (enterprise OID, agent address, generic and specific trap
 * codes, timestamp and a varbind list) and converts them to and from an Asn1Value tree. decode
 * reads six positional children of a sequence value and passes them to the full constructor.
 * encode wraps each field, plus the converted varbinds, into an Asn1Value with tag 164. All fields
 * are public and can be set directly before encoding.
 */
package com.galberio.SNMP;

import java.util.Vector;

public class SnmpPduTrap {

    /**
     * encode casts every element to Varbind, so only Varbind objects should be stored here.
     */
    public Vector<Varbind> varbinds;

    public OID enterprise;
    public int[] agentAddress;
    public int genericTrap;
    public int specificTrap;
    public long timeStamp;

    /**
     * A null argument becomes an empty vector, so encode can call size() without a null check.
     */
    private SnmpPduTrap(Vector<Varbind> init) {

        this.varbinds = (init != null) ? init : new Vector<>();
    }

    public SnmpPduTrap() {
        this(null);

    }

    public SnmpPduTrap(OID enterprise, int[] agentAddress, int genericTrap,
            int specificTrap, long timeStamp, Vector<Object> vbs) {
        this.enterprise = enterprise;
        this.agentAddress = agentAddress;
        this.genericTrap = genericTrap;
        this.specificTrap = specificTrap;
        this.timeStamp = timeStamp;
        varbinds = new Vector<>();
        if (vbs != null) {
            if (vbs instanceof Vector) {
                // The caller's vector is kept by reference rather than copied, so later changes to
                // it show up in this PDU.
                varbinds = (Vector) vbs;
            } else {
                varbinds.addElement(new Varbind(vbs));
            }
        }
    }

    public static SnmpPduTrap decode(Asn1Value value)
            throws SnmpDecodeException {
        Asn1Value enterprise;
        Asn1Value agentAddress;
        Asn1Value genericTrap;
        Asn1Value specificTrap;
        Asn1Value timeStamp;
        Asn1Value vbs;
        try {
            // Non-sequence content is rejected before any positional reads are attempted.
            if (!(value.content instanceof Vector)) {
                throw new SnmpDecodeException("pdu content");
            }
            Vector contents = (Vector) value.content;
            // Children are read by fixed position 0 to 5, and any extra children are ignored.
            // Fewer than six children throws ArrayIndexOutOfBoundsException, which the catch below
            // turns into SnmpDecodeException.
            enterprise = (Asn1Value) contents.elementAt(0);
            agentAddress = (Asn1Value) contents.elementAt(1);
            genericTrap = (Asn1Value) contents.elementAt(2);
            specificTrap = (Asn1Value) contents.elementAt(3);
            timeStamp = (Asn1Value) contents.elementAt(4);
            vbs = (Asn1Value) contents.elementAt(5);

            OID ent = enterprise.getOid();
            int[] agent = agentAddress.getByteArrayAsInts();
            int generic = genericTrap.getInt();
            int specific = specificTrap.getInt();
            // The mask keeps only the low 32 bits as a non-negative long; for example, an int
            // result of -1 becomes 4294967295.
            long timestamp = timeStamp.getUnsignedShort() & 0xFFFFFFFFL;

            Vector vbn = Varbind.parseVarbinds(vbs);

            return new SnmpPduTrap(ent, agent, generic, specific, timestamp, vbn);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SnmpDecodeException("pdu structure");
        }

    }

    public final Asn1Value encode() {

        // Varbinds are converted outside the try block, so a non-Varbind element throws
        // ClassCastException out of encode instead of reaching the fallback.
        Asn1Value[] entries = new Asn1Value[varbinds.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = ((Varbind) varbinds.elementAt(i)).toAsn1Value();
        }
        Asn1Value entries2 = null;

        try {
            Asn1Value entries3[] = {
                new Asn1Value(enterprise),
                new Asn1Value(agentAddress),
                new Asn1Value(genericTrap),
                new Asn1Value(specificTrap),
                new Asn1Value(timeStamp),
                new Asn1Value(entries)
            };
            entries2 = new Asn1Value(164, entries3);
            entries2 = new Asn1Value(164, entries3);
        } catch (Exception ex) {
            // Any failure while wrapping the fields yields a tag-164 value with null content
            // instead of an exception.
            entries2 = new Asn1Value(164, null);
        }

        return entries2;
    }
}
