/*
 * Action handler that disposes the configurator dialog, releasing its native window resources.
 */
package com.galberio.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModemConfigurator$10 implements ActionListener {
    private ModemConfigurator owner;
    
    public void actionPerformed(ActionEvent e) {
        owner.dispose();
    }
}
