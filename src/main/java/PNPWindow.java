/*
 * Centers the frame on screen at its preferred size each time show is called.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

public class PNPWindow extends Frame {

	//centra la finestra prima di farla comparire
	@Override
	public void show() {
		Dimension size = getPreferredSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// For a 1920x1080 screen and a 400x300 frame, x is 760 and y is 390.
		int x = (screenSize.width - size.width) / 2;
		int y = (screenSize.height - size.height) / 2;
		setBounds(x, y, size.width, size.height);

		super.show();
	}

}
