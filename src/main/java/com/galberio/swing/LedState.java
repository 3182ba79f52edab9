package com.galberio.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A status LED with an icon and a caption. The LED takes the colour of its level while lit
 * (0 = green, 1 = yellow, 2 = red) and is gray while off.
 */
public class LedState extends JComponent {

	/**
	 * Indexed by level while lit, so level must be 0, 1 or 2 then.
	 */
	static final Color[] LEVEL_COLORS = { Color.green, Color.yellow, Color.red };

	private String text = "";
	private int level;
	private ImageIcon icon;
	private ImageIcon grayIcon;
	private boolean lit;

	public LedState() {
		setPreferredSize(new Dimension(130, 30));
	}

	public final void setStatus(String text, int level, ImageIcon icon) {
		this.text = text;
		this.level = level;
		this.icon = icon;
		// The gray copy is made once per status, not on every paint. A null icon leaves both icons
		// null, and no icon is drawn.
		grayIcon = icon == null ? null : new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
		setToolTipText(text);
		repaint();
	}

	public final void setLit(boolean lit) {
		this.lit = lit;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int h = getHeight();
		// The diameter is at most 14 px and keeps 2 px clear above and below. At height 30 it is
		// 14; at height 10 it is 6.
		int d = Math.min(14, h - 4);
		int y = (h - d) / 2;
		Color c = lit ? LEVEL_COLORS[level] : Color.gray;
		g2.setPaint(new GradientPaint(0, y, c.brighter(), 0, y + d, c.darker()));
		g2.fillOval(2, y, d, d);
		g2.setColor(Color.darkGray);
		g2.drawOval(2, y, d, d);
		int x = d + 6;
		ImageIcon shown = lit ? icon : grayIcon;
		if (shown != null) {
			// The icon is drawn square and never taller than the component.
			int s = Math.min(h, shown.getIconHeight());
			g2.drawImage(shown.getImage(), x, (h - s) / 2, s, s, this);
			x += s + 4;
		}
		g2.setColor(lit ? getForeground() : Color.gray);
		g2.setFont(getFont());
		int room = getWidth() - x;
		// A caption wider than the room left shrinks the font by room / width. For example, a 12
		// pt caption 120 px wide in 90 px of room becomes 9 pt.
		if (getFont() != null && room > 0 && g2.getFontMetrics().stringWidth(text) > room)
			g2.setFont(getFont().deriveFont(getFont().getSize2D() * room / g2.getFontMetrics().stringWidth(text)));
		g2.drawString(text, x, (h + g2.getFontMetrics().getAscent()) / 2 - 2);
	}
}
