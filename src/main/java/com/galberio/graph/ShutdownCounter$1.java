/*
 * Button handler for a ShutdownCounter that stops the agent's countdown thread and then hides the
 * counter window.
 */
package com.galberio.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShutdownCounter$1 implements ActionListener
{

    public void actionPerformed(ActionEvent actionevent)
    {
        // stopDeathThread runs before the window is hidden.
        counter.agent.stopDeathThread();
        counter.setVisible(false);
        return;
    }

    private ShutdownCounter counter;

    ShutdownCounter$1(ShutdownCounter shutdowncounter)
    {
        counter = shutdowncounter;
    }
}
