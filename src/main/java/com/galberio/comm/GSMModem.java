package com.galberio.comm;

import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

/**
 * Class that requests and sends data through a GSM modem.
 */
public class GSMModem extends Thread implements SerialPortEventListener {
	/** The modem's serial line. */
	private InputStream is;
	private OutputStream os;

	public GSMModem(InputStream is, OutputStream os) {
		this.is = is;
		this.os = os;
	}

	public void serialEvent(SerialPortEvent arg0) {
		switch (arg0.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			try {
				// read one line up to the carriage return
				StringBuffer produced = new StringBuffer();
				char in = (char) 0;
				// Reads one character at a time until a carriage return (13); the return itself is
				// appended to the line.
				while (in != 13) {
					in = (char) is.read();
					produced.append(in);
				}
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
			break;// Output buffer of the modem is empty
		case SerialPortEvent.CTS:
		case SerialPortEvent.DSR:
		case SerialPortEvent.RI:
		case SerialPortEvent.CD:
		case SerialPortEvent.OE:
		case SerialPortEvent.PE:
		case SerialPortEvent.FE:
		case SerialPortEvent.BI:
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		try {
			// escape to command mode and hang up
			Thread.sleep(1000);
			os.write("+++".getBytes());
			// The pause after the escape lets the modem switch to command mode before the hang-up
			// command.
			Thread.sleep(1000);
			os.write("ATH\r".getBytes());
			String s = "Modem: disconnect";
			System.out.println("Window error!");
			// Exits the whole program after the hang-up.
			System.exit(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
