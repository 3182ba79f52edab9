/*
 * Holds the static state behind the pin and test-message buttons: one flag each for RTS and DTR
 * and a terminal that sendTestMessage creates when none exists yet. Every public method catches
 * its own exceptions and prints the stack trace, so the calling listeners never see a failure.
 */
import com.galberio.nsio.Messager;
import com.galberio.nsio.PlugAndPlay;
import com.galberio.nsio.Terminal;

/**
 * Test program for PNP protocol
 */
public class ProvaPNP {
	private static boolean rtsOn = false;
	private static boolean dtrOn = false;

	private static Terminal t;

	private static String deviceModel;

	public static void sendTestMessage() {

		try {

			// Creation runs only while t is null; once assigned, later calls go straight to
			// sending.
			if(t == null) {
				((PlugAndPlay) null).disconnect();
				t = new Terminal(deviceModel, 1200, 8, 1, 0, System.out);
				t.setMessager(new Messager() {
					public final void onMessage(String line) {
						System.out.println(line);
					}
				});

			}

			// Sends the bytes of "ciao" encoded with the platform default charset.
			t.send2("ciao".getBytes());

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Cambia lo stato del pin RTS.
	 */
	public static boolean toggleRts() {
		// The flag is flipped and returned even when the pin call below throws, so the button
		// label always shows the new flag value.
		rtsOn = !rtsOn;

		try {
			((PlugAndPlay) null).setEnabled(rtsOn);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return rtsOn;
	}

	/**
	 * Cambia lo stato del pin DTR.
	 */
	public static boolean toggleDtr() {
		dtrOn = !dtrOn;

		try {
			((PlugAndPlay) null).setActive(dtrOn);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return dtrOn;
	}

	static {
						byte[] ackMsg = {0x02,0x20,0x21,0x43,0x52,0x30,0x38,0x00,0x00,0x00,0x31,0x00,
													0x00,0x00,0x31,0x00,0x00,0x00,0x00,0x03};

							byte data[] =
								    {0x28,0x01,0x24,0x52,0x55,0x50,0x30,0x30,0x30,0x31,0x5C,0x30,0x32,0x30,0x31,0x32,
				                     0x31,0x33,0x39,0x5C,0x53,0x79,0x73,0x74,0x65,0x6D,0x5C,0x43,0x6C,0x69,0x70,0x65,
				                     0x6F,0x5C,0x55,0x50,0x53,0x20,0x43,0x6C,0x69,0x70,0x65,0x6F,0x20,0x42,0x79,0x20,
				                     0x55,0x70,0x73,0x20,0x4D,0x61,0x6E,0x75,0x66,0x61,0x63,0x74,0x75,0x72,0x69,0x6E,
				                     0x67,0x32,0x43,0x29};
		deviceModel = "";
	}
}
