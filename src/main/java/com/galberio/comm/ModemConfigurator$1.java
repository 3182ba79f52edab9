package com.galberio.comm;

import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ModemConfigurator$1 implements ItemListener {
    private ModemConfigurator owner;
    
    public void itemStateChanged(ItemEvent e) {
        // The Nokia choice fixes a preset init string and locks the field; any other choice resets
        // it to "AT" and makes it editable.
        if (e.getItem().equals("Nokia phone")) {
            ((TextField) null).setText("AT&FX4&C1&D3S7=60S34=2");
            ((TextField) null).setEnabled(false);
            
        } else{
            ((TextField) null).setText("AT");
            ((TextField) null).setEnabled(true);
        }
        
    }
}
