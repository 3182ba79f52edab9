package com.galberio.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A small message window that pops up at the bottom right of the screen and goes away after ten
 * seconds or when clicked.
 */
public class PopUpMessage {

	public static void showMessage(final Component parent, final String text) {
		// The window is built on the event thread, so callers may call this from any thread.
		SwingUtilities.invokeLater(() -> {
			// With a null parent the window has no owner.
			final JWindow window = new JWindow(parent == null ? null : SwingUtilities.getWindowAncestor(parent));
			// & is escaped before <, so the & in &lt; is not escaped a second time. Newlines
			// become line breaks.
			JLabel label = new JLabel("<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
			label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray),
					BorderFactory.createEmptyBorder(10, 10, 10, 10)));
			label.setOpaque(true);
			label.setBackground(new Color(255, 255, 225));
			window.getContentPane().add(label, BorderLayout.CENTER);
			window.pack();
			// The maximum window bounds exclude taskbars, so the window sits 10 px inside the
			// usable area.
			Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			Dimension size = window.getSize();
			window.setLocation(screen.x + screen.width - size.width - 10, screen.y + screen.height - size.height - 10);
			window.setAlwaysOnTop(true);
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					window.dispose();
				}
			});
			// A one-shot timer closes the window after 10 s. If a click has closed it already,
			// disposing again does nothing.
			Timer timer = new Timer(10000, e -> window.dispose());
			timer.setRepeats(false);
			timer.start();
			window.setVisible(true);
		});
	}
}
