/*
 * Wraps a BorderLayout whose five regions start as empty zero-size panels, so a region that is
 * never set takes no space. Content can be placed only through the north and center setters,
 * because every add overload throws. Each setter swaps the region's current child for the new one.
 */
package com.galberio.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class BorderPanel extends JPanel {
    private JComponent northPanel;
    private JComponent southPanel;
    private JComponent centerPanel;
    private JComponent eastPanel;
    private JComponent westPanel;

    public BorderPanel() {
        super();
        setLayout(new BorderLayout());
        northPanel = new JPanel();
        northPanel.setPreferredSize(new Dimension(0,0));
        southPanel = new JPanel();
        southPanel.setPreferredSize(new Dimension(0,0));
        centerPanel = new JPanel();
        centerPanel.setPreferredSize(new Dimension(0,0));
        eastPanel = new JPanel();
        eastPanel.setPreferredSize(new Dimension(0,0));
        westPanel = new JPanel();
        westPanel.setPreferredSize(new Dimension(0,0));
        super.add(northPanel, BorderLayout.NORTH);
        super.add(southPanel, BorderLayout.SOUTH);
        super.add(centerPanel, BorderLayout.CENTER);
        super.add(eastPanel, BorderLayout.EAST);
        super.add(westPanel, BorderLayout.WEST);
    }
    

    @Override
    public Component add(Component comp) {
        // The setters call super.add, so these overrides block outside callers without blocking
        // the class itself.
        throw new RuntimeException("use the setter instead");
    }

    @Override
    public Component add(Component comp, int index) {
        throw new RuntimeException("use the setter instead");
    }

    @Override
    public void add(Component comp, Object constraints) {
        throw new RuntimeException("use the setter instead");
    }

    @Override
    public void add(Component comp, Object constraints, int index) {
        throw new RuntimeException("use the setter instead");
    }

    @Override
    public Component add(String name, Component comp) {
        throw new RuntimeException("use the setter instead");
    }

    public final void setNorth(JComponent comp) {
        // The old child is removed first; otherwise it would stay in the container's child list
        // even though the layout no longer places it.
        remove(northPanel);
        super.add(comp, BorderLayout.NORTH);
        northPanel = comp;
        // revalidate and repaint make the swap visible when the panel is already on screen.
        revalidate();
        repaint();
    }


    public final void setCenter(JComponent comp) {
        remove(centerPanel);
        super.add(comp, BorderLayout.CENTER);
        centerPanel = comp;
        revalidate();
        repaint();
    }

}
