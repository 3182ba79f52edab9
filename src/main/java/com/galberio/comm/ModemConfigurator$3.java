/*
 * Copies the entry chosen in the earlier-init list into the init field, so an old init string can
 * be reused and edited.
 */
package com.galberio.comm;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ModemConfigurator$3 implements ItemListener {
    private ModemConfigurator owner;

    ModemConfigurator$3(ModemConfigurator owner) {
        this.owner = owner;
    }
    
    public void itemStateChanged(ItemEvent e) {
        owner.init.setText(owner.inits.getSelectedItem());
    }
}
