package com.galberio.comm;

import Serialio.SerialConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * Modem settings, stored in the file modem.ser.
 */
public class ModemData implements Serializable {
	public String port;
	public String type;
	public String tel;
	public String tel2;
	public String tel3;
	public String tel4;
	public String tel5;
	public String init;
	public String dial;
	public ModemData() {
		// A missing or unreadable settings file gives empty strings instead of nulls, so the
		// dialog's text fields always receive a value.
		ModemData stored = loadModemData();
		if (stored != null) {
			port = stored.port;
			type = stored.type;
			tel = stored.tel;
			tel2 = stored.tel2;
			tel3 = stored.tel3;
			tel4 = stored.tel4;
			tel5 = stored.tel5;
			init = stored.init;
			dial = stored.dial;
		} else {
			port = "";
			type = "";
			tel = "";
			tel2 = "";
			tel3 = "";
			tel4 = "";
			tel5 = "";
			init = "";
			dial = "";
		}
	}
	/**
	 * Read object data from a file.
	 * 
	 * @return the stored data, or null if it can't be read
	 */
	private static ModemData loadModemData() {
		try {
			// Any failure, including a missing file, a class mismatch or a corrupt stream, is
			// reported as null. The stream is not closed on that path.
			ObjectInput in = new ObjectInputStream(
					new FileInputStream("modem.ser"));
			ModemData stored = (ModemData) in.readObject();
			in.close();
			return stored;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Save the object data to a file.
	 */
	public void saveModemData() {
		try {
			// Overwrites modem.ser in the current working directory; on failure the error is
			// printed and the old file may be left truncated.
			ObjectOutput s = new ObjectOutputStream(
					new FileOutputStream("modem.ser"));
			s.writeObject(this);
			s.flush();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Configure the serial port for standard modem or nokia phone.
	 * 
	 * @param type
	 *            standard for standard modem or nokia phone.
	 * @param port
	 *            serial port name
	 */
	public static SerialConfig configure(String type, String port) {
		SerialConfig scfg = new SerialConfig(port);
		// default Standard modem bit rate code
		int bps = 4;
		if (type.equals("Nokia phone"))
			bps = 8;
		// set serial port configuration
		scfg.setBitRate(bps);
		scfg.setDataBits(3);
		scfg.setStopBits(0);
		scfg.setParity(0);
		return scfg;
	}
	public static void configure(String type, SerialPort sp) {
		try {
			// Only an exact, case-sensitive "Nokia phone" selects 19200 baud; every other type
			// uses 1200, always with 8 data bits, 1 stop bit and no parity.
			if (type.equals("Nokia phone"))
				sp
						.setSerialPortParams(19200,
								SerialPort.DATABITS_8,
								SerialPort.STOPBITS_1,
								SerialPort.PARITY_NONE);
			else
				sp
						.setSerialPortParams(1200,
								SerialPort.DATABITS_8,
								SerialPort.STOPBITS_1,
								SerialPort.PARITY_NONE);
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
		}
	}
}
