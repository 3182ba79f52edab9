package sol;

import com.galberio.nsio.SISER;

/**
 * Each run disconnects the serial link held in the serial field.
 */
final class ComPoller
    implements Runnable
{
	private SISER serial;
    public final void run() {
    	serial.disconnect();
    	}

}
