/*
 * Window-closing handler that responds by hiding the owner dialog instead of disposing it.
 */
package com.galberio.awt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StandardPane$7 extends WindowAdapter {
    private StandardPane owner;
    
    @Override
    public void windowClosing(WindowEvent e) {
        owner.setVisible(false);
    }
}
