/*
 * Builds a settings frame for editing a UPS identification name and its attached devices. Callers
 * fill the fields through the public setters and then show the frame. OK writes the two text
 * values through UPSnmp's static setters and hides the frame, and Cancel only hides it. Components
 * are placed with absolute bounds inside null layouts.
 */
package Venus.manager;

import Venus.UPSnmp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ControlPane extends JFrame
{
    /**
     * Initialized as a field, before the constructor body runs, so setTitle and guiInitialize can
     * already read labels from it.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
    
    private UPSnmp snmp;
    
    /***  Logically, ConfigPane ***/
    private JPanel generalPane;
    
    private JLabel nameLabel;
    private JLabel deviceLabel;
    
    private JTextField nameField;
    private JTextField deviceField;
    
    private JRadioButton radioOn;
    private JRadioButton radioOff;
    
    private JTextField portField;
    
    private JTextField delayField;
    
    private JTextField retriesField;
    
    private JCheckBox enabledBox;
    private JButton okButton, cancelButton;
    
    public ControlPane(UPSnmp sn) {
        setTitle(bundle.getString("conset"));
        
        snmp = sn;
        
        guiInitialize();
    }
    
    private void guiInitialize() {
        // pane is only an alias for this; the anonymous listeners below capture it, which requires
        // it to be effectively final.
        ControlPane pane = this;
        
        pane.generalPane = new JPanel();
        
        pane.nameLabel = new JLabel();
        pane.deviceLabel = new JLabel();
        pane.nameField = new JTextField();
        pane.deviceField = new JTextField();
        
        JPanel managed = new JPanel();
        JLabel networkLabel = new JLabel();
        pane.radioOn = new JRadioButton();
        pane.radioOff = new JRadioButton();
        JLabel portLabel = new JLabel();
        JLabel delayLabel = new JLabel();
        pane.portField = new JTextField();
        JLabel retriesLabel = new JLabel();
        pane.delayField = new JTextField();
        pane.retriesField = new JTextField();
        
        pane.enabledBox = new JCheckBox();
        
        ButtonGroup bg = new ButtonGroup ();
        pane.okButton = new JButton(bundle.getString("OK"));
        pane.cancelButton = new JButton(bundle.getString("cancel"));
        
        // general
        getContentPane().setLayout(null);
        // With null layouts each component needs setBounds to appear; generalPane is placed at
        // 10,10 in a 240 by 100 box, and its labels and fields sit inside it.
        pane.generalPane.setLayout(null);
        pane.generalPane.setBorder(new TitledBorder(bundle.getString("identdata")));
        pane.generalPane.setName(bundle.getString("identups"));
        pane.nameLabel.setText(bundle.getString("upsname"));
        pane.generalPane.add(pane.nameLabel);
        pane.nameLabel.setBounds(10,20,120,20);
        pane.deviceLabel.setText(bundle.getString("attdev"));
        pane.generalPane.add(pane.deviceLabel);
        pane.deviceLabel.setBounds(10,50,120,20);
        pane.generalPane.add(pane.nameField);
        pane.nameField.setBounds(130,20,80,20);
        pane.generalPane.add(pane.deviceField);
        pane.deviceField.setBounds(130,50,80,20);
        
        getContentPane().add(pane.generalPane);
        pane.generalPane.setBounds(10,10,240,100);// general
        
        // controls
        getContentPane().add(pane.okButton);
        pane.okButton.setBounds(10, 120,100,30);
        pane.okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                
                // Both values go through UPSnmp's static setters; the frame is then hidden rather
                // than disposed, so it can be shown again with its fields intact.
                UPSnmp.setUpsIdentName(pane.nameField.getText());
                
                UPSnmp.setAttachedDevices(pane.deviceField.getText());
                
                pane.setVisible(false);
            }
        });
        
        getContentPane().add(pane.cancelButton);
        pane.cancelButton.setBounds(150, 120, 100, 30);
        pane.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pane.setVisible(false);
            }
        });
    }
    
    /**
     * These setters only change the displayed components, and nothing reaches UPSnmp until OK is
     * pressed; the components exist once the constructor has run.
     */
    public final void setUpsName(String upsName) { nameField.setText(upsName); }
    
    public final void setDeviceName(String devName) { deviceField.setText(devName); }
    
    /**
     * 1 selects radioOn; 2 and every other value select radioOff.
     */
    public final void selectMode(int mode) {
        switch (mode) {
            case 1: radioOn.setSelected(true); break;
            case 2:
            default:
                radioOff.setSelected(true); break;
        }
    }
    
    public final void setPort(int port) { portField.setText("" + port); }
    
    public final void setDelay(int delay) { delayField.setText("" + delay); }
    
    public final void setRetries(int retries) { retriesField.setText("" + retries); }
    
    /**
     * Only exactly 1 checks the box; 0 or any other value clears it.
     */
    public final void setEnabledFlag(int enableFlag) {
        enabledBox.setSelected(enableFlag == 1);
    }
}
