/*
 * Paints ViewBar and LedState off screen and sorts single pixels into colour bands. This checks
 * the threshold colouring of a bar, in single-value mode and in three-line mode, and that an LED
 * shows its level colour only while lit.
 */
package com.galberio.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

/** The colour rules the status pane rests on: ViewBar threshold bands and LedState levels. */
class WidgetColourTest {

    /**
     * Sizes the component, paints it into an RGB image and reads one pixel; no window is needed.
     */
    private static Color pixel(JComponent c, int w, int h, int x, int y) {
        c.setSize(w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        c.paint(g);
        g.dispose();
        return new Color(img.getRGB(x, y));
    }

    /** Reduces a colour to the name of the band it shows. */
    private static String band(Color c) {
        // Yellow is tested first, because a yellow pixel also has high red and would otherwise
        // count as red.
        if (c.getRed() > 150 && c.getGreen() > 150 && c.getBlue() < 80)
            return "yellow";
        if (c.getRed() > 150 && c.getGreen() < 80)
            return "red";
        if (c.getGreen() > 150 && c.getRed() < 80)
            return "green";
        // Anything else, including mixed tones, counts as gray.
        return "gray";
    }

    @Test
    void barTakesTheColourOfItsThresholdBand() {
        ViewBar bar = new ViewBar();
        // With thresholds 180, 200, 250 and 265, the expected bands are: below 180 red, 180 to 199
        // yellow, 200 to 250 green, 251 to 265 yellow, above 265 red. The values probe both sides
        // of each edge.
        bar.setLeftScale("150 V", 150);
        bar.setRightScale("280 V", 280);
        bar.setThresholds(180, 200, 250, 265);
        int[] values = { 170, 180, 199, 200, 250, 251, 265, 266 };
        String[] bands = { "red", "yellow", "yellow", "green", "green", "yellow", "yellow", "red" };
        for (int i = 0; i < values.length; i++) {
            bar.setTitleValue(values[i] + " V", values[i]);
            // Samples x = 5, y = 40 of a 300 × 89 bar.
            assertEquals(bands[i], band(pixel(bar, 300, 89, 5, 40)), values[i] + " V");
        }
        // three lines: each line coloured by its own value
        bar.setMode(1);
        // The pixels at y 12, 33 and 54 fall on the three lines. With the same thresholds, 230 is
        // green, 190 yellow and 270 red.
        bar.setLines("a", "b", "c", 230, 190, 270);
        assertEquals("green", band(pixel(bar, 300, 89, 60, 12)));
        assertEquals("yellow", band(pixel(bar, 300, 89, 60, 33)));
        assertEquals("red", band(pixel(bar, 300, 89, 60, 54)));
    }

    @Test
    void ledShowsItsLevelColourOnlyWhileLit() {
        String[] colours = { "green", "yellow", "red" };
        for (int level = 0; level < 3; level++) {
            // A new LED for each level; unlit, it must be gray whatever its level.
            LedState led = new LedState();
            led.setStatus("x", level, null);
            assertEquals("gray", band(pixel(led, 130, 30, 9, 15)));
            led.setLit(true);
            assertEquals(colours[level], band(pixel(led, 130, 30, 9, 15)));
        }
    }
}
