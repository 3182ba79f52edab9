/*
 * Runnable that, when run, calls disconnect on the SISER object it was constructed with.
 */
package sol;

import com.galberio.nsio.SISER;

final class ComPoller
    implements Runnable
{
	private SISER serial;

    ComPoller(SISER serial) {
        this.serial = serial;
    }

    public final void run() {
    	serial.disconnect();
    	}

}
