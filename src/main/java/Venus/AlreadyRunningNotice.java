/*
 * Shows a dialog saying the program is already running, then ends the JVM with status 0.
 */
package Venus;

import javax.swing.JOptionPane;

final class AlreadyRunningNotice implements Runnable {
    public final void run () {
        JOptionPane.showMessageDialog(null,
                "PowerNETGuard is already running. Only one instance can be run at the same time.");
        System.exit(0);
    }
}
