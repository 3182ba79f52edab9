/*
 * Edits the email alarm settings in a preferences panel: one recipient list per alarm level, plus
 * the sender, server, authentication mode and credentials. The alarm-level combo picks which
 * recipient vector the list shows, and each button handler edits that vector and then refreshes
 * the list. apply copies the values into the shared ActionHandler and writes them with XMLEncoder
 * to ConfigEmail.xml. load and the static loadConfig read them back in the same six-object order,
 * into the panel and handler or into the handler alone, and cancel restores the handler from the
 * file.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.email.EmailMessager;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The email settings panel.
 */
public class PrefEmail extends JPrefPanel {
    
    /**
     * Returns a fixed, untranslated label for this panel.
     */
    @Override
    public String getName() {
        return "Email";
    }
    
    /**
     * Six recipient vectors, indexed by the alarm-level combo's selected index; load replaces the
     * whole array with the decoded one.
     */
    private Vector<String>[] recipients = (Vector<String>[])new Vector[6];
    
    /**
     * Shared settings object: apply and load write the same six fields into it that loadConfig
     * does.
     */
    private ActionHandler handler;
    
    private JList recipientList = new JList();
    private JComboBox alarmLevelCombo;
    private JComboBox authCombo;
    private JTextField usernameField = new JTextField();
    private JPasswordField passwordField = new JPasswordField();
    
    private JTextField serverField = new JTextField();
    private JTextField senderField = new JTextField();
    
    PrefEmail(ActionHandler handler) {
        
        this.handler = handler;
        
        // Fills every slot so the listeners never meet a null vector before load runs.
        for (int i = 0; i < recipients.length; i++)
            recipients[i] = new Vector<String>();
        
        alarmLevelCombo = new JComboBox(ActionHandler.alarmLabels);
        
        alarmLevelCombo.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // The listeners read the recipients field when the event fires, so they see the
                // array load put in place, not the one built here.
                recipientList.setListData(recipients[alarmLevelCombo.getSelectedIndex()]);
            }
        });
        
        JScrollPane scrollPane;
        
        scrollPane = new JScrollPane();
        scrollPane.setViewportView(recipientList);        
        
        authCombo = new JComboBox(new String[]{"SMTP","SMTP-AUTH","Extended MAPI"});
        
        JButton addButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("add"));
        
        addButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                
                String email;
                // showInputDialog returns null when the dialog is cancelled, so nothing is added,
                // but the list is still refreshed.
                if ((email = javax.swing.JOptionPane.showInputDialog(PrefEmail.this, ResourceBundle.getBundle("i18n/ups").getString("insertemail"), "PowerNETGuard",
                        javax.swing.JOptionPane.QUESTION_MESSAGE)) != null)
                    recipients[alarmLevelCombo.getSelectedIndex()].addElement(email);
                recipientList.setListData(recipients[alarmLevelCombo.getSelectedIndex()]);
            }
        });
        
        
        JButton removeButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("remove"));
        
        removeButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                
                String email;
                // removeElement drops the first entry equal to the selected text; with a duplicate
                // address that may be an earlier row than the one selected.
                if ((email = (String) recipientList.getSelectedValue()) != null)
                    recipients[alarmLevelCombo.getSelectedIndex()].removeElement(email);
                recipientList.setListData(recipients[alarmLevelCombo.getSelectedIndex()]);
            }
        });
        
        JButton addAllButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("addall"));
        
        addAllButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                
                String email;
                // Appends the same address to all six level vectors without checking for
                // duplicates.
                if ((email = javax.swing.JOptionPane.showInputDialog(PrefEmail.this, ResourceBundle.getBundle("i18n/ups").getString("insertemail"), "PowerNETGuard",
                        javax.swing.JOptionPane.QUESTION_MESSAGE)) != null)
                    for (int i = 0; i < recipients.length; i++)
                        recipients[i].addElement(email);
                recipientList.setListData(recipients[alarmLevelCombo.getSelectedIndex()]);
                
            }
        });
        
        JButton editButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("edit"));
        
        editButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                
                int index;
                // -1 means no row is selected, and then the dialog is not shown.
                if ((index = recipientList.getSelectedIndex()) != -1) {
                    
                    String email;
                    // The dialog opens with the current entry as its initial value, and on OK the
                    // entry at the same index is replaced in place.
                    if ((email = (String) javax.swing.JOptionPane.showInputDialog(PrefEmail.this, ResourceBundle.getBundle("i18n/ups").getString("insertemail"), "PowerNETGuard",
                            javax.swing.JOptionPane.QUESTION_MESSAGE, null, null, recipients[alarmLevelCombo.getSelectedIndex()].get(recipientList.getSelectedIndex()))) != null)
                        recipients[alarmLevelCombo.getSelectedIndex()].set(recipientList.getSelectedIndex(), email);
                    recipientList.setListData(recipients[alarmLevelCombo.getSelectedIndex()]);
                }
            }
        });
        
        
        JButton testButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("test1"));
        
        testButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // Sends one test message to each address in the list as shown, so only the
                // selected alarm level is tested, one blocking call per address on the event
                // thread.
                for (int i =0; i<recipientList.getModel().getSize(); i++){
                    // Mode index follows the authCombo order: 2 uses MAPI with just the sender, 1
                    // adds the server and username/password, and any other index sends plain SMTP
                    // through the server.
                    if(authCombo.getSelectedIndex()==2){
                        EmailMessager.sendMailMapi(
                                senderField.getText(),
                                (String) recipientList.getModel().getElementAt(i),
                                "Test",
                                "Test message");
                    } else if(authCombo.getSelectedIndex()==1){
                        EmailMessager.sendMailAuth(
                                serverField.getText(),
                                senderField.getText(),
                                (String) recipientList.getModel().getElementAt(i),
                                "Test",
                                "Test message",
                                usernameField.getText(),
                                passwordField.getText());
                    } else {
                        EmailMessager.sendMail(
                                serverField.getText(),
                                senderField.getText(),
                                (String) recipientList.getModel().getElementAt(i),
                                "Test",
                                "Test message");
                    }
                }

            }
        });
        
        
        // Six columns; components appended with span 3 take the column after their label plus the
        // two that follow.
        FormLayout layout = new FormLayout("200,10,90,10,90,100");
        
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        
        
        builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"), alarmLevelCombo, 3);
        builder.appendSeparator(ResourceBundle.getBundle("i18n/ups").getString("email"));
        builder.append(scrollPane, 5);
        builder.nextLine();
        // The empty label fills the label column so the button pair lines up under the fields.
        builder.append("");
        builder.append(addButton, removeButton);
        builder.nextLine();
        builder.append("");
        builder.append(addAllButton, editButton);
        builder.append(ResourceBundle.getBundle("i18n/ups").getString("smtpsender"), senderField, 3);
        builder.append(ResourceBundle.getBundle("i18n/ups").getString("smtpserver"), serverField, 3);
        builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("authentication"), authCombo,3);
        builder.nextLine();
        builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("username"), usernameField,3);
        builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("password"), passwordField,3);
        builder.append("");
        builder.append("");
        builder.append(testButton);

        add(builder.getPanel());
    }
    
    @Override
    public final void apply() {
        
        // The handler gets the panel's own array, not a copy, so later edits in the panel change
        // the handler's lists before apply is pressed again.
        handler.emailRecipients = recipients;
        handler.smtpHost = this.serverField.getText();
        handler.fromAddress = this.senderField.getText();
        handler.notificationMode = this.authCombo.getSelectedIndex();
        handler.mailUser = this.usernameField.getText();
        handler.mailPassword = this.passwordField.getText();
        
        try {
            // The write order here (recipients, server, sender, mode, user, password) must match
            // the readObject order in loadConfig and load, which cast each object by position.
            XMLEncoder encoder = new XMLEncoder(
                    new BufferedOutputStream(
                    new FileOutputStream("ConfigEmail.xml")));
            
            // Recipient lists, one per alarm level
            encoder.writeObject(this.recipients);
            
            // Server, sender, authentication mode and credentials
            encoder.writeObject(this.serverField.getText());
            encoder.writeObject(this.senderField.getText());
            // The index is autoboxed to Integer, which load unboxes back.
            encoder.writeObject(this.authCombo.getSelectedIndex());
            encoder.writeObject(this.usernameField.getText());
            encoder.writeObject(this.passwordField.getText());
            
            encoder.close();
            // the file holds the mail password: only its owner may read it
            new File("ConfigEmail.xml").setReadable(false, false);
            new File("ConfigEmail.xml").setReadable(true, true);
            
        } catch (FileNotFoundException fileNotFound) {
            // Only a failure to open the file lands here, and the handler fields set above stay in
            // place.
            fileNotFound.printStackTrace();
        }
    }
    
    @Override
    public final void cancel() {
        // load handed the handler the arrays this panel edits: give it back the saved ones
        loadConfig(handler);
    }
    
    /**
     * Static so the handler can be filled from the file without building a panel.
     */
    public static void loadConfig(ActionHandler handler) {
        try {
            // Read the settings back in the order they were written
            
            XMLDecoder decoder =
                    new XMLDecoder(new BufferedInputStream(
                    new FileInputStream("ConfigEmail.xml")));
            
            // XMLDecoder returns fresh objects, so the handler stops sharing the panel's vectors.
            handler.emailRecipients = (Vector<String>[]) decoder.readObject();
            handler.smtpHost = (String) decoder.readObject();
            handler.fromAddress = (String) decoder.readObject();
            // Unboxing a null here throws, and like a missing file, a short file or a bad cast, it
            // is caught below; fields assigned before the failure keep their new values.
            handler.notificationMode = (Integer) decoder.readObject();
            handler.mailUser = (String) decoder.readObject();
            handler.mailPassword = (String) decoder.readObject();
            decoder.close();
            
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    @Override
    public final void load() {
        
        try {
            // Read the settings back in the order they were written
            
            XMLDecoder decoder =
                    new XMLDecoder(new BufferedInputStream(
                    new FileInputStream("ConfigEmail.xml")));
            
            recipients = (Vector<String>[]) decoder.readObject();
            // Shows the first level's list whatever the combo currently selects.
            recipientList.setListData(recipients[0]);
            
            this.serverField.setText((String) decoder.readObject());
            this.senderField.setText((String) decoder.readObject());
            // An index outside the three modes makes setSelectedIndex throw, so the username,
            // password and handler fields are then left as they were.
            this.authCombo.setSelectedIndex((Integer) decoder.readObject());
            this.usernameField.setText((String) decoder.readObject());
            this.passwordField.setText((String) decoder.readObject());
            
            // As in apply, the handler shares the recipients array that was just decoded.
            handler.emailRecipients = recipients;
            handler.smtpHost = this.serverField.getText();
            handler.fromAddress = this.senderField.getText();
            handler.notificationMode = this.authCombo.getSelectedIndex();
            handler.mailUser = this.usernameField.getText();
            handler.mailPassword = this.passwordField.getText();
            decoder.close();
            
        } catch (Exception exception) {
            // Any failure, including a missing ConfigEmail.xml on first run, is only printed, and
            // the panel keeps its empty or previous values.
            exception.printStackTrace();
        }
    }
}
