/*
 * Wraps a Serial port to send commands and return the reply; transact throws NullPointerException
 * when sendAndExpect yields null.
 */
package com.galberio.nsio;

import java.io.PrintStream;

public class GSM {

    private Serial serial;

    public GSM(String commPort, PrintStream outStream) {
        try {
            serial = new Serial(commPort, 9600, 8, 1, 0, true, outStream);
        } catch (Exception ex) {
            System.out.println("Can't open port " + commPort);
        }
        // If opening failed, serial is still null, and this call throws NullPointerException out
        // of the constructor.
        serial.configure(20, 5, System.out, true);
    }
    
    public final byte[] transact(byte command[], String exp) throws NullPointerException {
        byte[] res;
        if ((res = serial.terminal.sendAndExpect(command, exp)) == null) {
            throw new NullPointerException();
        }
        System.out.println(new String(res));
        return res;
    }

    public final void close() {
        serial.close();
    }
}
