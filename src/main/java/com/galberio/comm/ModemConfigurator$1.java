/*
 * Reacts to changes in the modem type choice. Picking "Nokia phone" fills the init field with a
 * fixed command string and disables editing; any other type resets it to "AT" and enables editing.
 */
package com.galberio.comm;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ModemConfigurator$1 implements ItemListener {
    private ModemConfigurator owner;

    ModemConfigurator$1(ModemConfigurator owner) {
        this.owner = owner;
    }
    
    public void itemStateChanged(ItemEvent e) {
        if (e.getItem().equals("Nokia phone")) {
            owner.init.setText("AT&FX4&C1&D3S7=60S34=2");
            owner.init.setEnabled(false);
            
        } else{
            owner.init.setText("AT");
            owner.init.setEnabled(true);
        }
        
    }
}
