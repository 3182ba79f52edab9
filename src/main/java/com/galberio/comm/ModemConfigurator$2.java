/*
 * Forwards a window-closing request to ModemConfigurator.closeWindow, which hides the dialog given
 * here and then disposes it.
 */
package com.galberio.comm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ModemConfigurator$2 extends WindowAdapter {
    private ModemConfigurator owner;

    ModemConfigurator$2(ModemConfigurator owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        ModemConfigurator.closeWindow(owner, e);
    }
}
