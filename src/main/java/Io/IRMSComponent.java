/*
 * Keeps the readings of one unit's eight outlets and paints them as equal-width slots, colored by
 * state and outlined by selection or overload. Outside code fills the outlets through setChannel
 * and the public fields, then calls refresh to mark the connection and repaint. applyConfig and
 * applyThreshold copy the static per-outlet ampere arrays into the outlet limits and the shared
 * rated currents. A press maps its x position to an outlet and reports it to the enclosing pane,
 * or to the IRMSTools window when there is no pane.
 */
package Io;

import Venus.manager.IRMSStandardPane;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Draws one power-distribution unit with its eight outlets. Outlet state 0 is off, 1 on line A,
 * 2 on line B. A click selects an outlet for the pane (or the IRMSTools window) holding it.
 */
public class IRMSComponent extends JComponent
{
    /**
     * Plain holder of one outlet's readings and limits, filled in from outside.
     */
    public static class Outlet
    {
        public int state;
        public float current;
        public String name = "";
        public int limit;
        public float load;
        public float loadLimit;
    }

    /** Rated current of each outlet in A; the load percentage is taken against it. */
    public static int[] ratedCurrents = { 16, 16, 16, 16, 16, 16, 16, 16 };
    /** Outlet currents read from ConfigIRMS.xml by the manager, and by IRMSTools. */
    public static int[] outletConfig;
    /**
     * Per-outlet thresholds in amperes, applied by applyThreshold; while it is null that call
     * changes nothing.
     */
    public static int[] ampereThresholds;
    public static Image configModel;

    public Outlet[] outlets = new Outlet[8];
    /**
     * Same array as outlets, not a copy, so a change through either name shows through the other.
     */
    public Outlet[] sockets = outlets;
    public int unit;
    public String name = "";
    public int selectedOutlet;
    public boolean selected;
    public int status;
    public String statusText = "";
    public String infoText = "";
    public int identityCode;
    public int identityVersion;
    public boolean updated;
    public boolean connected;
    public int tamperChannel;
    public int voltageA, voltageB;
    public double frequencyA, frequencyB;
    public boolean blackoutA, blackoutB;
    public int phaseShift;
    public int currentThreshold, holeThreshold;
    private String caption;
    private boolean snmpEnabled;

    public IRMSComponent(int unit)
    {
        this.unit = unit;
        for (int i = 0; i < outlets.length; i++)
            outlets[i] = new Outlet();
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                // Integer slot width: for example, with a width of 400, x = 130 gives 1040 / 400 =
                // outlet index 2. Math.max keeps a zero width from dividing by zero.
                int outlet = e.getX() * outlets.length / Math.max(1, getWidth());
                if (outlet < 0 || outlet >= outlets.length)
                    return;
                selectedOutlet = outlet;
                // When both ancestors exist, the pane wins and IRMSTools is not told.
                IRMSStandardPane pane = (IRMSStandardPane) SwingUtilities.getAncestorOfClass(IRMSStandardPane.class, IRMSComponent.this);
                IRMSTools tools = (IRMSTools) SwingUtilities.getAncestorOfClass(IRMSTools.class, IRMSComponent.this);
                if (pane != null)
                    pane.updateSelection(outlet);
                else if (tools != null)
                    tools.selectSocket(IRMSComponent.this.unit, outlet);
                repaint();
            }
        });
    }

    /** True while an outlet is over its limit or a tamper alarm is raised. */
    public boolean hasAlarm()
    {
        if (tamperChannel != 0)
            return true;
        for (Outlet o : outlets)
            if (o.load > o.loadLimit)
                return true;
        return false;
    }

    public void applyConfig()
    {
        apply(outletConfig);
    }

    public void applyThreshold()
    {
        apply(ampereThresholds);
    }

    private void apply(int[] amperes)
    {
        // A null array, or one shorter than eight, leaves the remaining outlets as they were.
        for (int i = 0; amperes != null && i < outlets.length && i < amperes.length; i++)
        {
            // ratedCurrents is static, so a positive value here changes it for every
            // IRMSComponent. A zero or negative value keeps the old rating but still becomes the
            // outlet's load limit.
            if (amperes[i] > 0)
                ratedCurrents[i] = amperes[i];
            outlets[i].loadLimit = amperes[i];
        }
        repaint();
    }

    public void setCaption(String caption)
    {
        this.caption = caption;
        repaint();
    }

    public void setSnmpEnabled(boolean enabled)
    {
        snmpEnabled = enabled;
    }

    public void setChannel(int channel, int state, float amperes)
    {
        // channel must be 0 to 7. Nothing is repainted here, so a refresh call is needed to show
        // the new values.
        outlets[channel].state = state;
        outlets[channel].current = amperes;
    }

    public void refresh(boolean connected)
    {
        this.connected = connected;
        repaint();
    }

    public void showOffline()
    {
        refresh(false);
    }

    /** Bit i set when outlet i is off. */
    public byte getOffMask()
    {
        return mask(0);
    }

    /** Bit i set when outlet i is on line B. */
    public byte getSourceBMask()
    {
        return mask(2);
    }

    private byte mask(int state)
    {
        int mask = 0;
        for (int i = 0; i < outlets.length; i++)
            if (outlets[i].state == state)
                mask |= 1 << i;
        // Outlet 8 sets bit 7, so the byte goes negative. For example, outlets 1 and 4 off gives
        // 0b1001 = 9.
        return (byte) mask;
    }

    protected void paintComponent(Graphics g)
    {
        // Integer division leaves any remainder of the width as unused space on the right.
        int w = getWidth() / outlets.length, h = getHeight();
        g.setColor(Color.darkGray);
        g.fillRect(0, 0, getWidth(), h);
        for (int i = 0; i < outlets.length; i++)
        {
            Outlet o = outlets[i];
            g.setColor(o.state == 1 ? Color.green.darker() : o.state == 2 ? Color.blue : Color.gray);
            g.fillRoundRect(i * w + 4, 16, w - 8, h - 36, 8, 8);
            // A selected outlet gets a yellow outline even when overloaded; red shows only on
            // unselected outlets whose load exceeds the limit.
            g.setColor(i == selectedOutlet ? Color.yellow : o.load > o.loadLimit ? Color.red : Color.black);
            g.drawRoundRect(i * w + 4, 16, w - 8, h - 36, 8, 8);
            g.setColor(Color.white);
            g.drawString((i + 1) + " " + o.name, i * w + 8, 30);
            g.drawString(o.current + " A", i * w + 8, h - 6);
        }
        g.setColor(Color.white);
        if (caption != null)
            g.drawString(caption + (snmpEnabled ? "" : " (SNMP off)"), 4, 12);
    }
}
