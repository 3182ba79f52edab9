/*
 * Runnable that builds the manager window and makes it visible.
 */
package talbeno;

final class TalbenoManagerLauncher implements Runnable {
	public final void run() {
		new TalbenoManager().setVisible(true);
	}
}
