/*
 * Holds an SNMP PDU: its tag, request id, error status and index, and a list of varbinds. The
 * one-argument constructor gives each new PDU the next value of a static counter as requestId,
 * which Session compares against replies. encode produces the sequence of id, status, index and
 * varbind list under the PDU's tag, and decode rebuilds a PDU from a received Asn1Value, keeping
 * the received tag and id.
 */
package com.galberio.SNMP;

import java.util.Enumeration;
import java.util.Vector;

public class SnmpPdu {

    /**
     * 0xa0 is GetRequest; the no-argument constructor keeps this default and leaves varbinds null.
     */
    public int type = 0xa0;
    public int requestId = 0;
    public int errorStatus = 0;
    public int errorIndex = 0;

    public Vector<Varbind> varbinds;

    public SnmpPdu(int type, int requestId, int errorStatus,
            int errorIndex, Vector<?> initialVarbinds) {
        this.type = type;
        this.requestId = requestId;
        this.errorStatus = errorStatus;
        this.errorIndex = errorIndex;
        varbinds = new Vector<>();
        addVarbinds(initialVarbinds);
    }

    /**
     * Passes 0 as the id; SnmpPdu(int) assigns the real id afterwards.
     */
    private SnmpPdu(int type, int requestId) {

        this(type, 0, 0, 0, null);
    }

    public SnmpPdu(int type) {
        this(type, 0);
        // Pre-increment, so the first PDU gets id 1 and the next gets 2; the counter is static,
        // shared by all sessions, and wraps to negative after Integer.MAX_VALUE.
        requestId = ++lastRequestId;

    }

    public SnmpPdu() {
    }

    private static int lastRequestId = 0;

    /**
     * Null entries are skipped; each other object is handed to the Varbind constructor.
     */
    private void addVarbind(Object init) {
        if (init != null) {
            varbinds.addElement(new Varbind(init));
        }

    }

    public final void addVarbinds(Vector<?> vInit) {
        if (vInit != null) {
            Enumeration e = vInit.elements();
            while (e.hasMoreElements()) {
                addVarbind(e.nextElement());
            }
        }
    }

    /**
     * Accepts a Vector or an Object array; anything else, including null, throws
     * ClassCastException.
     */
    public final void addAnyVarbinds(Object init) {
        if (init instanceof Vector) {
            addVarbinds((Vector) init);
        } else if (init instanceof Object[]) {
            Object[] oInit = (Object[]) init;
            if (oInit != null) {
                for (int i = 0; i < oInit.length; i++) {
                    addVarbind(oInit[i]);
                }
            }
        } else {
            throw new ClassCastException("pdu varbinds");
        }

    }

    public final Asn1Value encode() {

        Asn1Value[] entries = new Asn1Value[varbinds.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = ((Varbind) varbinds.elementAt(i)).toAsn1Value();
        }

        Asn1Value[] entries2 = {
            new Asn1Value(requestId),
            new Asn1Value(errorStatus),
            new Asn1Value(errorIndex),
            new Asn1Value(entries)
        };

        // The tag comes from type, so the same code encodes GetRequest (0xa0) and SetRequest
        // (0xa3) PDUs.
        return new Asn1Value(type, entries2);
    }

    /**
     * Returns a new array, so changing the array does not change the PDU's list; it returns null
     * only for a PDU built with the no-argument constructor.
     */
    public final Varbind[] getVarbinds() {

        if (varbinds == null) {
            return null;
        }
        Varbind[] vb = new Varbind[varbinds.size()];
        varbinds.copyInto(vb);
        return vb;
    }

    /**
     * Reads the four elements in a fixed order: fewer than four raises "pdu structure", and
     * content that is not a Vector raises "pdu content". The received tag becomes type, so a
     * GetResponse keeps 0xa2.
     */
    public static SnmpPdu decode(Asn1Value value)
            throws SnmpDecodeException {
        Asn1Value requestId;
        Asn1Value errorStatus;
        Asn1Value errorIndex;
        Asn1Value vbs;
        try {
            if (!(value.content instanceof Vector)) {
                throw new SnmpDecodeException("pdu content");
            }
            Vector contents = (Vector) value.content;
            requestId = (Asn1Value) contents.elementAt(0);
            errorStatus = (Asn1Value) contents.elementAt(1);
            errorIndex = (Asn1Value) contents.elementAt(2);
            vbs = (Asn1Value) contents.elementAt(3);

            return new SnmpPdu(value.tag, requestId.getInt(),
                    errorStatus.getInt(), errorIndex.getInt(), Varbind.parseVarbinds(vbs));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SnmpDecodeException("pdu structure");
        }

    }
}
