/*
 * Base for serial UPS protocols. addChecksumAndSend puts a four-character checksum into the four
 * bytes before the last and writes the frame. waitForResponse then polls until exactly the awaited
 * byte count is available and hands it to the subclass's isValidFrame and decodeFrame. The
 * inherited ready flag, cleared on send and set once a reply is handled or discarded, links the
 * two calls.
 */
package com.galberio.protocols;

public abstract class RS232Protocol extends UpsProtocol {
	/** The serial line and the thread that reads it. */
	java.io.OutputStream os;
	java.io.InputStream is;
	Thread t;

	final synchronized void sendAndWait(byte[] frame, int length) {
		addChecksumAndSend(frame);
		waitForResponse(length);
	}

	synchronized void addChecksumAndSend(byte[] data) {
		int sum = 0;

		// protocolFlag '1' selects a 16-bit mixing code seeded with 0x554D over bytes 1 to
		// length-6. Otherwise bytes 1 to length-2 are summed and written as four lowercase hex
		// digits, so a sum of 0x1A3 gives "01a3".
		if (ups.protocolFlag == '1') {
			sum = 0x554D;

			for (int i = 1; i < data.length - 5; i++) {
				int mixed = (sum ^ data[i]) & 0xFF;
				mixed = (mixed ^ (mixed << 4)) & 0xFF;
				sum = (sum >> 8) ^ (mixed << 8)
					^ (mixed << 3) ^ (mixed >> 4);
			}

			data[data.length - 5] = (byte) ('0' + (sum >> 12));
			data[data.length - 4] = (byte) ('0' + (sum >> 8) % 16);
			data[data.length - 3] = (byte) ('0' + (sum >> 4) % 16);
			data[data.length - 2] = (byte) ('0' + sum % 16);
		} else {
			for (int i = 1; i < data.length - 1; i++)
				sum = sum + (0xFF & data[i]);

			String checksum = Integer.toHexString(sum & 0xFFFF);

			while (checksum.length() < 4)
				checksum = '0' + checksum;

			data[data.length - 5] = (byte) checksum.charAt(0);
			data[data.length - 4] = (byte) checksum.charAt(1);
			data[data.length - 3] = (byte) checksum.charAt(2);
			data[data.length - 2] = (byte) checksum.charAt(3);
		}

		ready = false;

		try {
			// Nothing is written while active is false, yet ready is already cleared.
			if (active)
				os.write(data);
		} catch (Exception e) {}
	}

	abstract boolean isValidFrame(byte[] frame);

	abstract String decodeFrame(byte[] frame);

	public final synchronized void waitForResponse(int length) {
		t.resume();

		try {
			// Gives up after about 5 s (100 polls of 50 ms) when the device answers no whole frame.
			for (int polls = 0; !ready && polls < 100; polls++) {
				Thread.sleep(50);

				// Too many bytes: it waits 1 s, discards everything and finishes without decoding.
				if (is.available() > length) {
					t.resume();
					Thread.sleep(1000);
					is.read(new byte[is.available()]);
					ready = true;
				}

				if (is.available() == length) {
					byte[] out = new byte[is.available()];
					is.read(out);

					if (isValidFrame(out)) {
						String message = decodeFrame(out);
						System.out.print(message);
					} else {
						// An invalid frame calls ups.abortOnWindowError, then drains whatever
						// arrives within 1 s.
						t.resume();
						ups.abortOnWindowError();

						Thread.sleep(1000);
						out = new byte[is.available()];

						if (out.length > 0)
							is.read(out);

					}
					ready = true;
				}
			}
		} catch (Exception e) {}

	}

}
