/*
 * Window that shows a countdown in a progress bar, holding the agent its cancel handler stops.
 */
package com.galberio.graph;

import Venus.UPSAgent;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

public class ShutdownCounter extends JFrame
{

    public final void setSecondsLeft(int i)
    {
        // Call setTotalSeconds first, since the bar clamps the value to its range; 12 shows as "12
        // s".
        progressBar.setValue(i);
        progressBar.setString((new StringBuilder()).append(i).append(" s").toString());
    }

    public final void setTotalSeconds(int i)
    {
        progressBar.setMaximum(i);
    }

    UPSAgent agent;
    private JProgressBar progressBar = new JProgressBar();


}
