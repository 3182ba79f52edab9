/*
 * Edits SMS alerts: a phone-number list for each alarm level, plus the GSM port, service centre,
 * init string and send string, which are handed to an ActionHandler. alarmLevelCombo chooses which
 * Vector in phoneLists numberList shows, and the add and remove buttons edit that Vector in place.
 * apply copies everything to the handler and writes it to ConfigSMS.xml with XMLEncoder. load and
 * loadConfig read the same five objects back in the same order, so the write order must not
 * change. The test button sends a fixed message to every number currently listed.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.OsType;
import com.galberio.util.SmsMessager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * User preference module: SMS
 */
public class PrefSMS extends JPrefPanel {

    public String getName() {
        return "SMS";
    }

    private ActionHandler handler;
    /**
     * One Vector of number strings per alarm level, indexed by alarmLevelCombo.getSelectedIndex(),
     * so index i belongs to ActionHandler.alarmLabels[i].
     */
    private Vector[] phoneLists = new Vector[6];
    private JList numberList = new JList();
    private JTextField initStringField = new JTextField();
    private JTextField smsCenterField = new JTextField();
    private JTextField sendStringField = new JTextField();
    private JComboBox gmsPortCombo = new JComboBox();
    private JComboBox alarmLevelCombo = new JComboBox(ActionHandler.alarmLabels);

    PrefSMS(ActionHandler handler) {

        this.handler = handler;

        // Initialize lists
        for (int i = 0; i < phoneLists.length; i++) {
            // Each slot starts as an empty Vector, so lookups made before any load find an empty
            // list instead of null.
            phoneLists[i] = new Vector();
        }

        // Show the numbers of the selected alarm level
        alarmLevelCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                numberList.setListData(
                        phoneLists[alarmLevelCombo.getSelectedIndex()]);
            }
        });

        JScrollPane listScrollPane = new JScrollPane();
        listScrollPane.setViewportView(numberList);

        JButton insertButton =
                new JButton(ResourceBundle.getBundle("i18n/ups").getString("add"));
        insertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                String result;
                // A cancelled dialog returns null and adds nothing. An empty string or a number
                // already in the list is added as typed, because Vector accepts duplicates.
                if ((result = JOptionPane.showInputDialog(PrefSMS.this,
                        ResourceBundle
                                .getBundle("i18n/ups")
                                .getString("insertsms"),
                        "PowerNETGuard", JOptionPane.QUESTION_MESSAGE)) != null) {

                    phoneLists[alarmLevelCombo.getSelectedIndex()].addElement(result);
                }

                // The list is redrawn on cancel too, which is harmless because it shows the same
                // Vector.
                numberList.setListData(
                        phoneLists[alarmLevelCombo.getSelectedIndex()]);
            }
        });

        JButton removeButton = new JButton(
                ResourceBundle.getBundle("i18n/ups").getString("remove"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                String result;

                if ((result = (String) numberList.getSelectedValue()) != null) {

                    // Vector.removeElement drops only the first equal entry, so with two identical
                    // numbers one click removes one of them.
                    phoneLists[alarmLevelCombo.getSelectedIndex()].removeElement(result);
                }

                numberList.setListData(phoneLists[alarmLevelCombo.getSelectedIndex()]);
            }
        });

        // Test button
        JButton testButton = new JButton(
                ResourceBundle.getBundle("i18n/ups").getString("test1"));
        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Sends one message per number in the list, meaning the numbers of the alarm level
                // now chosen in the combo. It uses the current, possibly unapplied, field values
                // rather than the handler's.
                for (int i = 0; i < numberList.getModel().getSize(); i++) {

                    SmsMessager.send(
                            (String) gmsPortCombo.getSelectedItem(),
                            smsCenterField.getText(),
                            initStringField.getText(),
                            sendStringField.getText(),
                            (String) numberList.getModel().getElementAt(i),
                            "Test message from PowerNETGuard");

                }

            }
        });

        // The combo starts with the port names OsType reports for this system.
        String[] portList = OsType.getPortNames();
        // Editable, so a saved port that is not listed now is shown and kept
        gmsPortCombo.setEditable(true);

        for (int i = 0; i < portList.length; i++) {
            gmsPortCombo.addItem(portList[i]);
        }

        // Six fixed columns. Each labelled row spans three of them: label, gap and control.
        FormLayout layout = new FormLayout("200,10,90,10,90,100");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();

        builder.append(
                ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"),
                alarmLevelCombo, 3);
        builder.appendSeparator(
                ResourceBundle.getBundle("i18n/ups").getString("sms"));
        builder.append(listScrollPane, 5);
        builder.nextLine();
        // The empty labels fill the label column, so the two buttons line up under the list. The
        // two empties before testButton shift it right.
        builder.append("");
        builder.append(insertButton, removeButton);
        builder.append(
                ResourceBundle.getBundle("i18n/ups").getString("gmsport"),
                gmsPortCombo, 3);
        builder.append(
                ResourceBundle.getBundle("i18n/ups").getString("smscenter"),
                smsCenterField, 3);
        builder.append(
                ResourceBundle.getBundle("i18n/ups").getString("initstring"),
                initStringField, 3);
        builder.append(ResourceBundle.getBundle("i18n/ups").getString("sendstring"),
                sendStringField, 3);
        builder.append("");
        builder.append("");
        builder.append(testButton);

        add(builder.getPanel());

    }

    @Override
    public final void apply() {

        // Pass the settings to the handler
        handler.smsRecipients = phoneLists;

        // For an editable combo the selected item can be text the user typed rather than a listed
        // port.
        handler.gsmPort = (String) gmsPortCombo.getSelectedItem();
        handler.smsCenter = smsCenterField.getText();
        handler.initString = initStringField.getText();
        handler.sendString = sendStringField.getText();

        // Save settings to the config file
        try {
            XMLEncoder e = new XMLEncoder(
                    new BufferedOutputStream(
                            new FileOutputStream("ConfigSMS.xml")));

            // The write order is recipient array, port, centre, init string, send string. Both
            // readers cast the values back in exactly this order.
            e.writeObject(this.phoneLists);
            e.writeObject((String) gmsPortCombo.getSelectedItem());
            e.writeObject(smsCenterField.getText());
            e.writeObject(initStringField.getText());
            e.writeObject(sendStringField.getText());
            e.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public final void cancel() {
        // load handed the handler the arrays this panel edits: give it back the saved ones
        loadConfig(handler);
    }

    // Load variables
    public static void loadConfig(ActionHandler parHandler) {

        // Static so a handler can be filled from the file without building the panel. Any failure,
        // such as a missing file or a wrong cast, is printed, and the fields already assigned keep
        // their new values.
        try {
            XMLDecoder d = new XMLDecoder(
                    new BufferedInputStream(
                            new FileInputStream("ConfigSMS.xml")));
            parHandler.smsRecipients = (Vector[]) d.readObject();
            parHandler.gsmPort = (String) d.readObject();
            parHandler.smsCenter = (String) d.readObject();
            parHandler.initString = (String) d.readObject();
            parHandler.sendString = (String) d.readObject();
            d.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public final void load() {

        // Recall data
        try {
            XMLDecoder d = new XMLDecoder(
                    new BufferedInputStream(
                            new FileInputStream("ConfigSMS.xml")));
            // The decoded array replaces the one built in the constructor, and the list shows
            // index 0, the first alarm level.
            phoneLists = (Vector[]) d.readObject();
            numberList.setListData(phoneLists[0]);
            // The editable combo accepts a saved port even when it is not among the listed names.
            gmsPortCombo.setSelectedItem((String) d.readObject());
            smsCenterField.setText((String) d.readObject());
            initStringField.setText((String) d.readObject());
            sendStringField.setText((String) d.readObject());

            // The handler receives the values as they now stand in the widgets, after the whole
            // file has been read.
            handler.smsRecipients = phoneLists;
            handler.gsmPort = (String) gmsPortCombo.getSelectedItem();
            handler.smsCenter = smsCenterField.getText();
            handler.initString = initStringField.getText();
            handler.sendString = sendStringField.getText();

            d.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
