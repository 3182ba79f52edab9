/*
 * Drives a UPS over the serial line with one-letter commands, writing each request raw and
 * decoding the reply into text and fields of the shared ups object. Each public request sets
 * command, sends, then blocks in waitForResponse, which hands a frame of the awaited length to
 * decodeFrame. decodeFrame picks the reply layout from command and, for 'w' and 'z', from
 * subState. setUps runs the start-up sequence: 's' first, then, only when enabled, 'e', 'f', 'b',
 * 'c' and 'u'. batteryFactor, taken from a 'z' reply, scales the battery figure of later 'e'
 * replies.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;

public class HtserProtocol extends RS232Protocol {
	/**
	 * Last command sent. It must be set before the send because waitForResponse decodes the reply
	 * against it within the same call.
	 */
	private char command;
	private int subState;
	/**
	 * Starts at 0, so an 'e' reply decoded before any 'z' reply in subState 7 gives a battery
	 * value of 0.
	 */
	private int batteryFactor;

	/**
	 * Unlike the base version, this writes data unchanged with no checksum and ignores active.
	 * ready is cleared so the following wait looks for a new reply; a failed write is dropped
	 * silently, which leaves that wait to run out its polls.
	 */
	final synchronized void addChecksumAndSend(byte[] data) {
		ready = false;

		try {
			os.write(data);
		} catch (Exception e) {
		}
	}

	final String decodeFrame(byte[] data) {
		String message = "";

		// Byte 2 must be 6; any other reply returns this text and changes no ups field.
		if (data[2] != 6)
			return ("HtserProtocol: Invalid command: " + data[2] + "\n");

		switch (command) {
			case 'w' :
				switch (subState) {
					case 1 :
						ups.serialNumber = readAscii(data, 8);
						break;
					case 2 :
						ups.firmwareVersion = readAscii(data, 8);
						break;
					case 3 :
						ups.manufacturer = readAscii(data, 6);
						break;
				}
				break;
			case 'u' :
				message += "Estimated remaining battery capacity: ";
				// The low nibbles of bytes 3 and 4 form one byte, so '6' and '4' give 6*16+4 =
				// 100.
				message += (((data[3] & 0x0F) << 4) + (data[4] & 0x0F));
				message += " %\n";
				
				// The same percentage is stored in ups.pollInterval.
				ups.pollInterval = (((data[3] & 0x0F) << 4) + (data[4] & 0x0F));
				break;
			case 's' :
				message += "Estimated remaining authonomy left: ";
				// Four nibbles give a 16-bit count from 0 to 65535; '0','1','0','0' gives 256.
				message += (((data[3] & 0x0F) << 12)
					+ ((data[4] & 0x0F) << 8)
					+ ((data[5] & 0x0F) << 4)
					+ (data[6] & 0x0F));
				message += " seconds\n";
				
				// The same count goes to ups.retryCount.
				ups.retryCount = 
					((data[3] & 0x0F) << 12) +
					((data[4] & 0x0F) << 8) + 
					((data[5] & 0x0F) << 4) +
					(data[6] & 0x0F);
					
				break;
			case 'f' :
				// Bytes 3 to 6 are bit masks, and each flag is appended as true or false.
				message += "Auxiliary voltage: "
						+ ((data[3] & 0x01) == 0x01);

				message += "Auxiliary voltage OK: "
						+ ((data[3] & 0x02) == 0x02);

				message += "Inverter: " + ((data[3] & 0x04) == 0x04);

				message += "Inverter: " + ((data[3] & 0x08) == 0x08);

				message += "Inverter: " + ((data[3] & 0x10) == 0x10);

				message += "Bypass: " + ((data[3] & 0x20) == 0x20);

				message += "Second fan: " + ((data[3] & 0x40) == 0x40);

				message += "Battery led: " + ((data[4] & 0x01) == 0x01);

				message += "Battery KO: " + ((data[4] & 0x02) == 0x02);
				// ups.charging follows bit 0x02 of byte 4, the bit printed as Battery KO.
				ups.charging = ((data[4] & 0x02) == 0x02);

				message += "Battery very low: " + ((data[4] & 0x04) == 0x04);

				message += "Battery low: " + ((data[4] & 0x08) == 0x08);
				ups.debugMode = ((data[4] & 0x08) == 0x08);
				// Every status reply calls sendCode4 or sendCode5 depending on the low-battery
				// bit, and then sendCode2 or sendCode3 depending on bit 0x10.
				if ((data[4] & 0x08) == 0x08)
					sendCode4();
				else
					sendCode5();
					
				message += "Battery working: " + ((data[4] & 0x10) == 0x10);
				if ((data[4] & 0x10) == 0x10)
					sendCode2();
				else
					sendCode3();
				
				message += "Battery charge: " + ((data[4] & 0x20) == 0x20);
				
				message += "Battery overcharge: " + ((data[4] & 0x40) == 0x40);
				
				message += "Lock due to Overvoltage: "
						+ ((data[5] & 0x01) == 0x01);

				message += "Lock due to overcurrent: "
						+ ((data[5] & 0x02) == 0x02);

				message += "Lock due to Undervoltage: "
						+ ((data[5] & 0x04) == 0x04);

				message += "Lock due to short-circuit: "
						+ ((data[5] & 0x08) == 0x08);

				message += "Lock due to Overtemperature: "
						+ ((data[5] & 0x10) == 0x10);

				message += "Lock due to inverter failure: "
						+ ((data[5] & 0x20) == 0x20);

				message += "" + ((data[5] & 0x40) == 0x40);

				message += "Anomaly in overvoltage: "
						+ ((data[6] & 0x01) == 0x01);

				message += "Anomaly due to overcurrent: "
						+ ((data[6] & 0x02) == 0x02);

				message += "Anomaly due to Undervoltage: "
						+ ((data[6] & 0x04) == 0x04);

				message += "Anomaly due to Short-circuit: "
						+ ((data[6] & 0x08) == 0x08);

				message += "Anomaly due to Overtemperature: "
						+ ((data[6] & 0x10) == 0x10);

				message += "Virtual battery low: "
					+ ((data[6] & 0x20) == 0x20);

				message += "Ups in stand-by: " 
					+ ((data[6] & 0x40) == 0x40);
					
				// selfTest is set to the inverse of the stand-by bit.
				ups.selfTest = ((data[6] & 0x40) != 0x40);

				message += "In. freq: ";
				// The 16-bit count times 2, divided by 1,000,000, gives a period; a count of 10000
				// gives t = 0.02 and 1/t = 50.
				double t = 2 * (((data[7] & 0x0F) << 12) +
					((data[8] & 0x0F) << 8) +
					((data[9] & 0x0F) << 4) +
					(data[10] & 0x0F)) /
					1000000.0;
				message += (1.0 / t);

				message += "\n";
				// The value is stored ten times larger, 500 in that example. A count of 0 makes t
				// zero and 1/t infinite, and the cast then yields Integer.MAX_VALUE.
				ups.current = (int) (10 * (1.0 / t));
				ups.frequency = ups.current;
				
				message += "Out. freq: ";
				// Output adds a factor of 42: a count of 238 gives t = 0.019992, 1/t is about
				// 50.02, and power becomes 500.
				t = 2 * 42 * (((data[11] & 0x0F) << 12) +
					((data[12] & 0x0F) << 8) +
					((data[13] & 0x0F) << 4) +
					(data[14] & 0x0F)) /
					1000000.0;
				message += (1.0 / t);

				message += "\n";
				ups.power = (int) (10 * (1.0 / t));
				
				break;
			case 'z' :
				// Only subStates 3 to 8 are handled; any other returns an empty message and
				// changes nothing.
				switch (subState) {
					case 3 :
						// The number is appended to the manufacturer string as decimal text.
						ups.manufacturer += readValue(data, 2);
						message += "\n";
						break;
					case 4 :
						message += "\n";
						break;
					case 5 :
						ups.inputFrequency = readValue(data, 1) * 10;
						message += "\n";
						break;
					case 6 :
						ups.outputFrequency = readValue(data, 1) * 10;
						message += "\n";
						break;
					case 7 :
						ups.outputVoltage = readValue(data, 1);
						// Integer division: 230 gives 19, and any value below 12 gives 0.
						batteryFactor = ups.outputVoltage / 12;
						ups.port = batteryFactor;
						
						message += "\n";
						break;
					case 8 :
						ups.inputVoltage = readValue(data, 1);
						message += "\n";
						break;
					default :
						return "";
				}
				break;
			case 'e' :
				message += "Uscita: ";
				// Two nibbles are scaled and truncated: '6','4' gives 100 * 3.608 = 360.8, stored
				// as 360.
				int output = (int) (((double) ((data[3] & 0x0F) << 4) + 
					(data[4] & 0x0F)) * 3.608);
				message += output;

				message += "\n";
				ups.lowBatteryThreshold = output;
				
				message += "Ingresso: ";
				int input = (int) (((double) ((data[7] & 0x0F) << 4) + 
					(data[8] & 0x0F)) * 3.608);
				message += input;
				
				message += "\n";
				ups.runtime = input;
				// The input reading also becomes ups.batteryLevel.
				ups.batteryLevel = ups.runtime;
				
				message += "Batteria: ";
				// With batteryFactor 19 the scale is 1.14, so '6','4' gives 114.
				int battery = (int) (((double) ((data[9] & 0x0F) << 4) + 
					(data[10] & 0x0F)) * (0.06 * batteryFactor));

				message += battery;
				message += "\n";
				ups.voltage = battery;
				
				message += "Carico: ";
				int load = (int) (((double) ((data[11] & 0x0F) << 4) + 
					(data[12] & 0x0F)));
				message += load;

				message += "\n";
				ups.windowErrors = load;
				
				message += "Temperatura: ";
				// An offset of 20 is subtracted: '2','8' gives 40 - 20 = 20.
				int temperature = (int) (((double) ((data[13] & 0x0F) << 4) + 
					(data[14] & 0x0F) - 20));
				message += temperature;
				
				message += "\n";
				ups.temperature = temperature;
				
				break;
			case 'c' :
				// The 'c' reply only builds text; no ups field changes.
				if (data[3] == '1')
					message += "Shutdown enabled";
				else
					message += "Shutdown disabled";

				message += "\nTime left: ";
				message += (((data[6] & 0x0F) << 4) + 
					(data[7] & 0x0F));
				message += " minutes\n";
				
				break;
		}
		return message;
	}

	/**
	 * Reads length*2 bytes from index 3, one char per byte; length 8 reads bytes 3 to 18.
	 */
	private static String readAscii(byte[] data, int length) {
		int i;
		String value = "";

		for (i = 0; i < (length << 1); i++)
			value += (char) data[i + 3];

		return value;
	}

	/**
	 * Joins the low nibbles of bytes 3 to 6 into 16 bits, so '1','2','3','4' gives 0x1234. Size 2
	 * moves that into the upper half and adds bytes 7 to 10 as the lower half.
	 */
	private static int readValue(byte[] data, int size) {
		int i = 0;
		final int MSN = 12;
		final int LSN = 4;
		final int NUM = 15;

		i += ((data[3] & NUM) << MSN);
		i += ((data[4] & NUM) << (MSN - LSN));
		i += ((data[5] & NUM) << (MSN - (LSN << 1)));
		i += (data[6] & NUM);

		if (size == 2) {
			i = i << (MSN + LSN); //Must be MSN + LSN

			i += ((data[7] & NUM) << MSN);
			i += ((data[8] & NUM) << (MSN - LSN));
			i += ((data[9] & NUM) << (MSN - (LSN << 1)));
			i += (data[10] & NUM);
		}

		return i;
	}

	/**
	 * Builds an 8-byte frame whose other bytes stay 0. Byte 3 is '1' in background mode, and bytes
	 * 6 and 7 carry id as two digits, so id 2 gives '0','2'.
	 */
	public final void setState(int id, boolean background) {
		command = 'b';
		byte [] data = new byte[8];

		if (background) 
			data[3] = '1';
		
		data[6] = (byte) ((byte) id / 16 + '0');
		// A nibble above 9 gives a character after '9'; for example, 12 becomes '<'.
		data[7] = (byte)((id & 0x0F) + '0');
		
		addChecksumAndSend(data);
		waitForResponse(4);
	}

	public final void start() {
		command = 'f';
		// An empty frame writes no bytes; the 16-byte reply is decoded as 'f' status.
		addChecksumAndSend(new byte[] {});
		waitForResponse(16);
	}
	
	public final void setLevel(int l) {
		command = 'm';
		// decodeFrame has no 'm' case, so a valid reply prints nothing.
		addChecksumAndSend(new byte[] {});
		waitForResponse(4);
	}
	
	public final void stop() {
		command = 's';
		addChecksumAndSend(new byte[] {});
		// The 8-byte reply is decoded as 's', which reads bytes 3 to 6.
		waitForResponse(8);	
	}

	public final void setUps(VirtualUps v) {
		System.out.println("Starting protocol...");
		// ups must be set before the first exchange because every decode writes into it.
		ups = v;
		stop();
		
		// enabled is checked only after the 's' exchange, so that request goes out even when the
		// rest is skipped.
		if (!enabled)
			return;
			
		command = 'e';
		addChecksumAndSend(new byte[] {});
		waitForResponse(20);
		
		start();
		setState(2, false);
		
		command = 'c';
		addChecksumAndSend(new byte[] {});
		waitForResponse(9);
		
		command = 'u';
		addChecksumAndSend(new byte[] {});
		waitForResponse(8);
	}

	public final void reset() {
		ups.modelName = "";
		ups.deviceType = '1';
	}

	/**
	 * Only byte 0 is checked. A frame without 2 there makes waitForResponse call
	 * ups.abortOnWindowError and drain the input.
	 */
	public final boolean isValidFrame(byte[] frame) {
		if (frame[0] == 2)
			return true;
		else
			return false;
	}

	public final boolean isActive() {
		return enabled;
	}
}
