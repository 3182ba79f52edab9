/*
 * Paints a label as a coloured rounded indicator through a background painter, with a large
 * caption at the top left; JXLabel draws the ordinary text centred over it. configure sets the
 * caption, a plain 11-point font, the text and a state code. The painter maps state 1 to yellow, 2
 * to red, and 3 or any other value to the default translucent blue. It draws nothing while lit is
 * false.
 */
package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.painter.Painter;

public class LightLed extends JXLabel {

    /**
     * Set only through configure; the default 0 paints like 3.
     */
    int state; //1 closed, 3 open
    boolean lit = true;

    String caption = "LightLed";

    public LightLed() {
        super();

        setBackgroundPainter(new LightLedPainter());
        setHorizontalAlignment(SwingConstants.CENTER);
    }


    public final void configure(String name, String text, int nstate) {
        caption = name;
        setFont(getFont().deriveFont(Font.PLAIN, 11f));
        // Caption and text are separate: the painter draws the caption and the label draws the
        // text.
        setText(text);
        state = nstate;
    }

    class LightLedPainter implements Painter {

        private LightLed owner;

        LightLedPainter() {
            this.owner = LightLed.this;
        }

        public void paint(Graphics2D g2, Object t, int width, int height) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            Color c = new Color(128, 128, 255, 240);
            if (owner.lit) {
                switch (owner.state) {
                    case 1:
                        c = Color.YELLOW;
                        break;
                    case 2:
                        c = Color.RED;
                        break;
                    case 3:
                        c = new Color(128, 128, 255, 240);
                        break;
                }
            } else {
                g2.setColor(new Color(0, 0, 0, 0));
            }

            if (lit) {
                // Outline in the darker shade, then a vertical gradient from the darker shade at
                // the top to the full colour at the bottom.
                g2.setColor(c.darker());
                g2.drawRoundRect(0, 0, width - 1, height - 1, 20, 20);
                g2.setPaint(new GradientPaint(0, 0, c.darker(), 0, height, c));
                g2.fillRoundRect(1, 1, width - 2, height - 2, 20, 20);

                g2.setColor(c);
                g2.setFont(new Font("Dialog", Font.BOLD, 25));
                // The caption's baseline is at y 30 in the same colour, drawn before the gloss so
                // the highlight covers it.
                g2.drawString(caption, 10, 30);
                // The white-to-transparent gradient spans only the top 20 pixels. Past its end
                // GradientPaint keeps the transparent end colour, so the lower part stays clear.
                g2.setPaint(new GradientPaint(0, 0, Color.WHITE, 0, 20, new Color(255, 255, 255, 0)));
                g2.fillRoundRect(3, 3, width - 6, height - 2, 20, 20);
            }
        }
    }
}
