/*
 * Draws a label's text through a foreground painter rather than normal text rendering. On each
 * paint the painter rereads getText and renders it in 30-point bold white into an off-screen image
 * sized to the glyph bounds. It adds a drop shadow with a ShadowFilter and draws the result at the
 * label's left or right edge. The label's own font and foreground colour do not affect the result;
 * only setText changes what appears.
 */
package com.galberio.sunvision.guifx;

import com.jhlabs.image.ShadowFilter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.painter.Painter;

public class JXBigLabel extends JXLabel {

    public JXBigLabel() {
        setForegroundPainter(new MyPainter());
    }

    /**
     * An inner class so it can reach the enclosing label; owner just holds that reference.
     */
    class MyPainter implements Painter {

        private JXBigLabel owner;

        MyPainter() {
            this.owner = JXBigLabel.this;
        }

        public void paint(Graphics2D g2, Object t, int width, int height) {
            String text = owner.getText();
            Font font = new Font("Dialog", Font.BOLD, 30);
            String lineText = text;
            FontRenderContext frc = new FontRenderContext(null, true, true);
            // TextLayout rejects an empty string, so painting needs non-empty text.
            TextLayout layout = new TextLayout(lineText, font, frc);
            Rectangle2D bounds = layout.getBounds();
            // Seven pixels of padding on each axis leave room for the 3 and 2 pixel drawing
            // offsets and the shadow spread.
            int textWidth = (int) Math.ceil(bounds.getWidth() + 7);
            int textHeight = (int) Math.ceil(bounds.getHeight() + 7);

            BufferedImage textImage = new BufferedImage(textWidth, textHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = textImage.createGraphics();
            g.setColor(new Color(0, 0, 0, 0));
            g.fillRect(0, 0, textWidth, textHeight);
            g.setColor(Color.WHITE);
            g.setFont(font);

            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);

            // Subtracting the bounds origin moves the glyph box to 0,0; the extra 3 and 2 pixels
            // shift it inward from the image edge.
            g.drawString(lineText, (float) -bounds.getX() + 3, (float) -bounds.getY() + 2);



            BufferedImage bi = textImage;

            // Shadow radius 5, offset 2 pixels right and 2 up, full opacity, in black.
            ShadowFilter f = new ShadowFilter(
                    5.0F,
                    2.0F,
                    -2.0F,
                    1.0F);
            f.setShadowColor(0x000000);
            BufferedImage bis = f.filter(bi, null);

            // LEADING draws at the left edge; any other alignment, such as the TRAILING the
            // sensors use, right-aligns the image against the label width. The image always starts
            // at the top.
            if (owner.getHorizontalAlignment() == JXLabel.LEADING) {
                g2.drawImage(bis, 0, 0, null);
            } else {
                g2.drawImage(bis, owner.getWidth() - bis.getWidth(), 0, null);
            }


        }
    }


}
