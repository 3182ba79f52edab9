/*
 * Collects the settings for a new SNMP device in a form and, on Create, turns them into an
 * SnmpTreeNode. The Create handler resolves the host, picks the port and a numeric type code from
 * the form, and inserts the node either into the map the frame was opened from or into the
 * manager's tree. It then registers a maintenance entry for the node and disposes the frame. A
 * host that cannot be resolved leaves the frame open behind an error dialog, and Cancel disposes
 * without creating anything.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.SNMP.SMI;
import com.galberio.graph.ComboBoxRenderer;
import com.galberio.graph.MapPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class NewUps extends JFrame {

    private ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
    private JTextField hostField;
    private JRadioButton defaultPortButton;
    private JRadioButton customPortButton;
    private JSpinner portSpinner;
    private JComboBox typeComboBox;
    private JTextField nameField;
    private JButton createButton;
    private JButton cancelButton;
    private ButtonGroup portGroup;
    /**
     * Set by both constructors and used only inside the Create handler, for insertion, the
     * modified mark and the maintenance entry.
     */
    private ManagerUI manager;
    /**
     * Null unless the frame was opened from a map; whether it is null decides where the new node
     * is inserted.
     */
    private MapPane mapPane;
    private JTextField publicCommunityField;
    private JTextField privateCommunityField;

    public NewUps(ManagerUI manager) {
        setTitle(bundle.getString("newsnmpobject"));
        initComponents();
        this.manager = manager;
    }

    /**
     * Finds the manager by walking up from the map's root pane, so the cast requires that root
     * pane's parent to be the ManagerUI window.
     */
    public NewUps(MapPane mapPane) {
        setTitle(bundle.getString("newsnmpobject"));
        initComponents();
        this.mapPane = mapPane;
        manager = (ManagerUI) mapPane.getRootPane().getParent();
    }

    private void initComponents() {

        hostField = new JTextField("xxx.xxx.xxx.xxx");
        defaultPortButton = new JRadioButton(bundle.getString("defport"));
        customPortButton = new JRadioButton(bundle.getString("cusport"));
        typeComboBox = new JComboBox();
        nameField = new JTextField(bundle.getString("new"));
        createButton = new JButton(bundle.getString("create"));
        cancelButton = new JButton(bundle.getString("cancel"));
        portGroup = new ButtonGroup();
        // Starts at 8085 and allows 0 to 65536 in steps of 1. It is read only when the custom port
        // button is selected.
        portSpinner = new JSpinner(new SpinnerNumberModel(8085, 0, 65536, 1));
        publicCommunityField = new JTextField(SMI.PUBLIC_COMMUNITY);
        privateCommunityField = new JTextField(SMI.PRIVATE_COMMUNITY);

        portGroup.add(defaultPortButton);
        portGroup.add(customPortButton);
        // Each item is an Object array of label and icon for ComboBoxRenderer. The order of the
        // items fixes the type codes that the Create handler picks by index 0, 1 and 2.
        typeComboBox.addItem(new Object[]{"UPS", new ImageIcon(UPSnmp.class.getResource("img/UPSblank.png"))});
        typeComboBox.addItem(new Object[]{"EATON", new ImageIcon(UPSnmp.class.getResource("img/UPSblank.png"))});
        typeComboBox.addItem(new Object[]{"IRMS", new ImageIcon(UPSnmp.class.getResource("img/IRMSblank.png"))});

        typeComboBox.setRenderer(new ComboBoxRenderer());

        FormLayout courseLayout = new FormLayout(
                "100dlu, 5dlu, 70dlu", // 3 columns
                "" // rows are added dynamically
                );

        DefaultFormBuilder builder = new DefaultFormBuilder(courseLayout);
        builder.setDefaultDialogBorder();
        builder.append(bundle.getString("name"), nameField);
        builder.append(bundle.getString("type"), typeComboBox);
        builder.appendSeparator("Connection");
        builder.append(bundle.getString("hostname"), hostField);
        builder.append(bundle.getString("pubcomm"), publicCommunityField);
        builder.append(bundle.getString("prcomm"), privateCommunityField);
        builder.appendSeparator("SNMP Port");
        builder.append(defaultPortButton);
        builder.nextLine();
        builder.append(customPortButton, portSpinner);
        builder.nextLine();

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(createButton);
        buttonPanel.add(new JLabel("     "));
        buttonPanel.add(cancelButton);
        // The button panel spans all three form columns on its own row.
        builder.append(buttonPanel, 3);

        getContentPane().add(builder.getPanel());
        // The default port starts selected, so the spinner starts disabled; the two radio
        // listeners switch it on and off to match.
        defaultPortButton.setSelected(true);
        defaultPortButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                portSpinner.setEnabled(false);
            }
        });
        customPortButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                portSpinner.setEnabled(true);
            }
        });
        portSpinner.setEnabled(false);

        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                String name = nameField.getText();
                try {
                    InetAddress address = null;
                    address = InetAddress.getByName(hostField.getText());
                    String host = hostField.getText();
                    // The port is 161 unless the custom port is chosen. The spinner value can be
                    // cast to Integer because a number model built from int bounds holds Integer
                    // values.
                    int port = 161;
                    String publicCommunity = publicCommunityField.getText();
                    String privateCommunity = privateCommunityField.getText();
                    if (customPortButton.isSelected()) {
                        port = (Integer) portSpinner.getValue();
                    }

                    // The type code follows the combo index: 0 gives 10, 1 gives 12, 2 gives 11,
                    // and with no selection (-1) it stays 10.
                    int type = 10;
                    if (typeComboBox.getSelectedIndex() == 1) {
                        type = 12;
                    }
                    if (typeComboBox.getSelectedIndex() == 2) {
                        type = 11;
                    }

                    // Only the name, host, port, address, the two communities and the type come
                    // from the form; every other argument is a fixed value.
                    SnmpTreeNode snmpTreeNode = new SnmpTreeNode(name, host, port, 162, address, null, 0, 0, 0, 0, 0, 0, publicCommunity, privateCommunity, type);
                    // The map and the tree share one model: the node goes into the map's folder
                    // when opened from a map, else at the tree selection.
                    if (mapPane != null) {
                        mapPane.addRielloTreeNode(snmpTreeNode);
                        manager.markModified();
                    } else {
                        manager.insertNode(snmpTreeNode);
                    }

                    // Runs after either insertion path and stamps the entry with the current time.
                    manager.maintenancePanel.addEntry(snmpTreeNode, new GregorianCalendar(), 6);

                    dispose();
                } catch (UnknownHostException e1) {
                    JOptionPane.showMessageDialog(NewUps.this, bundle.getString("wrongip"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

    }
}
