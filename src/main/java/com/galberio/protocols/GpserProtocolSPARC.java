/*
 * Drives a device over a serial link by building framed commands and decoding the replies into a
 * VirtualUps. Each command method first stores a letter in mode, then fills a frame that starts
 * 0x02 0x20 0x21, carries a two-letter command and two length digits, and ends 0x03. It then hands
 * the frame to appendChecksum and calls waitUntilReady with a per-command count. When data
 * arrives, serialEvent reads pendingLoad bytes, sets ready and passes them to log, which uses mode
 * to pick the decoder. Because mode is the only link between a command and its reply, it must be
 * set before each frame goes out.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;

import java.io.IOException;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

public class GpserProtocolSPARC extends RS232ProtocolSPARC implements SerialPortEventListener {
	/**
	 * Read only by log. 'a' means identify, 'b' the GN query, 'l' the RS status query and 'm' any
	 * set command. log also decodes 'c', 'd' and 't', but no method of this class sets those.
	 */
	private char mode;

	// Reads count digits as a base-16 number, taking the low nibble of each byte.
	private static int parseDigits(final byte[] buffer, final int offset, final int count) {
		// Each byte gives only its low nibble, so '0'..'9' are 0..9 and ':'..'?' are 10..15,
		// mirroring how setLevel and setState encode. For example '1','2',':' gives 1*256 + 2*16 +
		// 10 = 298. A count of 0 returns 0.
		int result = 0;

		for (int i = 0; i < count; i++) {
			// Math.pow yields a double; the compound assignment narrows the sum back to int.
			result += (buffer[offset + i] & 0x0F) * Math.pow(16, count - i - 1);
		}

		return result;
	}

	@Override
	public final void setLevel(final int millis) {
		// The reply to this command is decoded as a plain acceptance.
		this.mode = 'm';
		final byte[] buffer = new byte[] { 0x02, 0x20, 0x21, 'T', 'B', '0', '3', 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x03 };
		// Splits millis into three nibbles, each added to '0'. For example 300 = 0x12C gives '1',
		// '2' and '<' (0x3C).
		buffer[7] = (byte) ('0' + (millis / 256));
		// Only this digit and the next are masked to a nibble; the top digit takes whatever millis
		// / 256 yields.
		buffer[8] = (byte) ('0' + ((millis / 16) & 0x0f));
		buffer[9] = (byte) ('0' + (millis & 0x0000000f));
		this.appendChecksum(buffer);
		waitUntilReady(12);
	}

	@Override
	public final void setState(final int seconds, final boolean enable) {
		this.mode = 'm';
		final byte[] buffer = new byte[] { 0x02, 0x20, 0x21, 'C', 'S', '0', '4', 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x03 };
		// A false enable changes the command letters from CS to DS; the time field is filled the
		// same way in both cases.
		if (!enable) {
			buffer[4] = 'D';
		}
		// Four nibbles, most significant first. For example 600 = 0x258 gives '0', '2', '5', '8'.
		buffer[7] = (byte) ('0' + (seconds / 4096));
		buffer[8] = (byte) ('0' + ((seconds / 256) & 0x0f));
		buffer[9] = (byte) ('0' + ((seconds / 16) & 0x0f));
		buffer[10] = (byte) ('0' + (seconds & 0x0000000f));
		this.appendChecksum(buffer);
		waitUntilReady(12);
	}

	@Override
	public final void start() {
		// The reply is decoded in the 'b' branch of log, which fills frequencies and voltages.
		this.mode = 'b';
		final byte[] buffer = new byte[] { 0x02, 0x20, 0x21, 'G', 'N', '0', '0', 0x00, 0x00, 0x00, 0x00, 0x03 };
		this.appendChecksum(buffer);
		waitUntilReady(34);
	}

	@Override
	public final void stop() {
	}

	@Override
	public final void reset() {
		// The next 'l' status reply sets modelName again to "LI" or "OL".
		this.ups.modelName = "";
	}

	@Override
	public final boolean isActive() {
		return this.enabled;
	}

	@Override
	public final void setUps(final VirtualUps ups) {
		System.out.println("Starting protocol...");
		this.ups = ups;
		// Runs the identify exchange first. Its 'a' reply sets deviceType, which later picks the
		// wait count for the status query.
		this.mode = 'a';
		this.appendChecksum(new byte[] { 0x02, 0x20, 0x21, 'G', 'I', '0', '0', 0x00, 0x00, 0x00, 0x00, 0x03 });
		this.waitUntilReady(68);
		try {
			// Any exception here, including an interrupt, is swallowed and setup carries on.
			Thread.sleep(1000);
		} catch (Exception e) {
		}

		System.out.println("STARTED!");

		// When not enabled, only the identify exchange takes place.
		if (!this.enabled) {
			return;
		}

		// start sets mode to 'b' itself, so mode is set to 'l' again only after it returns.
		this.start();
		this.mode = 'l';
		this.appendChecksum(new byte[] { 0x02, 0x20, 0x21, 'R', 'S', '0', '0', 0x00, 0x00, 0x00, 0x00, 0x03 });
		// deviceType '1' replies end before the status fields, and '4' replies carry six extra
		// fields. The other types fall between, so the wait count grows to match.
		if (this.ups.deviceType == '1') {
			this.waitUntilReady(48);
		} else if (this.ups.deviceType == '3') {
			this.waitUntilReady(54);
		} else {
			this.waitUntilReady(70);
		}
	}

	@Override
	public void serialEvent(final SerialPortEvent event) {
		System.out.println("Received event!");
		// Line-state and error events are ignored; only DATA_AVAILABLE is acted on.
		switch (event.getEventType()) {
		case (SerialPortEvent.BI):
		case (SerialPortEvent.OE):
		case (SerialPortEvent.FE):
		case (SerialPortEvent.PE):
		case (SerialPortEvent.CD):
		case (SerialPortEvent.CTS):
		case (SerialPortEvent.DSR):
		case (SerialPortEvent.RI):
		case (SerialPortEvent.OUTPUT_BUFFER_EMPTY):
			break;
		case (SerialPortEvent.DATA_AVAILABLE):
			try {
				// Reads exactly pendingLoad bytes. A read that returns -1 at end of stream is cast
				// to the byte 0xFF.
				final byte[] buffer = new byte[this.pendingLoad];
				for (int i = 0; i < this.pendingLoad; i++) {
					buffer[i] = (byte) this.socketInput.read();
				}

				System.out.println("*" + new String(buffer) + "*");

				// On an IOException neither ready nor log is reached; only the stack trace is
				// printed.
				this.ready = true;
				this.log(buffer);
				break;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void log(final byte[] bufferIn) {
		String output = "";
		final String buffer = new String(bufferIn);
		// NAK reply: the command was rejected
		if (bufferIn[3] == 0x15) {
			if ((char) bufferIn[4] <= '2') {
				System.out.println("Command not supported!");
			}
			output += (char) bufferIn[4] + "\n";
		} else {
			switch (this.mode) {
			case 'a':
				// Identify reply: three fixed text fields at offsets 7, 23 and 39, then single
				// characters at 51, 55 and 58. The reply must therefore be at least 59 bytes long.
				output += "test number:" + buffer.substring(7, 23) + "\n";
				output += "Ups model:" + buffer.substring(23, 39) + "\n";
				output += "SW version:" + buffer.substring(39, 51) + "\n";
				this.ups.serialNumber = buffer.substring(7, 23);
				this.ups.firmwareVersion = buffer.substring(23, 39);
				this.ups.manufacturer = buffer.substring(39, 51);
				this.ups.deviceType = buffer.charAt(51);
				this.ups.protocolFlag = buffer.charAt(55);
				this.ups.port = buffer.charAt(58);
				break;
			case 'b':
				this.ups.inputFrequency = GpserProtocolSPARC.parseDigits(bufferIn, 7, 5);
				this.ups.outputFrequency = GpserProtocolSPARC.parseDigits(bufferIn, 12, 5);
				this.ups.outputVoltage = GpserProtocolSPARC.parseDigits(bufferIn, 17, 3);
				// When the identify reply left port as the character '0', it is replaced by
				// outputVoltage / 12. For example 230 gives 19.
				if (this.ups.port == '0') {
					this.ups.port = this.ups.outputVoltage / 12;
				}
				this.ups.inputVoltage = GpserProtocolSPARC.parseDigits(bufferIn, 20, 3);
				break;
			case 'c':
				// Adds two values. The second joins the 4-digit field at offset 7 with the 2-digit
				// field at 13 shifted left by 12 bits. For example 0x0123 with 0x05 gives 291 +
				// 20480 = 20771.
				this.ups.deviceTests.addElement(GpserProtocolSPARC.parseDigits(bufferIn, 11, 2));
				this.ups.deviceTests.addElement(
						GpserProtocolSPARC.parseDigits(bufferIn, 7, 4)
								+ ((GpserProtocolSPARC.parseDigits(bufferIn, 13, 2) & 0x000000ff) << 0x0000000c));
				break;
			case 'd':
				// Clearing first means faults holds only the bits from this reply.
				this.ups.faults.removeAllElements();
				this.ups.inputPhase = bufferIn[8];
				this.ups.outputPhase = bufferIn[10];
				// Bytes 12 to 15 hold fault bits and bytes 16 to 19 lock bits, in the same layout.
				// Some set bits add an empty string, so they still add an entry.
				byte flag = bufferIn[12];
				if ((flag & (byte) 0x01) == 0x01) {
					this.ups.faults.addElement("Fault [EEPROM_ERR]");
				}
				if ((flag & (byte) 0x02) == 0x02) {
					this.ups.faults.addElement("Fault [DISPLAY_ERR]");
				}
				if ((flag & (byte) 0x04) == 0x04) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x08) == 0x08) {
					this.ups.faults.addElement("Fault [T>]");
				}
				if ((flag & (byte) 0x10) == 0x10) {
					this.ups.faults.addElement("Fault [SENSOR_T]");
				}
				if ((flag & (byte) 0x20) == 0x20) {
					this.ups.faults.addElement("Fault [T<]");
				}
				flag = bufferIn[13];
				if ((flag & (byte) 0x01) == 0x01) {
					this.ups.faults.addElement("Fault [LINKO(L1)]");
				}
				if ((flag & (byte) 0x02) == 0x02) {
					this.ups.faults.addElement("Fault [LINKO(L2)]");
				}
				if ((flag & (byte) 0x04) == 0x04) {
					this.ups.faults.addElement("Fault [LINKO(L3)]");
				}
				if ((flag & (byte) 0x08) == 0x08) {
					this.ups.faults.addElement("Fault [PRECHARGE]");
				}
				if ((flag & (byte) 0x20) == 0x20) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x40) == 0x40) {
					this.ups.faults.addElement("Fault [V+_V-]");
				}
				flag = bufferIn[14];
				if ((flag & (byte) 0x01) == 0x01) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x02) == 0x02) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x08) == 0x08) {
					this.ups.faults.addElement("Fault [V>]");
				}
				if ((flag & (byte) 0x10) == 0x10) {
					this.ups.faults.addElement("Fault [VDC]");
				}
				if ((flag & (byte) 0x20) == 0x20) {
					this.ups.faults.addElement("Fault [INVKO]");
				}
				if ((flag & (byte) 0x40) == 0x40) {
					this.ups.faults.addElement("Fault [V<]");
				}
				flag = bufferIn[15];
				if ((flag & (byte) 0x01) == 0x01) {
					this.ups.faults.addElement("Fault [OVL_100]");
				}
				if ((flag & (byte) 0x02) == 0x02) {
					this.ups.faults.addElement("Fault [OVL_125]");
				}
				if ((flag & (byte) 0x04) == 0x04) {
					this.ups.faults.addElement("Fault [OVL_150]");
				}
				if ((flag & (byte) 0x08) == 0x08) {
					this.ups.faults.addElement("Fault [CC]");
				}
				if ((flag & (byte) 0x20) == 0x20) {
					this.ups.faults.addElement("Fault [BOVCH]");
				}
				if ((flag & (byte) 0x40) == 0x40) {
					this.ups.faults.addElement("Fault [BTEST/REPLACE]");
				}
				flag = bufferIn[16];
				if ((flag & (byte) 0x01) == 0x01) {
					this.ups.faults.addElement("Lock [EEPROM_ERR]");
				}
				if ((flag & (byte) 0x02) == 0x02) {
					this.ups.faults.addElement("Lock [DISPLAY_ERR]");
				}
				if ((flag & (byte) 0x04) == 0x04) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x08) == 0x08) {
					this.ups.faults.addElement("Lock [T>]");
				}
				if ((flag & (byte) 0x10) == 0x10) {
					this.ups.faults.addElement("Lock [SENSOR_T]");
				}
				if ((flag & (byte) 0x20) == 0x20) {
					this.ups.faults.addElement("Lock [T<]");
				}
				flag = bufferIn[17];
				if ((flag & (byte) 0x01) == 0x01) {
					this.ups.faults.addElement("Lock [LINKO(L1)]");
				}
				if ((flag & (byte) 0x02) == 0x02) {
					this.ups.faults.addElement("Lock [LINKO(L2)]");
				}
				if ((flag & (byte) 0x04) == 0x04) {
					this.ups.faults.addElement("Lock [LINKO(L3)]");
				}
				if ((flag & (byte) 0x08) == 0x08) {
					this.ups.faults.addElement("Lock [PRECHARGE]");
				}
				if ((flag & (byte) 0x20) == 0x20) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x40) == 0x40) {
					this.ups.faults.addElement("Lock [V+_V-]");
				}
				flag = bufferIn[18];
				if ((flag & (byte) 0x01) == 0x01) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x02) == 0x02) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x08) == 0x08) {
					this.ups.faults.addElement("Lock [V>]");
				}
				if ((flag & (byte) 0x10) == 0x10) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x20) == 0x20) {
					this.ups.faults.addElement("Lock [INVKO]");
				}
				if ((flag & (byte) 0x40) == 0x40) {
					this.ups.faults.addElement("Lock [V<]");
				}
				flag = bufferIn[19];
				if ((flag & (byte) 0x01) == 0x01) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x02) == 0x02) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x04) == 0x04) {
					this.ups.faults.addElement("");
				}
				if ((flag & (byte) 0x08) == 0x08) {
					this.ups.faults.addElement("Lock [CC]");
				}
				if ((flag & (byte) 0x20) == 0x20) {
					this.ups.faults.addElement("Lock [BOVCH]");
				}
				if ((flag & (byte) 0x40) == 0x40) {
					this.ups.faults.addElement("Lock [BTEST/REPLACE]");
				}
				// Status and error code sit after the flag bytes at offsets 59 and 62, so this
				// reply must be at least 65 bytes long.
				this.ups.status = GpserProtocolSPARC.parseDigits(bufferIn, 59, 3);
				this.ups.errorCode = GpserProtocolSPARC.parseDigits(bufferIn, 62, 3);
				break;
			case 'l':
				// Byte 7 flags: 0x08 selfTest, 0x04 shutdownPending, 0x02 alarmActive and 0x01
				// debugMode. The alarm and debug bits each call one of a pair of sendCode methods,
				// so each status reply makes one call per pair.
				flag = bufferIn[7];
				this.ups.selfTest = (flag & 0x08) == 8;
				this.ups.shutdownPending = (flag & 0x04) == 4;
				this.ups.alarmActive = (flag & 0x02) == 2;
				if ((flag & 0x02) == 2) {
					this.sendCode2();
				} else {
					this.sendCode3();
				}
				this.ups.debugMode = (flag & 0x01) == 1;
				if ((flag & 0x01) == 1) {
					this.sendCode4();
				} else {
					this.sendCode5();
				}
				// Byte 8 sets bypass, which also picks sendCode8 or sendCode9, and modelName,
				// batteryOk and onBattery. Byte 9 sets overloaded and charging, and byte 10 is not
				// read.
				flag = bufferIn[8];
				this.ups.bypassActive = (flag & 0x08) == 0x08;
				if ((flag & 0x08) == 0x08) {
					this.sendCode8();
				} else {
					this.sendCode9();
				}
				this.ups.modelName = (flag & 0x04) == 4 ? "LI" : "OL";
				this.ups.batteryOk = (flag & 0x02) == 2;
				this.ups.onBattery = (flag & 0x01) == 1;
				flag = bufferIn[9];
				this.ups.overloaded = (flag & 0x08) == 8;
				this.ups.charging = (flag & 0x01) == 1;
				// Byte 11 sets logEnabled, running and connected. The running bit picks sendCode6
				// or sendCode7.
				flag = bufferIn[11];
				this.ups.logEnabled = (flag & 0x08) == 8;
				this.ups.running = (flag & 0x04) == 4;
				if ((flag & 0x04) == 4) {
					this.sendCode6();
				} else {
					this.sendCode7();
				}
				this.ups.connected = (flag & 0x02) == 2;
				// Fixed-width hex-nibble fields run without gaps from offset 12 to 43.
				this.ups.current = GpserProtocolSPARC.parseDigits(bufferIn, 12, 3);
				this.ups.runtime = GpserProtocolSPARC.parseDigits(bufferIn, 15, 3);
				this.ups.power = GpserProtocolSPARC.parseDigits(bufferIn, 18, 3);
				this.ups.lowBatteryThreshold = GpserProtocolSPARC.parseDigits(bufferIn, 21, 3);
				this.ups.windowErrors = GpserProtocolSPARC.parseDigits(bufferIn, 24, 2);
				this.ups.frequency = GpserProtocolSPARC.parseDigits(bufferIn, 26, 3);
				this.ups.batteryLevel = GpserProtocolSPARC.parseDigits(bufferIn, 29, 3);
				this.ups.voltage = GpserProtocolSPARC.parseDigits(bufferIn, 32, 4);
				this.ups.pollInterval = GpserProtocolSPARC.parseDigits(bufferIn, 36, 2);
				this.ups.retryCount = GpserProtocolSPARC.parseDigits(bufferIn, 38, 3);
				this.ups.load = GpserProtocolSPARC.parseDigits(bufferIn, 41, 2);
				// The extra fields are read only for the device types whose longer replies setUps
				// waits for.
				if (this.ups.deviceType != '1') {
					this.ups.status = GpserProtocolSPARC.parseDigits(bufferIn, 43, 3);
					this.ups.errorCode = GpserProtocolSPARC.parseDigits(bufferIn, 46, 3);
					if (this.ups.deviceType == '4') {
						output += "Output voltage 2: " + GpserProtocolSPARC.parseDigits(bufferIn, 49, 3) + "\n";
						this.ups.highTemperatureThreshold = GpserProtocolSPARC.parseDigits(bufferIn, 49, 3);
						output += "Output load 2: " + GpserProtocolSPARC.parseDigits(bufferIn, 52, 2) + "\n";
						this.ups.retryDelay = GpserProtocolSPARC.parseDigits(bufferIn, 52, 2);
						output += "Bypass voltage 2: " + GpserProtocolSPARC.parseDigits(bufferIn, 54, 3) + "\n";
						this.ups.loadPercent = GpserProtocolSPARC.parseDigits(bufferIn, 54, 3);
						output += "Output voltage 3: " + GpserProtocolSPARC.parseDigits(bufferIn, 57, 3) + "\n";
						this.ups.highVoltageThreshold = GpserProtocolSPARC.parseDigits(bufferIn, 57, 3);
						output += "Output load 3: " + GpserProtocolSPARC.parseDigits(bufferIn, 60, 2) + "\n";
						this.ups.timeout = GpserProtocolSPARC.parseDigits(bufferIn, 60, 2);
						output += "Bypass voltage 3: " + GpserProtocolSPARC.parseDigits(bufferIn, 62, 3) + "\n";
						this.ups.temperature = GpserProtocolSPARC.parseDigits(bufferIn, 62, 3);
					}
				}
				break;
			case 'm':
				// Any set command's non-NAK reply counts as accepted, whatever its content.
				output += "Comando accettato!";
				break;
			case 't':
				System.out.print("<");
				break;
			default:
				break;
			}
		}
	}
}
