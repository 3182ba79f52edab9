/*
 * Builds a fixed-position panel for a test e-mail. It holds a localized label, a text field preset
 * to an SMTP host name, a send button and a recipient combo, and reads its addresses from the
 * shared Batch. initComponents creates the widgets once. refreshRecipients must then be called to
 * fill the combo and give it its bounds, because under the null layout the combo stays zero-sized
 * until then.
 */
package com.galberio.graph;

import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class Message extends javax.swing.JPanel {
    
    /**
     * Read when the button is clicked or the list is refreshed, not copied, so a later change to
     * this Batch is seen by both the button and refreshRecipients.
     */
    public Batch batch;
    /** Creates new form Message */
    public Message(Batch batch) {
        
        this.batch = batch;
        initComponents();
    }
    private JComboBox recipientCombo;
    private void initComponents()
    {
        testEmailLabel = new JLabel();
        smtpHostField = new JTextField();
        sendButton = new JButton();

        // With a null layout every component needs an explicit setBounds call, or it has no size
        // on screen.
        setLayout(null);

        testEmailLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        testEmailLabel.setName("label1");
        testEmailLabel.setBackground(new java.awt.Color(204, 204, 204));
        testEmailLabel.setForeground(java.awt.Color.black);
        testEmailLabel.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("testemail"));
        this.add(testEmailLabel);
        testEmailLabel.setBounds(10, 10, 160, 20);

        smtpHostField.setBackground(java.awt.Color.white);
        smtpHostField.setFont(new java.awt.Font("Dialog", 0, 11));
        smtpHostField.setForeground(java.awt.Color.black);
        smtpHostField.setText("smtp.libero.it");
        this.add(smtpHostField);
        smtpHostField.setBounds(190, 10, 140, 20);

        sendButton.setFont(new java.awt.Font("Dialog", 0, 11));
        sendButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("sendemail"));
        sendButton.setName("button1");
        sendButton.setBackground(new java.awt.Color(212, 208, 200));
        sendButton.setForeground(java.awt.Color.black);
        sendButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // Reads the first command's address at click time and only writes it to standard
                // output.
                System.out.println("Sending a test email to: "+batch.commands[0].address);
            }
        });
        this.add(sendButton);
        sendButton.setBounds(200, 100, 100, 25);
        
        recipientCombo = new javax.swing.JComboBox();
        this.add(recipientCombo);
    }
    
    /**
     * Clears the combo and refills it from the first ten commands, so calling it again does not
     * duplicate items. batch.commands must hold at least ten non-null entries, or the loop throws.
     */
    public final void refreshRecipients() {

            recipientCombo.removeAllItems();
            for(int row=0;row<10;row++)
                recipientCombo.addItem(this.batch.commands[row].address);
           recipientCombo.setBounds(30, 100, 140, 25);
    }
        // Variables declaration
        private javax.swing.JLabel testEmailLabel;
        private javax.swing.JTextField smtpHostField;
        private javax.swing.JButton sendButton;
        // End of variables declaration
        
}
