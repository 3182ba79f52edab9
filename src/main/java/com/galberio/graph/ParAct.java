/*
 * Modal dialog that creates or edits one ParallelAction entry in a list model owned by the caller.
 * The constructor stores the edit flag, target row and model before initComponents, because
 * initComponents reads them to prefill the widgets from the existing entry. The command combo
 * decides which of two overlapping parameter widgets is visible. The OK button turns the selected
 * indices, repeat level and delay into a new ParallelAction, which replaces the row or is
 * appended. Cancel and the window's close button dispose the dialog without touching the model.
 */
package com.galberio.graph;

import com.galberio.util.ParallelAction;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;

public class ParAct extends javax.swing.JDialog {

    /**
     * True when the dialog edits the entry at rowIndex; when false, a new entry is appended and
     * rowIndex is never read.
     */
    boolean editMode;
    int rowIndex;
    /**
     * The dialog writes its result straight into this model, so the caller sees the change through
     * its own reference.
     */
    DefaultListModel scheduleListModel;
    /** Creates new form ParAct */
    public ParAct( Frame parent, boolean modal,boolean editMode,int rowIndex,DefaultListModel scheduleListModel) {
        // The dialog is always modal: the modal argument is not passed on, and true is used
        // instead.
        super(parent, true);
        this.editMode=editMode;
        this.rowIndex=rowIndex;
        this.scheduleListModel = scheduleListModel;
        initComponents();
    }

    /**
     * Maps the three radio options to the stored level. The count option parses countField, and a
     * non-number throws NumberFormatException; fixed gives 254 and default gives 255. Example:
     * count selected with "2" gives 2. A typed 254 or 255 is stored the same way as fixed or
     * default, so the entry reopens with that radio selected.
     */
    private int repeatCount(){
        if(countRadio.isSelected()) return Integer.parseInt(this.countField.getText());
        if(fixedRadio.isSelected()) return 254;
        return 255;
    }
    private void initComponents()
    {
        eventLabel = new javax.swing.JLabel();
        ButtonGroup radioGroup = new ButtonGroup();
        eventCombo = new javax.swing.JComboBox();
        commandParamCombo = new javax.swing.JComboBox();
        countLabel = new javax.swing.JLabel();
        countRadio = new javax.swing.JRadioButton();
        countField = new javax.swing.JTextField();
        fixedRadio = new javax.swing.JRadioButton();
        defaultRadio = new javax.swing.JRadioButton();
        commandLabel = new javax.swing.JLabel();
        commandCombo = new javax.swing.JComboBox();
        delayLabel = new javax.swing.JLabel();
        delayField = new javax.swing.JTextField();
        commandParamField = new javax.swing.JTextField();
        delayUnitLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();

        // The group makes the three radios exclusive; fixed is the starting choice for a new
        // entry.
        radioGroup.add(countRadio);
        radioGroup.add(fixedRadio);
        radioGroup.add(defaultRadio);
        fixedRadio.setSelected(true);
        // Under this null layout each widget is placed by setBounds, so the pane's preferred size
        // is set by hand before pack.
        getContentPane().setLayout(null);

        
        // JDialog only hides on close by default; this listener also disposes, so closing from the
        // title bar frees the dialog the same way Cancel does.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                setVisible(false);
                dispose();
            }
        });
        

        eventLabel.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jLabel1.text"));
        getContentPane().add(eventLabel);
        eventLabel.setBounds(10, 10, 80, 20);

        // The list holds ten events, indices 0 to 9. In edit mode setSelectedIndex receives the
        // stored statusIndex, and a value outside that range throws IllegalArgumentException.
        eventCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("compersa"));
        eventCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("comrip"));
        eventCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("upsbat"));
        eventCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("online"));
        eventCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("batdep"));
        eventCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("batnor"));
        eventCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("upsover"));
        eventCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("upsload"));
        eventCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("bypass"));
        eventCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("inverter"));
        getContentPane().add(eventCombo);
        eventCombo.setBounds(90, 10, 200, 20);

        countLabel.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jLabel2.text"));
        getContentPane().add(countLabel);
        countLabel.setBounds(10, 40, 70, 20);

        countRadio.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jRadioButton1.text"));
        getContentPane().add(countRadio);
        countRadio.setBounds(90, 40, 120, 20);

        countField.setText("2");
        getContentPane().add(countField);
        countField.setBounds(220, 40, 30, 20);

        fixedRadio.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jRadioButton2.text"));
        getContentPane().add(fixedRadio);
        fixedRadio.setBounds(90, 60, 120, 20);

        defaultRadio.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jRadioButton3.text"));
        getContentPane().add(defaultRadio);
        defaultRadio.setBounds(90, 80, 120, 20);

        commandLabel.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jLabel3.text"));
        getContentPane().add(commandLabel);
        commandLabel.setBounds(10, 110, 70, 20);

        // Five commands, indices 0 to 4. Only index 1 and index 2 have an extra parameter widget,
        // and the listener below picks which one is shown.
        commandCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("registra"));
        commandCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("Execute"));
        commandCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("Message"));
        commandCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("shutdown"));
        commandCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("email"));
        // The listener is registered before the edit-mode prefill, so setSelectedIndex there fires
        // it and shows the matching widget. Both parameter widgets share the bounds at y=140, and
        // the listener hides both before showing at most one.
        commandCombo.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                commandParamField.setVisible(false);
                commandParamCombo.setVisible(false);
                switch(commandCombo.getSelectedIndex()){
                    case 1:    commandParamField.setVisible(true);break;
                    case 2:    commandParamCombo.setVisible(true);break;
                    default:
                }
            }
        });
        getContentPane().add(commandCombo);
        commandCombo.setBounds(90, 110, 200, 20);

        commandParamField.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                commandParamField.getText();
            }
        });
        commandParamField.setBounds(90, 140, 200, 20);

        getContentPane().add(commandParamField);
        // Stays hidden until the command combo selects index 1.
        commandParamField.setVisible(false);
        // The index of the chosen option becomes the flags value, which the prefill reads back
        // into this combo.
        commandParamCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("locale"));
        commandParamCombo.addItem(ResourceBundle.getBundle("i18n/ups").getString("transmit"));

        getContentPane().add(commandParamCombo);
        commandParamCombo.setBounds(90, 140, 200, 20);
        commandParamCombo.setVisible(false);

        delayLabel.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jLabel4.text"));
        getContentPane().add(delayLabel);
        delayLabel.setBounds(10, 170, 70, 20);

        // The delay is parsed as an int on OK; a blank or non-numeric value throws there, and the
        // dialog stays open.
        delayField.setText("0");
        getContentPane().add(delayField);
        delayField.setBounds(90, 170, 70, 20);

        delayUnitLabel.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jLabel5.text"));
        getContentPane().add(delayUnitLabel);
        delayUnitLabel.setBounds(170, 170, 60, 20);

        okButton.setText(ResourceBundle.getBundle("i18n/ups").getString("OK"));
        getContentPane().add(okButton);
        okButton.setBounds(10, 210, 90, 30);
        // The combo indices are stored as they are, so reordering the combo items changes the
        // meaning of saved entries. commandParamField's text is the description, and the choice
        // in commandParamCombo is the fifth argument.
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            // Both branches build the same ParallelAction, and the model is changed only after
            // repeatCount and the delay parse have succeeded, so a parse failure leaves the list
            // as it was. Edit mode overwrites the element at rowIndex; otherwise the entry goes to
            // the end of the list.
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                if(editMode)scheduleListModel.setElementAt(new ParallelAction(eventCombo.getSelectedIndex(), repeatCount(), commandCombo.getSelectedIndex(), Integer.parseInt(delayField.getText()), commandParamCombo.getSelectedIndex(), commandParamField.getText()),rowIndex);
                else
                scheduleListModel.addElement(new ParallelAction(eventCombo.getSelectedIndex(), repeatCount(), commandCombo.getSelectedIndex(), Integer.parseInt(delayField.getText()), commandParamCombo.getSelectedIndex(), commandParamField.getText()));
                dispose();
            }

        });

        cancelButton.setText(ResourceBundle.getBundle("i18n/ups").getString("Cancel"));
        getContentPane().add(cancelButton);
        cancelButton.setBounds(110, 210, 90, 30);
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                dispose();
            }

        });

        helpButton.setText(ResourceBundle.getBundle("i18n/ups").getString("Help"));
        getContentPane().add(helpButton);
        helpButton.setBounds(210, 210, 80, 30);

        // The prefill reverses the OK mapping. Level 255 selects default and 254 selects fixed;
        // any other level goes into countField with the count radio selected, so level 3 shows
        // "3".
        if(editMode){
            ParallelAction p =(ParallelAction)scheduleListModel.elementAt(rowIndex);
                 eventCombo.setSelectedIndex(p.statusIndex);
                 int l = p.level;
                 switch(l){
                 
                 case 255:this.defaultRadio.setSelected(true);break;
                 case 254:this.fixedRadio.setSelected(true);break;
                 default:countField.setText(l+"");
                 countRadio.setSelected(true);
                 }
                 
                 // Fires the command listener, which reveals the parameter widget for the stored
                 // action index.
                 commandCombo.setSelectedIndex(p.actionIndex);
                 delayField.setText(p.duration+"");
                 commandParamField.setText(p.description);
                 commandParamCombo.setSelectedIndex(p.flags);
               
                 
        }
        
        // With a null layout the pane reports no useful preferred size, so it is set to 300 by 250
        // for pack to size the dialog around it.
        getContentPane().setPreferredSize(new java.awt.Dimension(300, 250));
        pack();
    }

        // Variables declaration
        private javax.swing.JLabel eventLabel;
        private javax.swing.JComboBox eventCombo;
        private javax.swing.JLabel countLabel;
        private javax.swing.JRadioButton countRadio;
        private javax.swing.JTextField countField;
        private javax.swing.JTextField commandParamField;
        private javax.swing.JRadioButton fixedRadio;
        private javax.swing.JRadioButton defaultRadio;
        private javax.swing.JLabel commandLabel;
        private javax.swing.JComboBox commandCombo;
        private javax.swing.JComboBox commandParamCombo;
        private javax.swing.JLabel delayLabel;
        private javax.swing.JTextField delayField;
        private javax.swing.JLabel delayUnitLabel;
        private javax.swing.JButton okButton;
        private javax.swing.JButton cancelButton;
        private javax.swing.JButton helpButton;
        // End of variables declaration
        
}
