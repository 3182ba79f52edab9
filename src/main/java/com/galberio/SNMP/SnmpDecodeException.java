/*
 * Signals a received SNMP structure that cannot be decoded.
 */
package com.galberio.SNMP;

public class SnmpDecodeException extends SnmpException {

    public SnmpDecodeException() {
        super();
    }

    public SnmpDecodeException(String s) {
        super(s);
    }
}
