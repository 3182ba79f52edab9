/*
 * Base checked exception for this package's SNMP decode and response errors.
 */
package com.galberio.SNMP;

public class SnmpException extends Exception {

    public SnmpException() {
        super();
    }

    public SnmpException(String s) {
        super(s);
    }
}
