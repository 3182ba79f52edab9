/*
 * Window listener that hides its owning dialog, without disposing it, when the user asks to close
 * the window.
 */
package com.galberio.awt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StandardPane$1 extends WindowAdapter {
    private StandardPane owner;

    StandardPane$1(StandardPane owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        owner.setVisible(false);
    }
}
