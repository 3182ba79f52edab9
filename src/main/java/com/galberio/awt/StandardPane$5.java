/*
 * Action handler that reads the text field's contents without keeping the value, then hides the
 * owner dialog.
 */
package com.galberio.awt;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StandardPane$5 implements ActionListener {
    private StandardPane owner;
    private TextField textField;
    
    public void actionPerformed(ActionEvent e) {
        textField.getText();
        
        owner.setVisible(false);
    }
}
