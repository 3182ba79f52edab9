/*
 * Hides the main window, when one is set, then ends the JVM with exit status 0.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PNPWindow$1 implements ActionListener {
	private PNPWindow mainWindow;

	// Chiusura della finestra
	public void actionPerformed(ActionEvent e) {
		if (mainWindow != null) {
			mainWindow.setVisible(false);
		}
		System.exit(0);
	}

}
