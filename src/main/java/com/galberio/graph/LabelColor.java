/*
 * Paints a table-cell label whose text can carry a prefix that picks a rounded background and the
 * text colour: "*" followed by one character sets a highlighted level, and a following "-"
 * reverses the colours. The constructor strips these prefixes once. paint then draws everything
 * itself and never calls JLabel's own painting.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

class LabelColor extends JLabel {

    private String text;
    private boolean highlighted = false;
    private boolean reversed = false;
    private int level;

    // "*<digit>" prefix marks a highlighted level, "-" prefix marks reversed colours
    LabelColor(String text) {
        if (text.startsWith("*")) {
            String tmp1 = text.substring(1);
            highlighted = true;
            // The character after "*" becomes the level. For example, "*3Alarm" gives level 3 with
            // text Alarm, and "*2-Low" gives level 2, reversed, with text Low. A bare "*" makes
            // charAt throw.
            level = tmp1.charAt(0) - '0';
            text = tmp1.substring(1);
        }
        if (text.startsWith("-")) {
            text = text.substring(1);
            reversed = true;

        }
        this.text = text;
    }

    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        FontRenderContext frc = g2d.getFontRenderContext();
        // TextLayout rejects an empty string, so empty text draws only the fill, if there is one.
        TextLayout layout = text.isEmpty() ? null : new TextLayout(text, g2d.getFont(), frc);
        Rectangle2D stringBounds = g2d.getFontMetrics().getStringBounds(text, g2d);
        if (highlighted == true) {
            if (reversed == true) {
                g2d.setColor(Color.BLUE);
            } else {
                switch (level) {
                    case 2:
                        g2d.setColor(Color.YELLOW);
                        break;
                    case 3:
                        g2d.setColor(Color.RED);
                        break;
                    case 9:
                        g2d.setColor(Color.BLUE);
                        break;
                    default:
                        g2d.setColor(Color.GREEN);
                }
            }
            // The box is the text width plus 6 wide and the text height plus 3 high. In a cell 20
            // high with text 14 high, it starts at y 6.
            g2d.fillRoundRect(0, (int) (getHeight() - stringBounds.getHeight()) / 2 + 3, (int) stringBounds.getWidth() + 6, (int) stringBounds.getHeight() + 3, 10, 10);
        }
        g2d.setColor(Color.BLACK);
        // Level 3 and reversed labels get white text even when they are not highlighted.
        if (level == 3 || reversed) {
            g2d.setColor(Color.WHITE);
        }
        if (layout != null) {
            layout.draw(g2d, 5, (int) (getHeight() + stringBounds.getHeight()) / 2);
        }
    }
}
