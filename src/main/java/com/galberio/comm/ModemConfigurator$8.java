/*
 * Item listener whose handler sets a text field's text to a list's selected item on each selection
 * change.
 */
package com.galberio.comm;

import java.awt.List;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ModemConfigurator$8 implements ItemListener {
    private ModemConfigurator owner;
    
    public void itemStateChanged(ItemEvent e) {
        ((TextField) null).setText(((List) null).getSelectedItem());
    }
}
