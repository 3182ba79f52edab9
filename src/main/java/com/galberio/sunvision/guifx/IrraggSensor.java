/*
 * Shows irradiance in the same layout as the humidity readout: a yellow star-shaped ShapeGauge and
 * a wider right-aligned label with a W/m² unit, over the same gradient band. setIrradiance puts
 * the raw value in the label and divides it by 12 before passing it to the gauge. The gauge reads
 * levels against a range of 100, so it shows full at 1200 W/m².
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

public class IrraggSensor extends JComponent {

    private JXBigLabel label;

    private ShapeGauge gauge;

    public IrraggSensor() {
        gauge = new ShapeGauge();
        label = new JXBigLabel();

        setLayout(new AbsoluteLayout());

        GroupLayout gaugeLayout = new GroupLayout(gauge);
        gauge.setLayout(gaugeLayout);
        gaugeLayout.setHorizontalGroup(
                gaugeLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 100, Short.MAX_VALUE));
        gaugeLayout.setVerticalGroup(
                gaugeLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 100, Short.MAX_VALUE));

        add(gauge, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, -1));

        label.setHorizontalAlignment(SwingConstants.TRAILING);
        label.setText("jXBigLabel1");
        // The label box is 150 wide, 30 more than the humidity label, to fit the longer unit text.
        add(label, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 30, 150, 40));

        GeneralPath path;
        // Eight-pointed star in a 100 by 100 box, with tips at (50,0), (15,15), (0,50), (15,85),
        // (50,100), (85,85), (100,50) and (85,15). Each pair of tips is joined through two inner
        // vertices. The last edge back to (50,0) is not in the path, but filling closes the
        // outline.
        path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        path.moveTo(50, 0);
        path.lineTo(40, 20);
        path.lineTo(35, 25);
        path.lineTo(15, 15);
        path.lineTo(25, 35);
        path.lineTo(20, 40);
        path.lineTo(0, 50);
        path.lineTo(20, 60);
        path.lineTo(25, 65);
        path.lineTo(15, 85);
        path.lineTo(35, 75);
        path.lineTo(40, 80);
        path.lineTo(50, 100);
        path.lineTo(60, 80);
        path.lineTo(65, 75);
        path.lineTo(85, 85);
        path.lineTo(75, 65);
        path.lineTo(80, 60);
        path.lineTo(100, 50);
        path.lineTo(80, 40);
        path.lineTo(75, 35);
        path.lineTo(85, 15);
        path.lineTo(65, 25);
        path.lineTo(60, 20);

        gauge.setShape(path);
        gauge.setFillDirection(ShapeGauge.Bottom.DOWN);
        gauge.setFillPaint(Color.YELLOW);
        // Unlike the humidity gauge, the gloss highlight is turned off here.
        gauge.setOptions(false, false, true);

    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(new GradientPaint(0, 0, Color.BLACK, 0, getHeight(), Color.WHITE));
        g2.fillRoundRect(0, getHeight() / 4, getWidth(), getHeight() / 2, 20, 20);
    }

    public final void setIrradiance(int level) {
        label.setText(level + "W/m\u00b2");
        // Integer division: 600 W/m² gives level 50, and any value below 12 gives 0.
        gauge.setLevel(level/12);
    }

}
