/*
 * Draws a looping animation with double buffering, through an offscreen image of 281 by 123
 * pixels. The run loop is meant for its own thread: every 10 ms it advances animationOffset by 2
 * and requests a repaint. paint picks what to draw from that offset and resets it to 0 at 400,
 * which gives a cycle of 200 steps, lasting at least about two seconds. addNotify must run before
 * any paint, since it creates the offscreen buffer.
 */
package com.galberio.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public class CommWidget extends Component implements Runnable {

    private Graphics offscreenGraphics;
    private Image offscreenImage;
    private int animationOffset;

    public void addNotify() {
        super.addNotify();
        // The buffer is created here because AWT's createImage returns null until the component is
        // displayable.
        offscreenImage = createImage(281, 123);
        offscreenGraphics = offscreenImage.getGraphics();
    }

    public void run() {
        animationOffset = 0;
        // The loop never ends; the offset is wrapped in paint, not here.
        while (true) {
            try {
                Thread.sleep(10); // Time duration of each shift
                animationOffset = animationOffset + 2; // Increment of each frame
                repaint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips the default background clear, since paint already fills the whole background offscreen
     * before copying it to the screen.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        offscreenGraphics.setColor(Color.white);
        offscreenGraphics.fillRect(0, 0, getBounds().width, getBounds().height);

        //Calculate the position of moving image.
        if ((animationOffset < 300) && (animationOffset > 100))
            offscreenGraphics.drawImage(null, animationOffset - 50, 30, this);
        offscreenGraphics.drawImage(null, 0, 20, this);
        offscreenGraphics.drawImage(null, 210, 0, this);
        offscreenGraphics.setColor(new Color(200, 255, 255));
        // Each of the six lines hides 10 steps later and reappears 10 steps later than the one
        // before. For example, at offset 30 the first three are hidden and the last three are
        // drawn.
        if (animationOffset < 10 || animationOffset > 340)
            offscreenGraphics.drawLine(20, 50, 65, 40);
        if (animationOffset < 20 || animationOffset > 350)
            offscreenGraphics.drawLine(21, 58, 66, 48);
        if (animationOffset < 30 || animationOffset > 360)
            offscreenGraphics.drawLine(22, 66, 67, 56);
        if (animationOffset < 40 || animationOffset > 370)
            offscreenGraphics.drawLine(23, 74, 68, 64);
        if (animationOffset < 50 || animationOffset > 380)
            offscreenGraphics.drawLine(25, 83, 69, 72);
        if (animationOffset < 60 || animationOffset > 390)
            offscreenGraphics.drawLine(26, 91, 70, 79);
        if (animationOffset > 300 && animationOffset < 400) {
            offscreenGraphics.setColor(Color.green);
            offscreenGraphics.drawImage(null, 230, 30, this);
        } else if (animationOffset >= 400)
            animationOffset = 0;

        g.drawImage(offscreenImage, 0, 0, this);  // Draw the offscreen to the screen
    }
}
