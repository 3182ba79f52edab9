/*
 * Paints a dark rounded box with a 3-pixel white outline, inset 34 pixels on every side, over a
 * blurred drop shadow. setBounds rebuilds the shadow image for each new size and paintComponent
 * only draws it. The panel is not opaque, so the margin shows whatever lies behind it.
 */
package com.galberio.swing;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.graphics.GraphicsUtilities;
import org.jdesktop.swingx.graphics.ShadowRenderer;

public class DetailssPane extends JXPanel {
	
	private BufferedImage shadowImage;

	public DetailssPane() {
		setOpaque(false);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		
		// 34 pixels are left on each side, so a 300 by 200 panel gives a 232 by 132 box at (34,
		// 34).
		int w=getWidth()-68;
		int h=getHeight()-68;
		Graphics2D g2=(Graphics2D) g.create();
		
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
		if (shadowImage != null) {
            // Half the size difference centres the larger shadow image on the box.
            int x2 = (shadowImage.getWidth() - w) / 2;
            int y2 = (shadowImage.getHeight() - h) / 2;

            // Draws the shadow behind the panel, centred on the rounded rectangle.
            g2.drawImage(shadowImage, 34 - x2, 34 - y2, null);
        }
        g2.setColor(new Color (0,0,0,220));
        g2.fillRoundRect(34, 34, w, h, 30, 30);
        g2.setStroke(new BasicStroke(3));
        g2.setColor(Color.WHITE);
        g2.drawRoundRect(34, 34, w, h, 30, 30);
        g2.dispose();
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		int w=getWidth()-68;
		int h=getHeight()-68;
		// Panels 68 pixels or smaller in either direction get no shadow, and paintComponent then
		// skips drawing it.
		if (w <= 0 || h <= 0) {
			shadowImage = null;
			return;
		}
		shadowImage=GraphicsUtilities.createCompatibleTranslucentImage(w, h);
		Graphics2D g=shadowImage.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRoundRect(0, 0, w, h, 30, 30);
		g.dispose();
		ShadowRenderer r=new ShadowRenderer(20, 0.5f, Color.BLACK);
		shadowImage=r.createShadow(shadowImage);
		Graphics2D g2=shadowImage.createGraphics();
		g2.setColor(Color.RED);
		// Clearing the area under the box, at the renderer's 20-pixel offset, keeps only the outer
		// shadow so it does not darken the translucent fill.
		g2.setComposite(AlphaComposite.Clear);
		g2.fillRoundRect(20, 20, w, h, 30, 30);
 		g2.dispose();

	}
	
	

}
