package com.galberio.swing;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Horizontal bar gauge between a left and a right scale value. The four thresholds split the scale
 * into red / yellow / green / yellow / red bands; a bar takes the colour of the band its value falls
 * in, and a strip under the bars shows the bands. Mode 0 shows one bar under a title, mode 1 three
 * lines, each with its own caption.
 */
public class ViewBar extends JPanel {

	private String leftLabel = "";
	private String rightLabel = "";
	private int left = 0;
	private int right = 100;
	/**
	 * The defaults make 0..100 green and anything outside it red, with no yellow band.
	 */
	private int[] thresholds = { 0, 0, 100, 100 };
	private int mode;
	private final String[] titles = { "", "", "" };
	private final int[] values = new int[3];

	public ViewBar() {
		setOpaque(false);
	}

	public final void setLeftScale(String label, int value) {
		leftLabel = label;
		left = value;
		repaint();
	}

	public final void setRightScale(String label, int value) {
		rightLabel = label;
		right = value;
		repaint();
	}

	/** Lower red/yellow, yellow/green, upper green/yellow and yellow/red limits. */
	public final void setThresholds(int lowRed, int lowYellow, int highYellow, int highRed) {
		thresholds = new int[] { lowRed, lowYellow, highYellow, highRed };
		repaint();
	}

	public final void setMode(int mode) {
		this.mode = mode;
		repaint();
	}

	public final void setTitleValue(String title, int value) {
		titles[0] = title;
		values[0] = value;
		repaint();
	}

	public final void setLines(String title1, String title2, String title3, int value1, int value2, int value3) {
		titles[0] = title1;
		titles[1] = title2;
		titles[2] = title3;
		values[0] = value1;
		values[1] = value2;
		values[2] = value3;
		repaint();
	}

	/**
	 * Boundary values belong to the inner band. With limits 10, 20, 80, 90: 9 is red, 10 is yellow
	 * and 20 is green.
	 */
	private Color colorFor(int value) {
		if (value < thresholds[0] || value > thresholds[3])
			return Color.red;
		if (value < thresholds[1] || value > thresholds[2])
			return Color.yellow;
		return Color.green;
	}

	/**
	 * Equal scale ends give 0 instead of dividing by zero. The long avoids overflow on wide
	 * scales. The result is clamped to 0..width; for example, a scale of 0..200 on width 100 puts
	 * 50 at x 25.
	 */
	private int toX(int value, int width) {
		if (right == left)
			return 0;
		long x = (long) (value - left) * width / (right - left);
		return (int) Math.max(0, Math.min(width, x));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		FontMetrics fm = g2.getFontMetrics();
		// One less than the width, so the right edge of drawRect stays inside.
		int w = getWidth() - 1;
		int h = getHeight();
		// Any mode other than 1 draws as mode 0.
		int lines = mode == 1 ? 3 : 1;
		int top = 2;
		if (mode != 1) {
			g2.setColor(Color.black);
			g2.drawString(titles[0], (w - fm.stringWidth(titles[0])) / 2, fm.getAscent());
			top = fm.getHeight() + 2;
		}
		// The bars get the height left after the title, 8 px for the band strip and one text row
		// for the scale labels.
		int area = h - top - 8 - fm.getHeight();
		// Bars share the area with 3 px gaps and are at least 1 px high. An area of 60 with three
		// lines gives bars of 18 px.
		int barHeight = Math.max(1, (area - (lines - 1) * 3) / lines);
		for (int i = 0; i < lines; i++) {
			int y = top + i * (barHeight + 3);
			g2.setColor(Color.darkGray);
			g2.fillRect(0, y, w, barHeight);
			g2.setColor(colorFor(values[i]));
			g2.fillRect(0, y, toX(values[i], w), barHeight);
			g2.setColor(Color.black);
			g2.drawRect(0, y, w, barHeight);
			if (mode == 1)
				g2.drawString(titles[i], 4, y + (barHeight + fm.getAscent()) / 2 - 1);
		}
		int bandY = top + area + 2;
		for (int x = 0; x <= w; x++) {
			// Each strip column takes the colour of the value at that x, the inverse of toX.
			g2.setColor(colorFor(left + (int) ((long) x * (right - left) / Math.max(1, w))));
			g2.drawLine(x, bandY, x, bandY + 4);
		}
		g2.setColor(Color.black);
		// Both scale labels sit on the bottom line; the right one is right-aligned.
		g2.drawString(leftLabel, 0, h - fm.getDescent());
		g2.drawString(rightLabel, w - fm.stringWidth(rightLabel), h - fm.getDescent());
	}
}
