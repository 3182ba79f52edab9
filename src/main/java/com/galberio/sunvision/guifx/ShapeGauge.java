/*
 * Paints a Shape as a level gauge. The shape is filled except where levelBounds covers it;
 * setLevel computes levelBounds as the empty part for the current fill direction. A white outline
 * and optional gloss or shading are drawn on top. Call setShape first, then setFillDirection,
 * which resets the level to full, then setLevel for each reading. levelBounds is computed from the
 * shape bounds at call time and not recomputed when the shape changes. Drawing uses shape
 * coordinates directly, with no scaling to the component size.
 */
package com.galberio.sunvision.guifx;

import com.jhlabs.image.LinearColormap;
import com.jhlabs.image.ShapeFilter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;

public class ShapeGauge extends JComponent {

    private boolean shadow = false;
    private boolean glossy = true;
    private boolean outlined = false;
    private boolean shaded = false;
    private boolean textured = true;

    public enum Bottom {

        DOWN, UP, RIGHT, LEFT
    };
    private Bottom fillDirection = Bottom.DOWN;
    /**
     * Levels are proportions of range; with the default 100, setLevel takes a percentage.
     */
    private int range = 100;
    private int level = 0;
    /**
     * Static, so every gauge shares it; it sets the outline stroke width used in paint.
     */
    static int strokeWidth = 2;
    private Shape shape = new Ellipse2D.Double(0, 0, range, range);
    private Paint fillPaint = Color.RED;
    /**
     * A zero-width rectangle has no area, so until setLevel runs nothing is cut from the shape.
     */
    private Rectangle levelBounds = new Rectangle(0, 0, 0, 50);
    /**
     * Mask for the gloss highlight, starting as the range-sized square.
     */
    private Area glowArea = new Area(new Rectangle(0, 0, range, range));

    public ShapeGauge() {
        shape = new Ellipse2D.Double(0, 0, range, range);

        new Thread(new Runnable() {

            public void run() {
                // repaint
                while (true) {
                    // Steps the shared width 3, 4, ..., 10, then back to 2, with a 20 ms sleep and
                    // a repaint per step.
                    strokeWidth++;
                    if (strokeWidth > 10) {
                        strokeWidth = 2;
                    }
                    try {
                        Thread.sleep(20);
                        repaint();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ShapeGauge.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
    }

    public final void setShape(Shape s) {
        shape = s;
        // Preferred size is the shape's bounding width and height, so a -1 size under
        // AbsoluteLayout fits the shape's box.
        setPreferredSize(new Dimension(shape.getBounds().width, shape.getBounds().height));
    }

    public final void setFillPaint(Paint p) {
        fillPaint = p;
    }

    /**
     * The rectangle is the empty part of the gauge. Each formula multiplies before dividing to
     * keep integer precision: with a height of 75 and value 30, 75*30/100 = 22.
     */
    public final void setLevel(int value) {
        int max = range;

        // levelBounds is the part cut away from the shape when painting
        switch (fillDirection) {
            case DOWN:
                // With a 100-high shape and value 30, the cut is the top 70 rows, so the bottom 30
                // stay filled.
                levelBounds.setBounds(0, 0, shape.getBounds().width, shape.getBounds().height - shape.getBounds().height * value / max);
                break;
            case UP:
                // The cut runs from row h*value/max downward, so the filled part grows from the
                // top; only its overlap with the shape matters.
                levelBounds.setBounds(0, shape.getBounds().height * value / max, shape.getBounds().width, shape.getBounds().height);
                break;
            case RIGHT:
                // Cuts the left columns, so the fill grows from the right edge.
                levelBounds.setBounds(0, 0, shape.getBounds().width - shape.getBounds().width * value / max, shape.getBounds().height);
                break;
            case LEFT:
                // Cuts from column w*value/max rightward, so the fill grows from the left edge.
                levelBounds.setBounds(shape.getBounds().width * value / max, 0, shape.getBounds().width, shape.getBounds().height);
                break;


        }

    }

    public final void setFillDirection(Bottom direction) {
        fillDirection = direction;
        // Recomputes levelBounds at full level for the new direction.
        setLevel(range);
    }

    /**
     * Only later setLevel calls use it; shape and glowArea keep sizes built from the old range.
     */
    public final void setRange(int r) {
        // The range is taken from the argument.
        range = r;
    }

    /**
     * Sets glossy from the first argument and fixes shaded off and textured on, so paint takes the
     * textured branch.
     */
    public final void setOptions(boolean ggl, boolean sdw, boolean nes) {
        glossy = ggl;
        shaded = false;
        outlined = false;
        textured = true;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);


        // Rebuilt on each paint because subtract changes the Area in place.
        Area a = new Area(shape);
        if (textured) {
            // Draws the shape as a mask into an image the size of its bounds. ShapeFilter then
            // shades the mask by distance from its edge, through a colormap running from
            // transparent black to the fill colour.
            BufferedImage bi = new BufferedImage(shape.getBounds().width, shape.getBounds().height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bi.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.fill(a);

            ShapeFilter shf = new ShapeFilter();
            shf.setFactor(2);

            // The casts to Color mean the textured branch needs fillPaint to be a plain Color.
            LinearColormap map = new LinearColormap(0, ((Color) fillPaint).getRGB());
            shf.setColormap(map);

            BufferedImage dbi = shf.filter(bi, null);

            ImagePainter ip = new ImagePainter(dbi);
            // Diagonal gradient from the fill colour at (40,40) to the same colour fully
            // transparent at (60,60), laid over the filtered image.
            MattePainter mp = new MattePainter(new GradientPaint(40, 40, (Color) fillPaint, 60, 60, new Color(((Color) fillPaint).getRed(), ((Color) fillPaint).getGreen(), ((Color) fillPaint).getBlue(), 0)));

            CompoundPainter cp = new CompoundPainter(ip, mp);
            // Clipping to the shape minus levelBounds keeps both painters inside the filled part.
            a.subtract(new Area(levelBounds));
            g2.setClip(a);
            cp.paint(g2, null, shape.getBounds().width, shape.getBounds().height);
            // Clearing the clip lets the outline and gloss cover the whole shape, including the
            // empty part.
            g2.setClip(null);

        } else {
            // plain fill
            g2.setPaint(fillPaint);
            a.subtract(new Area(levelBounds));
            g2.fill(a);

        }

        //outline


        g2.setColor(Color.WHITE);
        // The stroke is centred on the edge, so half of it falls outside the shape.
        g2.setStroke(new BasicStroke(strokeWidth));
        g2.draw(new Area(shape));


        //glossy
        if (glossy) {
            g2.setPaint(new GradientPaint(0, 0,
                    Color.WHITE, 0, shape.getBounds().height, new Color(255, 255, 255, 0)));
            Area b = new Area(shape);
            // Scaling the shape by 1.3 from the origin pushes it down and right. Removing that
            // copy from the mask and intersecting with the shape leaves the upper-left sliver the
            // copy does not cover. That sliver is shrunk to 90% and shifted 5% inward.
            glowArea.subtract(b.createTransformedArea(AffineTransform.getScaleInstance(1.3, 1.3)));
            b.intersect(glowArea);
            g2.fill(b.createTransformedArea(AffineTransform.getScaleInstance(0.9, 0.9)).
                    createTransformedArea(AffineTransform.getTranslateInstance(shape.getBounds().width * 0.05, shape.getBounds().height * 0.05)));
        }

        //top-down shading
        if (shaded) {
            g2.setPaint(new GradientPaint(0, 0,
                    new Color(0, 0, 0, 0), 0, shape.getBounds().height / 2, Color.BLACK));
            Area b = new Area(shape);

            // Rebuilds glowArea from the shape bounds. The enlarged copy is also shifted up and
            // left by 30%, so the remaining sliver lies at the lower right. After the same shrink
            // and shift, levelBounds is removed so the shade falls only on the filled part.
            glowArea = new Area(new Rectangle(0, 0, (int) shape.getBounds().getWidth(), (int) shape.getBounds().getHeight()));
            glowArea.subtract(b.createTransformedArea(AffineTransform.getScaleInstance(1.3, 1.3)).
                    createTransformedArea(AffineTransform.getTranslateInstance(shape.getBounds().width * -0.3, shape.getBounds().height * -0.3)));
            b.intersect(glowArea);

            b.transform(AffineTransform.getScaleInstance(0.9, 0.9));
            b.transform(AffineTransform.getTranslateInstance(shape.getBounds().width * 0.05, shape.getBounds().height * 0.05));

            b.subtract(new Area(levelBounds));

            g2.fill(b);
        }


    }
}
