/*
 * Action handler that sets the owner dialog invisible on every action event.
 */
package com.galberio.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StandardPane$6 implements ActionListener {
    private StandardPane owner;
    
    public void actionPerformed(ActionEvent e) {
        owner.setVisible(false);
    }
}
