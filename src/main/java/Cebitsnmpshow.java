/*
 * Defines a simulated UPS whose poll callbacks push flag changes to a shared list of server
 * objects. The run loop refreshes the inherited readings with random values once a second, while
 * each overridden callback walks the whole server list and sets one or two flags on every server.
 * beginPoll and sendQuery share alarmActive: sendQuery opens all servers, resets and sets the
 * flag, and beginPoll closes them and clears it, so each acts only after the other has run.
 */
import com.galberio.VirtualUps;
import com.galberio.protocols.UpsProtocol;
import com.galberio.server.RielloServer;
import com.galberio.util.DataLog;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class Cebitsnmpshow {

	class CebitUPS extends VirtualUps {

		/** The servers told of every change of this UPS. */
		private final Vector<RielloServer> servers;

		/**
		 * Keeps the caller's vector itself, so servers added to it later are also reached by every
		 * callback.
		 */
		CebitUPS(UpsProtocol protocol, DataLog log, Vector<RielloServer> servers) {
			super(protocol, log);
			this.servers = servers;
		}

		@Override
		public void run() {
			Random r = new Random();

			while(true){
				// nextInt()%5 lies in -4..4, so runtime, status and errorCode range over 226..234;
				// the %3 fields span 28..32 and frequency 481..519.
				runtime = 230+r.nextInt()%5;
				batteryLevel = runtime;
				status = 230+r.nextInt()%5;
				errorCode = 230+r.nextInt()%5;
				windowErrors = 30+ r.nextInt()%3;
				retryDelay = 30+ r.nextInt()%3;
				timeout = 30+ r.nextInt()%3;
				frequency = 500 + r.nextInt()%20;

				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public final void beginPoll() {
			if(!alarmActive)
				return;

			RielloServer s;
			for (Enumeration<RielloServer> e = servers.elements() ; e.hasMoreElements();) {
				s = e.nextElement();

				s.close();
			}

			alarmActive = false;
		}

		@Override
		public final void sendQuery() {
			if(alarmActive)
				return;

			RielloServer s;
			for (Enumeration<RielloServer> e = servers.elements() ; e.hasMoreElements();) {
				s = e.nextElement();


				s.open();

			}

			reset();
			alarmActive = true;
		}

		@Override
		public final void readResponse() {
			RielloServer s;
			for (Enumeration<RielloServer> e = servers.elements() ; e.hasMoreElements();) {
				s = e.nextElement();


				s.setPowerOn(true);
				s.setAlarm(true);


			}
		}

		@Override
		public final void hasPendingData() {

			// Acts only while charging is set, then turns power and alarm off on every server.
			if(!charging)
				return;
			RielloServer s;
			for (Enumeration<RielloServer> e = servers.elements() ; e.hasMoreElements();) {
				s = e.nextElement();


				s.setPowerOn(false);
				s.setAlarm(false);


			}
		}

		@Override
		public final void handleTimeout() {
			RielloServer s;
			for (Enumeration<RielloServer> e = servers.elements() ; e.hasMoreElements();) {
				s = e.nextElement();


				s.setPowerOn(true);
				s.setCharging(true);

			}
		}
		@Override
		public final void handleError() {
			RielloServer s;
			for (Enumeration<RielloServer> e = servers.elements() ; e.hasMoreElements();) {
				s = e.nextElement();

				s.setPowerOn(false);
				s.setCharging(false);
			}
		}

		@Override
		public final void updateState() {
			RielloServer s;
			for (Enumeration<RielloServer> e = servers.elements() ; e.hasMoreElements();) {
				s = e.nextElement();

				s.setBypass(true);
			}
		}

		@Override
		public final void finishPoll() {
			RielloServer s;
			for (Enumeration<RielloServer> e = servers.elements() ; e.hasMoreElements();) {
				s = e.nextElement();

				s.setBypass(false);
			}
		}
	}
}
