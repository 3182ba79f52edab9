/*
 * Implements the RielloServer callbacks for a frame by choosing icons for three labels: input
 * power, output and status. setPowerOn and setBypass pick an on or off icon from their flag, while
 * open and close read online and alarmActive from the VirtualUps given to the constructor at the
 * time of each call.
 */
package com.galberio.graph;

import com.galberio.VirtualUps;
import com.galberio.server.RielloServer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class AgentWindow extends JFrame implements RielloServer {

    private final VirtualUps ups;

    public AgentWindow(VirtualUps ups) {
        this.ups = ups;
    }

    public final void setPowerOn(boolean flag) {
        inputLabel.setIcon(flag ? inputOnIcon : inputOffIcon);
    }//set power on

    public final void setBypass(boolean flag) {
        outputLabel.setIcon(flag ? outputOnIcon : outputOffIcon);
    }//set bypass

    /**
     * Online without an alarm shows the battery icon, online with an alarm shows the alarm icon,
     * and offline shows the normal icon.
     */
    public final void open() {
        if (ups.online && !ups.alarmActive) {
            statusLabel.setIcon(batteryIcon);
        } else if (ups.online && ups.alarmActive) {
            statusLabel.setIcon(alarmIcon);
        } else {
            statusLabel.setIcon(normalIcon);
        }//else
    }//open

    /**
     * Chooses the online or offline icon from the current online flag alone.
     */
    public final void close() {
        if (ups.online) {
            statusLabel.setIcon(onlineIcon);
        } else {
            statusLabel.setIcon(offlineIcon);
        }//else
    }//close

    public final void setAlarm(boolean flag) {
    }//set alarm

    public final void setCharging(boolean flag) {
    }
    private static ImageIcon onlineIcon = null;
    private static ImageIcon batteryIcon = null;
    private static ImageIcon alarmIcon = null;
    private static ImageIcon offlineIcon = null;
    private static ImageIcon normalIcon = null;
    private static ImageIcon outputOnIcon = null;
    private static ImageIcon outputOffIcon = null;
    private static ImageIcon inputOnIcon = null;
    private static ImageIcon inputOffIcon = null;
    private JLabel statusLabel = new JLabel();
    private JLabel outputLabel = new JLabel();
    private JLabel inputLabel = new JLabel();
}
