/*
 * Shows a temperature as a red-filled thermometer shape beside a large text readout, drawn over a
 * rounded dark-to-light backdrop. The constructor places both children at fixed absolute
 * coordinates and builds the thermometer outline once. setTemperature later updates the text and
 * the gauge level together.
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

import org.netbeans.lib.awtextra.AbsoluteLayout;

public class TempSensor extends JComponent {

    private JXBigLabel temperatureLabel;
    private ShapeGauge gauge;

    /**
     * Creates new form TempSensor
     */
    public TempSensor() {
        gauge = new ShapeGauge();
        temperatureLabel = new JXBigLabel();

        setLayout(new AbsoluteLayout());

        GroupLayout gaugeLayout = new GroupLayout(gauge);
        gauge.setLayout(gaugeLayout);
        gaugeLayout.setHorizontalGroup(
                gaugeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 100, Short.MAX_VALUE));
        gaugeLayout.setVerticalGroup(
                gaugeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 100, Short.MAX_VALUE));

        // The gauge takes a 100 by 100 box at x 40. The label box at x 100 overlaps its right
        // half, and trailing alignment pushes the text to the label's right edge.
        add(gauge, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 0, 100, 100));

        temperatureLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        temperatureLabel.setText("jXBigLabel1");
        add(temperatureLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 30, 100, 40));

        // Thermometer tube
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        gp.moveTo(15, 10);
        gp.quadTo(15, 0, 10, 0);
        gp.quadTo(5, 0, 5, 10);
        gp.lineTo(5, 90);
        gp.lineTo(15, 90);
        gp.lineTo(15, 10);
        // Bulb at the bottom
        gp.moveTo(10, 80);
        // Four cubic curves trace a round bulb 20 wide from y 80 to 100, overlapping the tube's
        // bottom end. Both subpaths run the same way round, so non-zero winding fills the overlap
        // instead of cutting it out.
        gp.curveTo(3, 80, 0, 83, 0, 90);
        gp.curveTo(0, 97, 3, 100, 10, 100);
        gp.curveTo(17, 100, 20, 97, 20, 90);
        gp.curveTo(20, 83, 13, 80, 10, 80);

        gauge.setShape(gp);
        gauge.setFillDirection(ShapeGauge.Bottom.DOWN);
        gauge.setFillPaint(Color.RED);
        gauge.setOptions(false, false, true);
        gauge.setRange(75);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The gradient runs from black at the top edge to white at the bottom. Only the middle
        // band, from a quarter to three quarters of the height, is filled, with corners rounded by
        // 20.
        g2.setPaint(new GradientPaint(0, 0, Color.BLACK, 0, getHeight(), Color.WHITE));
        g2.fillRoundRect(0, getHeight() / 4, getWidth(), getHeight() / 2, 20, 20);
    }

    public final void setTemperature(float temperature) {
        temperatureLabel.setText(temperature + "\u00B0C");
        // The cast truncates toward zero: 23.9 shows as 23.9°C in the text but sets level 23, and
        // -2.7 sets -2.
        gauge.setLevel((int) temperature);
    }
}
