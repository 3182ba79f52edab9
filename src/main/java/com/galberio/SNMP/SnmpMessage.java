/*
 * Represents an SNMPv1 message, a sequence of version, community string and one PDU, which is
 * either a request or response SnmpPdu or an SnmpPduTrap. encodePdu and encodeTrap build the outer
 * Asn1Value sequence for Session to send. decode and decodeTrap reverse this for received data,
 * require version 0 and turn any missing element into an SnmpDecodeException. Each constructor
 * sets only one of pdu and trap.
 */
package com.galberio.SNMP;

import java.util.Vector;

public class SnmpMessage {

    public String community;
    public SnmpPdu pdu;
    public SnmpPduTrap trap;

    /**
     * Reused by every encoded message; 0 is SNMPv1, the only version that decode and decodeTrap
     * accept.
     */
    private static Asn1Value version = new Asn1Value(0L);

    public SnmpMessage(String community, SnmpPdu pdu) {

        this.community = community;
        this.pdu = pdu;

    }

    public SnmpMessage() {
    }

    public SnmpMessage(String community, SnmpPduTrap pdu) {

        this.community = community;
        this.trap = pdu;

    }

    /**
     * Reads pdu, so it needs a message built with the SnmpPdu constructor; trap messages use
     * encodeTrap.
     */
    public final Asn1Value encodePdu() {
        Asn1Value[] entries = {version,
            new Asn1Value(community),
            pdu.encode()};

        return new Asn1Value(entries);

    }

    public final Asn1Value encodeTrap() {

        Asn1Value[] entries = {version,
            new Asn1Value(community),
            this.trap.encode()};

        return new Asn1Value(entries);

    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException past the end, and each step maps that
     * to a message naming the missing field; for example, a two-element sequence fails with "pdu
     * missing".
     */
    public static SnmpMessage decode(Asn1Value value)
            throws SnmpDecodeException {
        if (value.content instanceof Vector) {
            Vector entries = (Vector) value.content;
            Asn1Value entry;
            try {
                entry = (Asn1Value) entries.elementAt(0);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new SnmpDecodeException("version");
            }

            if (entry.getInt() != 0) {
                throw new SnmpDecodeException("illegal version");
            }
            try {
                entry = (Asn1Value) entries.elementAt(1);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new SnmpDecodeException("community");
            }

            String community = entry.getString();
            try {
                entry = (Asn1Value) entries.elementAt(2);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new SnmpDecodeException("pdu missing");
            }

            // The PDU's inner structure is checked by SnmpPdu.decode, which throws its own
            // SnmpDecodeException.
            SnmpPdu pdu = SnmpPdu.decode(entry);

            return new SnmpMessage(community, pdu);
        } else {
            throw new SnmpDecodeException("message");
        }
    }

    /**
     * Makes the same checks as decode, but parses the third element as a trap PDU and stores it in
     * trap, leaving pdu null.
     */
    public static SnmpMessage decodeTrap(Asn1Value value)
            throws SnmpDecodeException {
        if (value.content instanceof Vector) {
            Vector entries = (Vector) value.content;
            Asn1Value entry;
            try {
                entry = (Asn1Value) entries.elementAt(0);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new SnmpDecodeException("version");
            }

            if (entry.getInt() != 0) {
                throw new SnmpDecodeException("illegal version");
            }
            try {
                entry = (Asn1Value) entries.elementAt(1);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new SnmpDecodeException("community");
            }

            String community = entry.getString();
            try {
                entry = (Asn1Value) entries.elementAt(2);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new SnmpDecodeException("pdu missing");
            }

            SnmpPduTrap pdu = SnmpPduTrap.decode(entry);

            return new SnmpMessage(community, pdu);
        } else {
            throw new SnmpDecodeException("message");
        }
    }
}
