/*
 * Save button handler: delegates to applySettings, which copies the fields into the modem data,
 * writes modem.ser and disposes the dialog.
 */
package com.galberio.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModemConfigurator$4 implements ActionListener {
    private ModemConfigurator owner;

    ModemConfigurator$4(ModemConfigurator owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        ModemConfigurator.applySettings(owner);
    }

}
