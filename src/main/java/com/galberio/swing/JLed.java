/*
 * Paints a round indicator light that fills the component: an oval in the gray colour field, a
 * black outer ring and a white inner ring, and a white gloss that fades out by mid-height.
 */
package com.galberio.swing;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class JLed extends JComponent {

	private Color color = Color.gray;

	public JLed() {
	}

	@Override
	public void paint(Graphics arg0) {
		Graphics2D g2 = (Graphics2D)arg0;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Full-opacity source-over replaces any composite already set on the Graphics, so the
		// light draws fully opaque.
		float alpha2 = 1.0f;
		int type2 = AlphaComposite.SRC_OVER;
		AlphaComposite acomp = AlphaComposite.getInstance(type2, alpha2);
		g2.setComposite(acomp);

		g2.setColor(this.color);
		int w = this.getSize().width;
		int h = this.getSize().height;
		// Widths and heights are taken from the component size, less an inset.
		g2.fillOval(1, 1, w - 3, h - 3);
		g2.setColor(Color.black);
		g2.setStroke(new BasicStroke(1.8f));
		g2.drawOval(0, 0, w - 1, h - 1);
		g2.setColor(Color.white);
		g2.drawOval(1, 1, w - 3, h - 3);

		// Opaque white at the top fades to transparent at h/2, so the lower half gets no gloss.
		g2
				.setPaint(new GradientPaint(0, 00, new Color(255, 255, 255, 255),
						0, h / 2, new Color(255, 255, 255, 0)));

		g2.fillOval(4, 4, w - 9, h - 9);
	}

}
