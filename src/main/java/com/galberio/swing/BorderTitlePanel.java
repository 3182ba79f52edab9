/*
 * Extends the border panel with a white HTML title drawn on a black-to-white gradient strip in the
 * north region.
 */
package com.galberio.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;

import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.PinstripePainter;

public class BorderTitlePanel extends BorderPanel {

    JXLabel titleLabel;
    
    public BorderTitlePanel() {
        super();
        // Installs a fresh BorderLayout, and the title label added through setNorth below
        // registers with it as the north component.
        setLayout(new BorderLayout());
        titleLabel = new JXLabel();
        titleLabel.setText("<html><font size=4>Alarms</B></html>");
        titleLabel.setForeground(Color.WHITE);
        // The gradient fades from black at x 0 to white at x 700, so on a wider label everything
        // past x 700 stays white.
        MattePainter backgroundPainter = new MattePainter(new GradientPaint(0, 0, Color.BLACK, 700, 0, Color.WHITE));
        // Configured but not applied to the label
        PinstripePainter stripePainter = new PinstripePainter();
        stripePainter.setPaint(Color.YELLOW);
        stripePainter.setSpacing(10.0);
        stripePainter.setStripeWidth(10.0);
        titleLabel.setBackgroundPainter(backgroundPainter);
        // Ten pixels of left padding keep the text off the label's edge.
        titleLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
        setNorth(titleLabel);
    }

    class UPSToolsPainter implements Painter {

        public void paint(Graphics2D grphcs2d, Object c, int width, int height) {
            // Example with width 400: solid black up to x 300, fading to transparent at x 400. A
            // white gloss is then laid over the top half, fading from alpha 150 to about 75 at
            // mid-height.
            grphcs2d.setPaint(new LinearGradientPaint((float) (width * 0.75), 0, width, 0, new float[]{0f, 1f}, new Color[]{
                        Color.BLACK, new Color(0, 0, 0, 0)
                    }));
            grphcs2d.fillRect(0, 0, width, height);
            grphcs2d.setPaint(new GradientPaint(0, 0, new Color(255, 255, 255, 150), 0, height, new Color(0, 0, 0, 0)));
            grphcs2d.fillRect(0, 0, width, height / 2);
        }
    }
}
