package com.galberio.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.Timer;

/**
 * Glass pane of the alert window: a banner over the window's picture with the alert text and a
 * running progress strip while the window is shown.
 */
public class ProgressGlassPane extends JComponent {

	private final JRootPane rootPane;
	private Color border = Color.darkGray;
	private Color top = Color.red;
	private Color bottom = Color.orange;
	private String text = "";
	private int phase;

	public ProgressGlassPane(JRootPane rootPane) {
		this.rootPane = rootPane;
		setFont(new Font("Dialog", Font.BOLD, 18));
		// The timer runs for the life of the pane but only moves and repaints while the pane is
		// showing.
		new Timer(40, e -> {
			if (isShowing()) {
				// phase goes 0..992 in steps of 8 every 40 ms, so one sweep takes 125 ticks, about
				// 5 s.
				phase = (phase + 8) % 1000;
				repaint();
			}
		}).start();
	}

	/** Banner border, banner gradient top and bottom colours. */
	public final void setColors(Color border, Color top, Color bottom) {
		this.border = border;
		this.top = top;
		this.bottom = bottom;
		repaint();
	}

	public final void setText(String text) {
		this.text = text == null ? "" : text;
		// New text restarts the strip at the left.
		phase = 0;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Sizes come from the root pane, not from this component.
		int w = rootPane.getWidth();
		int h = rootPane.getHeight();
		g2.setFont(getFont());
		FontMetrics fm = g2.getFontMetrics();
		// Empty text gives one empty line; trailing newlines add no lines.
		String[] lines = text.split("\n");
		// The banner is 3/4 of the width, centred, and sits 40 px above the bottom. Two 22 px
		// lines make it 84 px high.
		int bw = w * 3 / 4;
		int bh = lines.length * fm.getHeight() + 40;
		int bx = (w - bw) / 2;
		int by = h - bh - 40;
		g2.setPaint(new GradientPaint(0, by, top, 0, by + bh, bottom));
		g2.fillRoundRect(bx, by, bw, bh, 20, 20);
		g2.setColor(border);
		g2.drawRoundRect(bx, by, bw, bh, 20, 20);
		g2.setColor(Color.white);
		// Each line is centred, with the first baseline 12 px plus the ascent below the banner
		// top.
		for (int i = 0; i < lines.length; i++)
			g2.drawString(lines[i], bx + (bw - fm.stringWidth(lines[i])) / 2, by + 12 + fm.getAscent() + i * fm.getHeight());
		int stripY = by + bh - 16;
		g2.setColor(border);
		g2.fillRect(bx + 20, stripY, bw - 40, 6);
		g2.setColor(Color.white);
		// The runner is a fifth of the strip. With a 560 px strip it is 112 px, and at phase 500
		// it starts 224 px in.
		int run = (bw - 40) / 5;
		g2.fillRect(bx + 20 + (bw - 40 - run) * phase / 1000, stripY, run, 6);
	}
}
