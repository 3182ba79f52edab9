/*
 * Flips the RTS state through ProvaPNP on each click and writes the returned value into the
 * clicked button's label.
 */
import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PNPWindow$3 implements ActionListener {
	private Button rtsButton;

	// Toggle del pin RTS
		public void actionPerformed(ActionEvent e) {
			rtsButton = (Button) e.getSource();
			rtsButton.setLabel("RTS: " + ProvaPNP.toggleRts());
		}
}
