/*
 * Shows humidity as a blue drop-shaped ShapeGauge with a right-aligned JXBigLabel beside it, both
 * placed by absolute coordinates over a gradient band. After construction, setHumidity is the only
 * entry point. It writes the percentage text and passes the same number straight to the gauge as
 * its level, so the value is read on the gauge's default 0 to 100 scale.
 */
package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class HumiditySensor extends JComponent {

    private JXBigLabel label;

    private ShapeGauge gauge;

    public HumiditySensor() {
        gauge = new ShapeGauge();
        label = new JXBigLabel();

        setLayout(new AbsoluteLayout());

        // The GroupLayout only gives the empty gauge a 100 by 100 preferred size; setShape below
        // replaces it with the path's bounds.
        GroupLayout gaugeLayout = new GroupLayout(gauge);
        gauge.setLayout(gaugeLayout);
        gaugeLayout.setHorizontalGroup(
                gaugeLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 100, Short.MAX_VALUE));
        gaugeLayout.setVerticalGroup(
                gaugeLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 100, Short.MAX_VALUE));

        // Sizes of -1 make AbsoluteLayout use the gauge's preferred size.
        add(gauge, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, -1));

        label.setHorizontalAlignment(SwingConstants.TRAILING);
        label.setText("jXBigLabel1");
        add(label, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 30, 120, 40));

        GeneralPath path;
        // Drop outline inside a 100 by 100 box: a point at the top, straight sides down to y 50,
        // then two cubic curves closing the rounded bottom.
        path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        path.moveTo(50, 0);
        path.lineTo(10, 50);
        path.curveTo(0, 75, 25, 100, 50, 100);
        path.curveTo(75, 100, 100, 75, 90, 50);
        path.lineTo(50, 0);


        gauge.setShape(path);
        // The direction is set before any level because setFillDirection resets the level to full.
        gauge.setFillDirection(ShapeGauge.Bottom.DOWN);
        gauge.setFillPaint(Color.BLUE);
        gauge.setOptions(true, false, true);

    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // The band covers the middle half of the component height, black at the top fading to
        // white at the bottom.
        g2.setPaint(new GradientPaint(0, 0, Color.BLACK, 0, getHeight(), Color.WHITE));
        g2.fillRoundRect(0, getHeight() / 4, getWidth(), getHeight() / 2, 20, 20);
    }

    public final void setHumidity(int level) {
        // No clamping here: 150 shows "150%" and the gauge receives 150.
        label.setText(level+ "%");
        gauge.setLevel(level);
    }

}
