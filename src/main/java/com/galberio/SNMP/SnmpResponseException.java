/*
 * Turns a reply's non-zero error status into an exception whose message names the status and
 * index. For status 2 and index 1, the message reads "SNMP error in response:  noSuchName: 1", and
 * a status outside 0 to 5 is shown as its number.
 */
package com.galberio.SNMP;

public class SnmpResponseException extends SnmpException {

    private static String[] errorNames = {"noError", "tooBig", "noSuchName",
        "badValue", "readOnly", "genErr"};
    public int errorStatus;
    public int errorIndex;

    public SnmpResponseException() {
        super();
    }

    public SnmpResponseException(SnmpPdu pdu) {
        this("SNMP error in response: ", pdu.errorStatus,
                pdu.errorIndex);

    }

    private SnmpResponseException(String msg, int errorStatus,
            int errorIndex) {
        super(msg + " " + ((errorStatus >= 0 && errorStatus < errorNames.length)
                ? errorNames[errorStatus] : String.valueOf(errorStatus)) + ": "
                + String.valueOf(errorIndex));
        this.errorStatus = errorStatus;
        this.errorIndex = errorIndex;
    }
}
