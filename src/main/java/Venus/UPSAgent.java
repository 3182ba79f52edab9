/*
 * Holds the monitored UPS vector and the shutdown path. A DeathThread counts down on a
 * ShutdownCounter. It can then send the installed UPS its shutdown command, and it finally calls
 * shutdown. shutdown logs a message, runs shutdownUps (which stops the event log and calls logData
 * on each UPS), then powers off. PopupListener shows the shared popup menu on popup-trigger mouse
 * events.
 */
package Venus;

import com.galberio.InstalledUps;
import com.galberio.VirtualUps;
import com.galberio.graph.ShutdownCounter;
import com.galberio.util.EventLog;
import com.galberio.util.Shutdown;
import com.galberio.util.UpsApp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPopupMenu;

public class UPSAgent extends UpsApp {

    /** The monitored UPSes. */
    Vector ups;
    /**
     * Static and overwritten by each constructor, so the most recently built agent's logger is
     * used by all of them.
     */
    private static EventLog eventLogger;
    private JPopupMenu popup;

    public UPSAgent(Vector ups, EventLog eventLogger, JPopupMenu popup) {
        super("UPSAgent");
        this.ups = ups;
        UPSAgent.eventLogger = eventLogger;
        this.popup = popup;
    }

    class PopupListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Called from both press and release because the popup trigger fires on press on some
         * platforms and on release on others.
         */
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    };
    /** Use this method to shutdown the system. */
    public final void shutdown() {

        // Logged before shutdownUps, which stops the event logger, so the message is written while
        // logging still runs.
        isLookAndFeelSupported("System shutdown.");

        shutdownUps();

        Shutdown.powerOff();
    }

    /**
     * Writes the message to the event log when logging is enabled.
     *
     * @param message
     */
    public static void isLookAndFeelSupported(String message) {
        if (eventLog) {
            eventLogger.log(true, " ", " ", message);
        }
    }

    class DeathThread extends Thread {

        ShutdownCounter counter;
        VirtualUps ups;
        int secondsLeft;

        private UPSAgent agent;
        private InstalledUps installedUps;

        DeathThread(ShutdownCounter counter, VirtualUps ups, InstalledUps installedUps, int secondsLeft) {
            this.counter = counter;
            this.ups = ups;
            this.installedUps = installedUps;
            this.secondsLeft = secondsLeft;
            this.agent = UPSAgent.this;
        }

        public void run() {

            try {
                counter.setTotalSeconds(secondsLeft);
                // Post-decrement: with secondsLeft 3 the loop sleeps three times and reports 2, 1,
                // 0; with 0 or less it exits at once.
                while (0 < secondsLeft--) {
                    Thread.sleep(1000);
                    counter.setSecondsLeft(secondsLeft);
                }
                if (installedUps.sendCommandOnShutdown) {
                    ups.sendCommand(installedUps.shutdownCommand);
                }
                agent.shutdown();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private DeathThread deathThread;

    public final void stopDeathThread() {
        if (deathThread != null && deathThread.isAlive()) {
            deathThread.stop();
        }
    }

    public final void shutdownUps() {

        if (eventLog) {
            eventLogger.stop();
        }

        for (Iterator i = ups.iterator(); i.hasNext();) {
            final VirtualUps ups = (VirtualUps) i.next();
            ups.logData();
        }
    }

}
