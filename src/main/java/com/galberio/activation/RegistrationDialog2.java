/*
 * Shows a modal dialog that collects a name, a company and a license serial, and registers them
 * when the serial is accepted. The constructor builds the components, attaches a TextLicense
 * listener that reformats the serial as it is typed, sets a monospaced font, centers the window
 * and then shows it. Because the dialog is modal, the constructor does not return until the dialog
 * is disposed. The OK handler accepts either a serial that passes PremiumLicense.checkSerial or a
 * fixed code while three particular files are absent. On success it stores the serial in
 * UpsApp.extraText and calls UserAdmin.register, otherwise it shows an error, and it closes the
 * dialog in both cases.
 */
package com.galberio.activation;

import com.galberio.awt.Framer;
import com.galberio.swing.UserAdmin;
import com.galberio.util.PremiumLicense;
import com.galberio.util.UpsApp;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class RegistrationDialog2 extends JDialog {

    public RegistrationDialog2(Frame parent, UpsApp app, final boolean auto) {
        // Passing true makes the dialog modal, which is why setVisible at the end of the
        // constructor blocks.
        super(parent, true);
        this.app = app;
        initComponents();
        // This must come after initComponents, because licenseField is null until initComponents
        // has created it.
        licenseField.addKeyListener(new TextLicense());
        this.nameField.setFont(new Font("Courier", 0, 15));
        this.companyField.setFont(new Font("Courier", 0, 15));
        this.licenseField.setFont(new Font("Courier", 0, 15));
        // The preferred size used here is the one computed by pack at the end of initComponents.
        Framer.centerWindow(this, this.getPreferredSize().width, this.getPreferredSize().height);
        // This call must stay last: for a modal dialog it returns only after dispose, so any code
        // placed after it would run once the dialog has already closed.
        setVisible(true);
    }

    private void initComponents() {
RegistrationDialog2 rd = this;
rd.nameLabel = new JLabel();
rd.companyLabel = new JLabel();
rd.licenseLabel = new JLabel();
rd.nameField = new JTextField();
rd.companyField = new JTextField();
rd.licenseField = new JTextField();
rd.okButton = new JButton();
rd.demoButton = new JButton();

setDefaultCloseOperation(DISPOSE_ON_CLOSE);
rd.nameLabel.setText("Name");
rd.companyLabel.setText("Company");

// The bundle must provide the keys numlic and wronglic, or getBundle or getString throws
// MissingResourceException.
ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
rd.licenseLabel.setText(bundle.getString("numlic"));
rd.okButton.setText("OK");
rd.okButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
        // The text normally holds the dashed form produced by TextLicense, so both the fixed-code
        // comparison and checkSerial receive dashes.
        String serial = rd.licenseField.getText();
        // The fixed code is accepted only while none of these files exist yet
        boolean demo = serial.equals(new String(PremiumLicense.getFixedCodeBytes())) &&
                !(new File("users.p7c")).exists() &&
                !(new File("event.log")).exists() &&
                !(new File("Registration.der")).exists();
        // Because of the short-circuit, checkSerial runs only when the fixed-code test fails.
        if (demo || PremiumLicense.checkSerial(rd.nameField.getText(),
                   rd.companyField.getText(), serial, true)) {
            UpsApp.extraText = serial;
            UserAdmin.register(rd.nameField.getText(), rd.companyField.getText(), rd.licenseField.getText());
        } else {
            JOptionPane.showMessageDialog(rd, ResourceBundle.getBundle("i18n/ManagerBundle").getString("wronglic"),
                    "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
        }
        // The dialog closes on both the success path and the error path, so after a wrong serial
        // nothing is registered and the user has to reopen the dialog to try again.
        rd.dispose();
    }
});
rd.demoButton.setText("Demo");
rd.demoButton.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                // This only fills in the field; the serial still has to pass the OK handler before
                // anything is registered.
                rd.licenseField.setText("NW834-S2Z5G-7EG42-DDF89-43UPX");
             }
         });
// Horizontally, the labels share a 133-wide column that can grow, and each text field is fixed at
// 189 wide. Demo sits at the left and OK at the right, with a gap of at least 226 between them.
GroupLayout layout = new GroupLayout(getContentPane());
getContentPane().setLayout(layout);
layout.setHorizontalGroup(
layout.createParallelGroup(GroupLayout.Alignment.LEADING)
.addGroup(layout.createSequentialGroup()
.addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
.addGroup(layout.createSequentialGroup()
.addComponent(rd.licenseLabel, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE)
.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rd.licenseField, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE))
.addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
.addComponent(rd.nameLabel, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
.addComponent(rd.companyLabel, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE))
.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
.addComponent(rd.companyField, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE)
.addComponent(rd.nameField, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE)))
.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(rd.demoButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 226, Short.MAX_VALUE)
.addComponent(rd.okButton)))
.addContainerGap()));

// Vertically, there are four baseline-aligned rows (name, company, license, buttons), and a final
// flexible gap below them takes up any extra height.
layout.setVerticalGroup(
layout.createParallelGroup(GroupLayout.Alignment.LEADING)
.addGroup(layout.createSequentialGroup()
.addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
.addComponent(rd.nameLabel).addComponent(rd.nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
.addComponent(rd.companyLabel).addComponent(rd.companyField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
.addComponent(rd.licenseLabel).addComponent(rd.licenseField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
.addComponent(rd.okButton).addComponent(rd.demoButton))
.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

// Sizes the dialog to its preferred layout before the constructor reads that size to center the
// window.
rd.pack();

    }
    /**
     * All the widget fields are assigned only in initComponents.
     */
    private JTextField companyField;
    private JLabel companyLabel;
    private JButton demoButton;
    private JTextField licenseField;
    private JLabel licenseLabel;
    private JTextField nameField;
    private JLabel nameLabel;
    private JButton okButton;

    private UpsApp app;
}
