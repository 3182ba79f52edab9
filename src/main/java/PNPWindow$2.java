import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PNPWindow$2 extends WindowAdapter {
	private PNPWindow mainWindow;

	// Chiusura della finestra dalla x in alto a destra
	@Override
	public void windowClosing(WindowEvent e) {
		// Closing from the title bar also ends the whole JVM, not just the window.
		e.getWindow().setVisible(false);
		System.exit(0);
	}

}
