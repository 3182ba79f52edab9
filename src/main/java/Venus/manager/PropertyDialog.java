/*
 * A modal dialog that edits the connection settings of one SnmpTreeNode and shows its
 * identification and maintenance data read-only. The constructor builds three tabs through
 * initComponents. The caller must then call loadNode to copy a node's fields into the widgets
 * before showing the dialog. OK writes the edited name, type, host, communities and port back into
 * that same node, calls applyAddress on it and repaints the parent. Cancel or closing the window
 * disposes the dialog without writing anything, and the node field is the only state that loadNode
 * and the OK handler share.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.galberio.graph.ComboBoxRenderer;

import java.awt.Component;
import java.text.DateFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Every widget is a private field assigned once in initComponents and never replaced, so loadNode
 * and the handlers can use any of them after construction.
 */
public class PropertyDialog extends javax.swing.JDialog{
    
    /**
     * The node under edit is null until loadNode runs, and the OK handler dereferences it, so
     * loadNode must come before any click on OK.
     */
    private SnmpTreeNode node;
    
    /** Creates new form PropertyDialog */
    public PropertyDialog(java.awt.Frame parent, boolean modal) {
        // Passing true makes the dialog modal, so a caller's setVisible(true) returns only after
        // OK, Cancel or the window close has disposed it.
        super(parent,true);
        // Every widget is built here with placeholder text, and the real values arrive only when
        // loadNode is called.
        initComponents();
    }
    
    /**
     * Identification strings go straight into labels. The numeric load and efficiency are turned
     * into text by concatenating them with an empty string. The node's user object supplies the
     * editable name. Maintenance data is read in a separate step at the end, so a failure there
     * cannot leave the other tabs empty.
     */
    public final void loadNode(SnmpTreeNode node){
        // The node is kept so that the OK handler writes the edited values back into this same
        // object.
        this.node = node;
        modelValue.setText(node.model);
        serialValue.setText(node.serialNumber);
        this.deviceNameValue.setText(node.deviceName);
        this.firmwareValue.setText(node.firmware);
        this.locationValue.setText(node.location);
        this.contactValue.setText(node.contact);
        this.loadValue.setText(node.loadLevel+"");
        this.efficiencyValue.setText(node.efficiency+"");
        nameField.setText(node.getUserObject().toString());
        // Node type codes map to combo positions as 10 to index 0, 12 to index 1 and 11 to index
        // 2, the inverse of the mapping in the OK handler. Any other code leaves the combo on its
        // current selection, which after construction is the first entry.
        if(node.nodeType == 10) typeCombo.setSelectedIndex(0);
        if(node.nodeType == 12) typeCombo.setSelectedIndex(1);
        if(node.nodeType == 11) typeCombo.setSelectedIndex(2);
        hostField.setText(node.host);
        pubCommField.setText(node.readCommunity);
        prCommField.setText(node.writeCommunity);
        // Port 161, the standard SNMP agent port, selects the default button and leaves the
        // spinner disabled. Any other port selects the custom button, enables the spinner and
        // shows the number, so a node on port 8085 opens as custom with 8085 in the spinner.
        if(node.port==161) defaultPortButton.setSelected(true);
        else {
            customPortButton.setSelected(true);
            portSpinner.setEnabled(true);
            portSpinner.setValue(node.port);
        }
        
        // This is a date-only formatter in the default locale, so install and last intervention
        // times show no time of day.
        DateFormat formato = DateFormat.getDateInstance();
        // The three maintenance lookups share one try block. If any of them throws, all three
        // labels become N/A, including any already filled: a failure in getMonthFreq replaces an
        // install date already written. A null result from either date lookup also lands in the
        // catch, because getTime is called on it.
        try{
            this.installValue.setText(formato.format(DBManutenzione.getInstallTime(node).getTime()));
            this.monthFreqValue.setText(DBManutenzione.getMonthFreq(node)+"");
            this.lastIntervValue.setText(formato.format(DBManutenzione.getLastIntervent(node).getTime()));
        } catch(Exception e){
            this.installValue.setText("N/A");
            this.monthFreqValue.setText("N/A");
            this.lastIntervValue.setText("N/A");
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Every widget is created before any is configured, because the GroupLayout code below
        // refers to all of them together.
        buttonGroup = new javax.swing.ButtonGroup();
        placeholderLabel = new javax.swing.JLabel();
        tabbedPane = new javax.swing.JTabbedPane();
        connectPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        typeLabel = new javax.swing.JLabel();
        typeCombo = new javax.swing.JComboBox();
        hostnameLabel = new javax.swing.JLabel();
        hostField = new javax.swing.JTextField();
        pubCommLabel = new javax.swing.JLabel();
        pubCommField = new javax.swing.JTextField();
        prCommLabel = new javax.swing.JLabel();
        prCommField = new javax.swing.JTextField();
        defaultPortButton = new javax.swing.JRadioButton();
        customPortButton = new javax.swing.JRadioButton();
        portSpinner = new javax.swing.JSpinner();
        maintenancePanel = new javax.swing.JPanel();
        installTimeLabel = new javax.swing.JLabel();
        monthFreqLabel = new javax.swing.JLabel();
        lastIntervLabel = new javax.swing.JLabel();
        installValue = new javax.swing.JLabel();
        monthFreqValue = new javax.swing.JLabel();
        lastIntervValue = new javax.swing.JLabel();
        identPanel = new javax.swing.JPanel();
        upsManLabel = new javax.swing.JLabel();
        modelLabel = new javax.swing.JLabel();
        firmwareLabel = new javax.swing.JLabel();
        agentSwLabel = new javax.swing.JLabel();
        namLabel = new javax.swing.JLabel();
        attachedDevLabel = new javax.swing.JLabel();
        modelValue = new javax.swing.JLabel();
        serialValue = new javax.swing.JLabel();
        deviceNameValue = new javax.swing.JLabel();
        firmwareValue = new javax.swing.JLabel();
        locationValue = new javax.swing.JLabel();
        contactValue = new javax.swing.JLabel();
        outputVaLabel = new javax.swing.JLabel();
        outputPwLabel = new javax.swing.JLabel();
        loadValue = new javax.swing.JLabel();
        efficiencyValue = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();

        placeholderLabel.setText("jLabel27");

        // Closing the window disposes the dialog without running the OK handler, so it acts like
        // Cancel and leaves the node unchanged.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // All captions come from the i18n/ManagerBundle resource bundle. A missing key makes
        // getString throw MissingResourceException, and the dialog then fails to build.
        java.util.ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
        setTitle(bundle.getString("properties"));

        nameLabel.setText(bundle.getString("name"));

        // This default stays only until loadNode puts the node's own name here.
        nameField.setText("New Object");

        typeLabel.setText(bundle.getString("type"));

        // Each combo entry is an Object array pairing a label with an icon from UPSnmp's img
        // resources, drawn by the ComboBoxRenderer set below. The order of the entries fixes the
        // index-to-type mapping used by loadNode and the OK handler, so reordering them changes
        // which node type each choice writes.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(new Object[] {"UPS",  new ImageIcon(UPSnmp.class.getResource("img/UPSblank.png"))});
        model.addElement(new Object[] {"EATON",  new ImageIcon(UPSnmp.class.getResource("img/UPSblank.png"))});
        model.addElement(new Object[] {"IRMS", new ImageIcon(UPSnmp.class.getResource("img/IRMSblank.png"))});
        typeCombo.setModel(model);
        typeCombo.setRenderer(new ComboBoxRenderer());

        hostnameLabel.setText(bundle.getString("hostname"));

        hostField.setText("xxx.xxx.xxx.xxx");

        pubCommLabel.setText(bundle.getString("pubcomm"));

        // public and private are the usual default SNMP read and write communities, and loadNode
        // replaces both with the node's values.
        pubCommField.setText("public");

        prCommLabel.setText(bundle.getString("prcomm"));

        prCommField.setText("private");

        // Both port buttons share one ButtonGroup, so selecting one deselects the other. The
        // default button starts selected, which matches the spinner starting disabled.
        buttonGroup.add(defaultPortButton);
        defaultPortButton.setSelected(true);
        defaultPortButton.setText(bundle.getString("defport"));
        // Each radio listener only toggles whether the spinner can be edited. The port itself is
        // read from the buttons and the spinner when OK is pressed.
        defaultPortButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                defaultPortButtonActionPerformed(evt);
            }
        });

        buttonGroup.add(customPortButton);
        customPortButton.setText(bundle.getString("cusport"));
        customPortButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customPortButtonActionPerformed(evt);
            }
        });

        // The spinner starts at 8085 and steps by 1. It stays disabled until the custom port
        // button is chosen.
        portSpinner.setModel(new SpinnerNumberModel(8085,0,65635,1));
        portSpinner.setEnabled(false);

        // On the connection tab, the captions form one column and the edit fields a second column
        // 74 pixels to the right. The two port rows sit below them, with the spinner pushed to the
        // right of the custom button.
        GroupLayout connectPanelLayout = new GroupLayout(connectPanel);
        connectPanel.setLayout(connectPanelLayout);
        connectPanelLayout.setHorizontalGroup(
            connectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(connectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, connectPanelLayout.createSequentialGroup()
                        .addComponent(customPortButton, GroupLayout.PREFERRED_SIZE, 166, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 31, Short.MAX_VALUE)
                        .addComponent(portSpinner, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE))
                    .addComponent(defaultPortButton, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, connectPanelLayout.createSequentialGroup()
                        .addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(nameLabel)
                            .addComponent(typeLabel)
                            .addComponent(hostnameLabel)
                            .addComponent(pubCommLabel)
                            .addComponent(prCommLabel))
                        .addGap(74, 74, 74)
                        .addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(prCommField)
                            .addComponent(hostField)
                            .addComponent(nameField)
                            .addComponent(typeCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pubCommField))))
                .addGap(119, 119, 119))
        );

        // This forces the five edit fields to one shared width, so their right edges line up
        // whatever their contents.
        connectPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {typeCombo, nameField, hostField, pubCommField, prCommField});

        // Rows stack top to bottom with 18-pixel gaps, and each row aligns its caption and field
        // on their text baseline.
        connectPanelLayout.setVerticalGroup(
            connectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(connectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(typeLabel)
                    .addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(hostnameLabel)
                    .addComponent(hostField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pubCommLabel)
                    .addComponent(pubCommField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(prCommLabel)
                    .addComponent(prCommField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(defaultPortButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(customPortButton)
                    .addComponent(portSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(72, Short.MAX_VALUE))
        );

        // Tabs are added as connection, maintenance, then identification, and the first tab added
        // is the one shown when the dialog opens.
        tabbedPane.addTab(bundle.getString("connect"), connectPanel);

        installTimeLabel.setText(bundle.getString("installtime"));

        monthFreqLabel.setText(bundle.getString("monthfreq"));

        lastIntervLabel.setText(bundle.getString("lastintervent"));

        // Font style 1 is Font.BOLD, which sets the value labels apart from their plain captions.
        // The ??? text is visible only if loadNode has not run.
        installValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        installValue.setText("???");

        monthFreqValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        monthFreqValue.setText("???");

        lastIntervValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        lastIntervValue.setText("???");

        // The maintenance tab has three caption and value rows. installValue has a fixed width of
        // 152 pixels, and the other two values may stretch across that non-resizable column.
        GroupLayout maintenancePanelLayout = new GroupLayout(maintenancePanel);
        maintenancePanel.setLayout(maintenancePanelLayout);
        maintenancePanelLayout.setHorizontalGroup(
            maintenancePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(maintenancePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(maintenancePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(installTimeLabel)
                    .addComponent(monthFreqLabel)
                    .addComponent(lastIntervLabel))
                .addGap(74, 74, 74)
                .addGroup(maintenancePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(lastIntervValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(monthFreqValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(installValue, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(24, Short.MAX_VALUE))
        );
        maintenancePanelLayout.setVerticalGroup(
            maintenancePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(maintenancePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(maintenancePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(installTimeLabel)
                    .addComponent(installValue))
                .addGap(18, 18, 18)
                .addGroup(maintenancePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(monthFreqLabel)
                    .addComponent(monthFreqValue))
                .addGap(18, 18, 18)
                .addGroup(maintenancePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lastIntervLabel)
                    .addComponent(lastIntervValue))
                .addContainerGap(231, Short.MAX_VALUE))
        );

        tabbedPane.addTab(bundle.getString("mainteinance"), maintenancePanel);

        // These captions fill the left column of the identification tab, and the bold labels below
        // fill the right column.
        upsManLabel.setText(bundle.getString("upsman"));

        modelLabel.setText(bundle.getString("model"));

        firmwareLabel.setText(bundle.getString("firmver"));

        agentSwLabel.setText(bundle.getString("agsw"));

        namLabel.setText(bundle.getString("nam"));

        attachedDevLabel.setText(bundle.getString("attdev"));

        modelValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        modelValue.setText("jLabel18");

        serialValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        serialValue.setText("jLabel19");

        deviceNameValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        deviceNameValue.setText("jLabel20");

        firmwareValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        firmwareValue.setText("jLabel21");

        locationValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        locationValue.setText("jLabel22");

        contactValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        contactValue.setText("jLabel23");

        outputVaLabel.setText(bundle.getString("outputva"));

        outputPwLabel.setText(bundle.getString("outputpw"));

        loadValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        loadValue.setText("jLabel26");

        efficiencyValue.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        efficiencyValue.setText("jLabel28");

        GroupLayout identPanelLayout = new GroupLayout(identPanel);
        identPanel.setLayout(identPanelLayout);
        identPanelLayout.setHorizontalGroup(
            identPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(identPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(identPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(identPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(upsManLabel, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                        .addComponent(modelLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(firmwareLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(agentSwLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(namLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(attachedDevLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(outputVaLabel)
                    .addComponent(outputPwLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(identPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(efficiencyValue)
                    .addComponent(loadValue)
                    .addComponent(modelValue)
                    .addComponent(serialValue)
                    .addComponent(deviceNameValue)
                    .addComponent(firmwareValue)
                    .addComponent(locationValue)
                    .addComponent(contactValue))
                .addContainerGap(160, Short.MAX_VALUE))
        );
        // The vertical rows pair upsManLabel with modelValue, modelLabel with serialValue,
        // firmwareLabel with deviceNameValue, agentSwLabel with firmwareValue, namLabel with
        // locationValue, attachedDevLabel with contactValue, outputVaLabel with loadValue and
        // outputPwLabel with efficiencyValue. Moving one member of a pair without the other shifts
        // the rows below it.
        identPanelLayout.setVerticalGroup(
            identPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(identPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(identPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(upsManLabel)
                    .addComponent(modelValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(identPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(modelLabel)
                    .addComponent(serialValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(identPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(firmwareLabel)
                    .addComponent(deviceNameValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(identPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(agentSwLabel)
                    .addComponent(firmwareValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(identPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(namLabel)
                    .addComponent(locationValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(identPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(attachedDevLabel)
                    .addComponent(contactValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(identPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(outputVaLabel)
                    .addComponent(loadValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(identPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(outputPwLabel)
                    .addComponent(efficiencyValue))
                .addContainerGap(120, Short.MAX_VALUE))
        );

        tabbedPane.addTab(bundle.getString("identdata"), identPanel);

        cancelButton.setText(bundle.getString("cancel"));
        // Cancel only disposes the dialog, and nothing typed in the fields reaches the node.
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText(bundle.getString("OK"));
        // OK is the only path that changes the node.
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        // The content pane holds the tabbed pane on top at a fixed height of 348 pixels, with OK
        // and then Cancel right-aligned beneath it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 369, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );

        // OK and Cancel get the same width whatever their translated captions.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 348, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 21, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );
        // This sizes the dialog to the preferred sizes computed by the layouts above.
        pack();
    }
    
    /**
     * The name becomes the node's user object. The combo index becomes the node type through the
     * inverse of loadNode's mapping. The three text fields are stored exactly as typed, with no
     * trimming or checking.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        node.setUserObject(nameField.getText());
        if(typeCombo.getSelectedIndex()==0) node.nodeType = 10;
        if(typeCombo.getSelectedIndex()==1) node.nodeType = 12;
        if(typeCombo.getSelectedIndex()==2) node.nodeType = 11;
        node.host = hostField.getText();
        node.readCommunity = pubCommField.getText();
        node.writeCommunity = prCommField.getText();
        // The default button always stores 161, whatever the spinner shows. Otherwise the spinner
        // value is unboxed as Integer, the type a SpinnerNumberModel built from int arguments
        // yields, so choosing custom with 8085 stores 8085.
        if(this.defaultPortButton.isSelected()) node.port = 161;
        else node.port = (Integer)portSpinner.getValue();
        // applyAddress runs after host, communities and port are assigned, so it sees the new
        // values.
        node.applyAddress();
        // The dialog is disposed first, then the owner is repainted so that views drawing this
        // node pick up the new name and type.
        this.dispose();
        getParent().repaint();
        
    }
    
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        this.dispose();
    }
    
    /**
     * The spinner becomes editable, and its value is used only if this button is still selected
     * when OK is pressed.
     */
    private void customPortButtonActionPerformed(java.awt.event.ActionEvent evt) {
        this.portSpinner.setEnabled(true);
        
    }
    
    /**
     * Disabling the spinner keeps its value, so switching back to custom brings back the last
     * number entered.
     */
    private void defaultPortButtonActionPerformed(java.awt.event.ActionEvent evt) {
        this.portSpinner.setEnabled(false);
        
    }
    
    
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel installTimeLabel;
    private javax.swing.JLabel pubCommLabel;
    private javax.swing.JLabel prCommLabel;
    private javax.swing.JLabel upsManLabel;
    private javax.swing.JLabel modelLabel;
    private javax.swing.JLabel firmwareLabel;
    private javax.swing.JLabel agentSwLabel;
    private javax.swing.JLabel namLabel;
    private javax.swing.JLabel attachedDevLabel;
    private javax.swing.JLabel modelValue;
    private javax.swing.JLabel serialValue;
    private javax.swing.JLabel monthFreqLabel;
    private javax.swing.JLabel deviceNameValue;
    private javax.swing.JLabel firmwareValue;
    private javax.swing.JLabel locationValue;
    private javax.swing.JLabel contactValue;
    private javax.swing.JLabel outputVaLabel;
    private javax.swing.JLabel outputPwLabel;
    private javax.swing.JLabel loadValue;
    private javax.swing.JLabel placeholderLabel;
    private javax.swing.JLabel efficiencyValue;
    private javax.swing.JLabel lastIntervLabel;
    private javax.swing.JLabel installValue;
    private javax.swing.JLabel monthFreqValue;
    private javax.swing.JLabel lastIntervValue;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JLabel hostnameLabel;
    private javax.swing.JPanel maintenancePanel;
    private javax.swing.JPanel connectPanel;
    private javax.swing.JPanel identPanel;
    private javax.swing.JRadioButton defaultPortButton;
    private javax.swing.JRadioButton customPortButton;
    /**
     * The custom port is read only when customPortButton is selected at OK time.
     */
    private javax.swing.JSpinner portSpinner;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JTextField nameField;
    private javax.swing.JTextField hostField;
    private javax.swing.JTextField pubCommField;
    private javax.swing.JTextField prCommField;
    /**
     * This is a raw JComboBox whose model holds Object arrays, so getSelectedItem would return an
     * array. The code here reads only the selected index.
     */
    private javax.swing.JComboBox typeCombo;
    private javax.swing.JButton okButton;
    
}
