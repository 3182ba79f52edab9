/*
 * Polls, in an endless loop, eight measurement channels and then a rack unit over the streams of
 * IRMS.instance. Results are written into the shared IRMSTools.instance.components and
 * IRACKComponent.instance, with a repaint around each channel. Each channel takes a 74-byte
 * measurement reply and, only if that succeeds, a 22-byte status reply and a 46-byte name. The
 * rack is first asked for readings with a two-byte request, and for status and name only when that
 * reply arrives. Replies are hex text: value bytes start at index 2 as pairs of ASCII digits,
 * decoded by hexPairToByte.
 */
package com.galberio.protocols;

import Io.IRACKComponent;
import Io.IRMSTools;

public class IRMSProtocol implements Runnable {
	/**
	 * Cleared at the start of each sendAndReceive and set when that call's wait ends.
	 */
	private boolean responseReady;

	public void run() {
		boolean IRack;

		// The loop has no exit; run ends only if an exception escapes it.
		for (; ;) {
			for (int i = 0; i < 8; i++) {
				IRMSTools.instance.repaint();

				if (readChannel(i)) {
					// An empty request writes no bytes, so this only waits for 22 bytes to arrive.
					byte[] channel = sendAndReceive(new byte[] {}, 22);

					if (channel != null) {
						System.out.println(new String(channel));
						System.out.println("HoleA " + readHexByte(channel, 0));
						System.out.println("HoleB " + readHexByte(channel, 1));
						System.out.println("StatusLine "
							+ readHexByte(channel, 2));
						System.out.println("StatusOut " + readHexByte(channel, 3));
						System.out.println("Sfasamento "
							+ (readHexByte(channel, 4) * 11));

						// A raw value of 1 is shown as 0; any other raw value is multiplied by 11,
						// so 3 gives 33.
						if (readHexByte(channel, 4) == 1)
							IRMSTools.instance.components[i].phaseShift = 0;
						else
							IRMSTools.instance.components[i].phaseShift =
								readHexByte(channel, 4) * 11;

						// Bit 1 of the status-line byte marks blackout on line B, and bit 0 marks
						// it on line A.
						IRMSTools.instance.components[i].blackoutB =
							(readHexByte(channel, 2) & 0x02) == 0x02;
						IRMSTools.instance.components[i].blackoutA =
							(readHexByte(channel, 2) & 0x01) == 0x01;

						System.out.println("Threshold I: "
							+ readHexWord(channel, 5));
						System.out.println("Hole threshold: "
							+ readHexByte(channel, 7));

						IRMSTools.instance.components[i].currentThreshold = readHexWord(channel, 5);
						IRMSTools.instance.components[i].holeThreshold = readHexByte(channel, 7);
					}

					readChannelName(i);
				} else {
					// A silent channel is shown offline, with both lines in blackout and all
					// readings zeroed.
					IRMSTools.instance.components[i].blackoutA = true;
					IRMSTools.instance.components[i].blackoutB = true;
					IRMSTools.instance.components[i].voltageA = 0;
					IRMSTools.instance.components[i].voltageB = 0;
					IRMSTools.instance.components[i].frequencyA = 0.0;
					IRMSTools.instance.components[i].frequencyB = 0.0;
					IRMSTools.instance.components[i].currentThreshold = 0;
					IRMSTools.instance.components[i].holeThreshold = 0;
					IRMSTools.instance.components[i].name = "";
					IRMSTools.instance.components[i].showOffline();
				}

				IRMSTools.instance.repaint();
				
				try {
					// Pauses 50 ms between channels.
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			IRMSTools.instance.repaint();

			// Rack readings request; the first byte is sent as given.
			byte[] IRAres = sendAndReceive(new byte[] { -46, 'A' }, 16);

			if (IRAres == null) {
				IRACKComponent.instance.connected = false;
				IRack = false;
			} else {
				IRACKComponent.instance.connected = true;
				IRack = true;

				System.out.println(new String(IRAres));

				// Raw bytes are scaled and truncated: 160 * 1.41 = 225.6 gives 225.
				IRACKComponent.instance.inputVoltage =
					(int) (readHexByte(IRAres, 0) * 1.41);
				IRACKComponent.instance.inputCurrent =
					(int) (readHexByte(IRAres, 1) * 0.4);
				IRACKComponent.instance.outputVoltage =
					(int) (readHexByte(IRAres, 2) * 1.41);
				IRACKComponent.instance.load = readHexByte(IRAres, 4);
				IRACKComponent.instance.outputCurrent =
					(int) (readHexByte(IRAres, 5) * 0.4);
			}

			// Status and name are requested only when the readings reply arrived.
			if (IRack == true) {
				byte[] IRAres1 =
					sendAndReceive(new byte[] { -46, '?' }, 10);

				if (IRAres1 != null) {
					System.out.println(new String(IRAres1));

					IRACKComponent.instance.lineAFault =
						(readHexByte(IRAres1, 0) & 0x01) == 0x01;
					IRACKComponent.instance.lineBFault =
						(readHexByte(IRAres1, 0) & 0x02) == 0x02;
					IRACKComponent.instance.outputFaultA =
						(readHexByte(IRAres1, 1) & 0x01) == 0x01;
					IRACKComponent.instance.outputFaultB =
						(readHexByte(IRAres1, 1) & 0x02) == 0x02;
					IRACKComponent.instance.statusCode = readHexByte(IRAres1, 2);
				}

				readName();
			}
		}
	}

	/**
	 * Polls every 50 ms. If more than l bytes are pending, or after 20 polls, it waits 1 s and
	 * discards everything. If no bytes have arrived after 10 polls, it returns null at once.
	 * Exactly l bytes are read as the reply. So silence ends after about 500 ms and a short reply
	 * after about 2 s, both with null. Calls on this object never overlap, since the method is
	 * synchronized.
	 */
	private synchronized byte[] sendAndReceive(byte[] message, int l)
	{
			byte[] value = null;

			try {
				responseReady = false;
				IRMS.instance.os.write(message);
				System.out.print(new String(message));
				
				int n = 0;

				while (! responseReady) {
					n++;
					Thread.sleep(50);
					System.out.print("." + IRMS.instance.is.available());
					
					if (IRMS.instance.is.available() > l || n >= 20) {
						System.out.println("butta via!");
						Thread.sleep(1000);
						IRMS.instance.is.read(
								new byte[IRMS.instance.is.available()]);
						responseReady = true;
					} 
					
					if (IRMS.instance.is.available() == 0 && n >= 10) {
						System.out.println("timeout!");
						responseReady = true;
						return null;
					}
					
					if (IRMS.instance.is.available() == l) {
						value = new byte[IRMS.instance.is.available()];
						IRMS.instance.is.read(value);
						responseReady = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (value == null)
				return null;

			// A reply whose first byte has its high bit set is rejected as null.
			if ((value[0] & 0x80) == 0x80)
				return null;

			return value;
	}

	private void readName()
	{
		// The rack name arrives in a 44-byte reply.
		byte[] nome = sendAndReceive(new byte[] { -46, 'V' }, 44);

		if (nome == null)
			return;

		String s = new String(nome);
		System.out.println(s);
		String v = "";

		// The pairs at indexes 2 to 41 give 20 characters.
		for (int i = 2; i < 42; i += 2) {
			System.out.print((char) hexPairToByte(nome[i], nome[i + 1]));
			v += (char) hexPairToByte(nome[i], nome[i + 1]);
		}

		System.out.println("");

		try {
			// The name goes to slot 77; if the array is shorter, the exception is ignored and the
			// name is dropped.
			IRMSTools.instance.components[77].name = v;
		} catch (Exception e) {
		}
	}

	private boolean readChannel(int n) {

		// Waits for a 74-byte reply without writing any request bytes.
		byte[] dataArray = sendAndReceive(new byte[] {}, 74);

		if (dataArray == null) {
			IRMSTools.instance.components[n].connected = false;
			return false;
		}

		IRMSTools.instance.components[n].connected = true;
		System.out.println(new String(dataArray));

		// Word readings are scaled and truncated: 1917 * 0.12 = 230.04 gives 230.
		IRMSTools.instance.components[n].voltageA =
			(int) (readHexWord(dataArray, 0) * 0.12);
		IRMSTools.instance.components[n].voltageB =
			(int) (readHexWord(dataArray, 2) * 0.12);

		try {
			// Integer division, so 5000 gives 50. A zero word throws ArithmeticException, and the
			// catch stores 0.0.
			IRMSTools.instance.components[n].frequencyA =
				(int) (250000 / readHexWord(dataArray, 4));
		} catch (Exception e) {
			IRMSTools.instance.components[n].frequencyA = 0.0;
		}

		try {
			IRMSTools.instance.components[n].frequencyB =
				(int) (250000 / readHexWord(dataArray, 6));
		} catch (Exception e) {
			IRMSTools.instance.components[n].frequencyB = 0.0;
		}

		// For each of 8 lines, bit i of the bytes at 66-67 and 68-69 gives A and B. A 24-bit value
		// sits in the three hex pairs starting at index 18 + 6i.
		for (int i = 0; i < 8; i++) {
			int A = (hexPairToByte(dataArray[66], dataArray[67]) >> i) & 0x1;

			int B = (hexPairToByte(dataArray[68], dataArray[69]) >> i) & 0x1;

			// The square root is scaled by 31/200 and truncated: 40000 gives 200 * 31 / 200 = 31,
			// passed on as 3.1.
			float value =
				(int) ((1.0
					* Math.sqrt(
					(hexPairToByte(
						dataArray[((8 + i * 3) << 1) + 2],
						dataArray[((8 + i * 3) << 1) + 2 + 1]) << 16)
						+ (hexPairToByte(
						dataArray[((8 + i * 3) << 1) + 2 + 2],
						dataArray[((8 + i * 3) << 1)
							+ 2
							+ 3]) << 8)
						+ hexPairToByte(
						dataArray[((8 + i * 3) << 1) + 2 + 4],
						dataArray[((8 + i * 3) << 1) + 2 + 5]))) * 31.0
					/ 200.0);

			// An A of 0 passes B + 1, which is 1 or 2; an A of 1 passes 0.
			if (A == 0) {
				IRMSTools.instance.components[n].setChannel(i, B + 1,
					value / 10);
			} else {
				IRMSTools.instance.components[n].setChannel(i, 0, value/10);
			}
		}
		
		return true;
	}

	private void readChannelName(int n)
	{
		// The channel name comes in a 46-byte reply, decoded like readName into 20 characters.
		byte[] nome = sendAndReceive(new byte[] {}, 46);

		if (nome == null)
			return;

		String s = new String(nome);
		System.out.println(s);
		String v = "";

		for (int i = 2; i < 42; i += 2) {
			System.out.print((char) hexPairToByte(nome[i], nome[i + 1]));
			v += (char) hexPairToByte(nome[i], nome[i + 1]);
		}

		System.out.println("");

		try {
			IRMSTools.instance.components[n].name = v;
		} catch (Exception e) {
		}
	}

	/**
	 * Offset k reads the hex pair at indexes 2 + 2k and 3 + 2k, so offset 2 uses indexes 6 and 7.
	 */
	private int readHexByte(byte[] data, int offset)
	{
		return hexPairToByte(data[2 + (offset << 1)],
			data[3 + (offset << 1)]);
	}

	/**
	 * Joins two consecutive pairs, high byte first: "1F40" gives 0x1F40 = 8000.
	 */
	private int readHexWord(byte[] data, int offset)
	{
		return (hexPairToByte(data[2 + (offset << 1)],
			data[3 + (offset << 1)]) << 8)
		+ hexPairToByte(data[4 + (offset << 1)],
				data[5 + (offset << 1)]);
	}

	/**
	 * Digits from 'A' upward count from 10, and all others count from '0'; 'B','7' gives 11 * 16 +
	 * 7 = 183.
	 */
	private static int hexPairToByte(byte d1, byte d2) {

		byte value;

		if ('A' <= d1) {
			value = (byte) (d1 - 'A' + 10);
		} else {
			value = (byte) (d1 - '0');
		}

		byte low;

		if ('A' <= d2) {
			low = (byte) (d2 - 'A' + 10);
		} else {
			low = (byte) (d2 - '0');
		}

		return (value << 4) + low;
	}
}
