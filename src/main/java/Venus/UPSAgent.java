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

/**
 * Agent application named UPSAgent. shutdownUps has each UPS log its data, and shutdown also
 * powers the machine off.
 */
public class UPSAgent extends UpsApp {

    public UPSAgent() {
        super("UPSAgent");
    }

    /**
     * Checks both press and release because isPopupTrigger is set on press on some platforms and
     * on release on others.
     */
    class PopupListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                ((JPopupMenu) null).show(e.getComponent(), e.getX(), e.getY());
            }
        }
    };
    /** Use this method to shutdown the system. */
    public final void shutdown() {

        // The order is: log, then UPS data, then power off, so both happen before the machine goes
        // down.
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
            ((EventLog) null).log(true, " ", " ", message);
        }
    }

    /**
     * Counts secondsLeft down once per second and updates the counter. It then sends the installed
     * shutdown command if enabled, and shuts the agent down.
     */
    class DeathThread extends Thread {

        ShutdownCounter counter;
        VirtualUps ups;
        int secondsLeft;

        private UPSAgent agent;

        public void run() {

            try {
                counter.setTotalSeconds(secondsLeft);
                // Post-decrement: secondsLeft 3 sleeps three times and shows 2, 1, 0. Zero or less
                // skips the wait.
                while (0 < secondsLeft--) {
                    Thread.sleep(1000);
                    counter.setSecondsLeft(secondsLeft);
                }
                if (((InstalledUps) null).sendCommandOnShutdown) {
                    ups.sendCommand(((InstalledUps) null).shutdownCommand);
                }
                agent.shutdown();

            } catch (Exception e) {
                // Any failure, including interruption, ends the countdown without shutting down.
                e.printStackTrace();
            }
        }
    }
    private DeathThread deathThread;

    /**
     * Does nothing when no countdown is running.
     */
    public final void stopDeathThread() {
        if (deathThread != null && deathThread.isAlive()) {
            deathThread.stop();
        }
    }

    /**
     * Stops the event log first when it is enabled, then has every UPS log its data.
     */
    public final void shutdownUps() {

        if (eventLog) {
            ((EventLog) null).stop();
        }

        for (Iterator i = ((Vector) null).iterator(); i.hasNext();) {
            final VirtualUps ups = (VirtualUps) i.next();
            ups.logData();
        }
    }

}
