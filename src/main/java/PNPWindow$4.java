/*
 * Flips the DTR state through ProvaPNP on each click and writes the returned value into the
 * clicked button's label.
 */
import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PNPWindow$4 implements ActionListener {
	private Button dtrButton;

	// Toggle del pin DTR
		public void actionPerformed(ActionEvent e) {
			dtrButton = (Button) e.getSource();
			dtrButton.setLabel("DTR: " + ProvaPNP.toggleDtr());
		}
}
