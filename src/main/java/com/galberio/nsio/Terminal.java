/*
 * Console terminal protocol. The constructor builds a Serial, installs callbacks that print
 * connection changes and messages to standard output, and starts communication with no commands.
 * readFrame turns whatever bytes are waiting into one printed message.
 */
package com.galberio.nsio;

import java.io.BufferedInputStream;
import java.io.PrintStream;

public class Terminal extends Protocol {
    public Terminal(String port, int baud, int bits, int stopBits, int parity, PrintStream log) { 
        try {
            serial = new Serial(port, baud,
                                bits,
                                stopBits,
                                parity,
                                false,
                                this,
                                log,
                                20,
                                1,
                                false
                );
	    
	    super.serial.configure(20, 1, System.out, false);
	    
	    super.commStatus = new CommStatus() {
		    public final void onDisconnected() {
			    System.out.println("Communication lost!");
		    }
		    
		    public final void onConnected() {
			    System.out.println("Communication resumed!");
		    }
		    
	    };

	    super.messager = new Messager() {
		    public final void onMessage(String text) {
			    System.out.println(text);
		    }
	    };
	    super.serial.startComm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int readFrame(byte buffer[], BufferedInputStream stream) {
        try {
            if (stream.available() == 0)
                return 1; // nothing received yet, keep waiting
            byte[] arr = new byte[stream.available()];
            stream.read(arr);
	    super.messager.onMessage(new String(arr));
        } catch (Exception e) {
            e.printStackTrace();
        }
	return(0);
    }

    public final void send2(byte[] message) throws Exception {
	// Blocks until the command has completed through sendSync.
	super.serial.sendSync(message);
    }
}
