import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PNPWindow$5 implements ActionListener {

	// invio del messaggio di test
	public void actionPerformed(ActionEvent e) {
		// Sends the test message. Any error is printed by ProvaPNP and not shown in the window.
		ProvaPNP.sendTestMessage();
	}

}
