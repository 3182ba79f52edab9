/*
 * Cancel button handler: disposes the dialog directly, so edits in its fields are never copied
 * into the modem data or written.
 */
package com.galberio.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModemConfigurator$5 implements ActionListener {
    private ModemConfigurator owner;

    ModemConfigurator$5(ModemConfigurator owner) {
        this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent e) {
        owner.dispose();
    }
}
