/*
 * Shows a modal form for creating or editing one user account: name, description, a password typed
 * twice and seven rights checkboxes. The constructor builds and lays out every component, then
 * copies an existing LoginUser into the form when one is passed. Pressing OK checks that both
 * password fields match, builds a new LoginUser from the current form values, hands it to the
 * PrefUsers store and closes. Cancel or the window's close button disposes the dialog without
 * saving. The caller must make the dialog visible, and because it is modal that call blocks until
 * the dialog is disposed.
 */
package Venus.manager;

import com.galberio.swing.LoginUser;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class EditUser extends JDialog
{

    /**
     * A null loginuser leaves every field blank for a new user, and a non-null one pre-fills the
     * form. prefusers is the only place the result goes, so it must not be null when OK succeeds.
     */
    public EditUser(Frame frame, LoginUser loginuser, PrefUsers prefusers, 
            boolean flag)
    {
        // Modal with no owner frame, so it blocks input to the rest of the application and is
        // centered on the screen rather than over a parent.
        super((Frame) null, true);
        prefUsers = prefusers;
        nameLabel = new JLabel();
        nameField = new JTextField();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        repasswordLabel = new JLabel();
        repasswordField = new JPasswordField();
        cancelButton = new JButton();
        okButton = new JButton();
        rightsPanel = new JPanel();
        showLogGraphCheck = new JCheckBox();
        defineCheck = new JCheckBox();
        controlCheck = new JCheckBox();
        clearLogCheck = new JCheckBox();
        userAdminCheck = new JCheckBox();
        adminCheck = new JCheckBox();
        monitorCheck = new JCheckBox();
        // 2 is DISPOSE_ON_CLOSE, so closing the window acts like Cancel and saves nothing.
        setDefaultCloseOperation(2);
        // Every visible string comes from the i18n/ups bundle. A missing key throws
        // MissingResourceException here, and the dialog is never built.
        ResourceBundle resourcebundle = ResourceBundle.getBundle("i18n/ups");
        nameLabel.setText(resourcebundle.getString("Name"));
        descriptionLabel.setText(resourcebundle.getString("Description"));
        passwordLabel.setText(resourcebundle.getString("Password"));
        repasswordLabel.setText(resourcebundle.getString("Repassword"));
        cancelButton.setText(resourcebundle.getString("Cancel"));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                dispose();
            }

        });
    
        okButton.setText(resourcebundle.getString("OK"));
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                // The two passwords are compared as whole strings. On a mismatch the error box is
                // shown and the dialog stays open with its contents unchanged, so nothing is
                // saved.
                if(!(new String(passwordField.getPassword())).equals(new String(repasswordField.getPassword())))
                {
                    JOptionPane.showMessageDialog(EditUser.this, ResourceBundle.getBundle("i18n/ups").getString("passmismatch"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                } 
                else
                {
                    PrefUsers users = prefUsers;
                    // A fresh LoginUser is built from the form, even when editing. Its arguments
                    // must match the LoginUser constructor order: the rights follow the order the
                    // pre-fill block reads them, which is monitor, control, define, a fixed false,
                    // showLogGraph, clearLog, userAdmin, admin.
                    users.saveUser(new LoginUser(nameField.getText(), descriptionField.getText(), passwordField.getPassword(), monitorCheck.isSelected(), controlCheck.isSelected(), defineCheck.isSelected(), false, showLogGraphCheck.isSelected(), clearLogCheck.isSelected(), userAdminCheck.isSelected(), adminCheck.isSelected()));
                    // dispose runs only after saveUser returns, so if saving throws, the dialog
                    // stays open.
                    dispose();
                }
            }

        });
        rightsPanel.setBorder(BorderFactory.createTitledBorder(resourcebundle.getString("Rights")));
        showLogGraphCheck.setText(resourcebundle.getString("showloggraph"));
        defineCheck.setText(resourcebundle.getString("Define"));
        controlCheck.setText(resourcebundle.getString("Control"));
        clearLogCheck.setText(resourcebundle.getString("clearlog"));
        userAdminCheck.setText(resourcebundle.getString("useradmin"));
        adminCheck.setText(resourcebundle.getString("admin"));
        monitorCheck.setText(resourcebundle.getString("Monitor"));
        GroupLayout grouplayout = new GroupLayout(rightsPanel);
        rightsPanel.setLayout(grouplayout);
        // The rights form two columns. Monitor, control, define and showLogGraph sit at the left
        // edge. ClearLog, userAdmin and admin are indented by a fixed 169-pixel gap. The trailing
        // gap prefers 88 pixels and may grow to 32767 (Short.MAX_VALUE).
        grouplayout.setHorizontalGroup(grouplayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(grouplayout.createSequentialGroup().addContainerGap().addGroup(grouplayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(showLogGraphCheck).addComponent(defineCheck).addComponent(controlCheck).addGroup(grouplayout.createSequentialGroup().addGap(169, 169, 169).addGroup(grouplayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(clearLogCheck).addComponent(userAdminCheck).addComponent(adminCheck))).addComponent(monitorCheck)).addContainerGap(88, 32767)));
        // Rows pair the columns by baseline: monitor with clearLog, control with userAdmin, define
        // with admin, and showLogGraph alone on a fourth row.
        grouplayout.setVerticalGroup(grouplayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(grouplayout.createSequentialGroup().addContainerGap().addGroup(grouplayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(monitorCheck).addComponent(clearLogCheck)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(grouplayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(controlCheck).addComponent(userAdminCheck)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(grouplayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(defineCheck).addComponent(adminCheck)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(showLogGraphCheck).addContainerGap(-1, 32767)));
        GroupLayout contentLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentLayout);
        // Size triples are (min, preferred, max), where -2 means preferred size and -1 means
        // default size. So nameField is fixed at 118 pixels and passwordField at 119, while
        // descriptionField (from 339) and repasswordField (from 108) stretch with the dialog. OK
        // and Cancel sit at the trailing edge with a 10-pixel right margin.
        contentLayout.setHorizontalGroup(contentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(contentLayout.createSequentialGroup().addContainerGap().addGroup(contentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, contentLayout.createSequentialGroup().addGroup(contentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(passwordLabel).addComponent(descriptionLabel).addComponent(nameLabel)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(contentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(nameField, -2, 118, -2).addComponent(descriptionField, -1, 339, 32767).addGroup(contentLayout.createSequentialGroup().addComponent(passwordField, -2, 119, -2).addGap(18, 18, 18).addComponent(repasswordLabel).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(repasswordField, -1, 108, 32767))).addContainerGap()).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, contentLayout.createSequentialGroup().addComponent(okButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(cancelButton).addGap(10, 10, 10)).addGroup(contentLayout.createSequentialGroup().addComponent(rightsPanel, -1, -1, 32767).addContainerGap()))));
        // Axis 0 is horizontal, so OK and Cancel both take the width of the wider one.
        contentLayout.linkSize(0, new Component[] {
            cancelButton, okButton
        });
        // An 18-pixel gap separates the text rows from the rights panel. The gap before the
        // buttons can grow to 32767, so extra height goes there and the buttons stay at the
        // bottom.
        contentLayout.setVerticalGroup(contentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(contentLayout.createSequentialGroup().addContainerGap().addGroup(contentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(nameLabel).addComponent(nameField, -2, -1, -2)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(contentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(descriptionLabel).addComponent(descriptionField, -2, -1, -2)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(contentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(passwordLabel).addComponent(passwordField, -2, -1, -2).addComponent(repasswordField, -2, -1, -2).addComponent(repasswordLabel)).addGap(18, 18, 18).addComponent(rightsPanel, -2, -1, -2).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addGroup(contentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(cancelButton).addComponent(okButton)).addContainerGap()));
        // Sizes the dialog while the fields are still empty, so the values filled in below do not
        // resize it.
        pack();
        if(loginuser != null)
        {
            nameField.setText(loginuser.name);
            descriptionField.setText(loginuser.description);
            passwordField.setText(new String(loginuser.password));
            // Only the first field receives the stored password and the confirmation field is
            // cleared. So when editing an existing user, OK fails the match check until the
            // password is typed again in the second field.
            repasswordField.setText("");
            monitorCheck.setSelected(loginuser.monitor);
            controlCheck.setSelected(loginuser.control);
            defineCheck.setSelected(loginuser.define);
            showLogGraphCheck.setSelected(loginuser.showLogGraph);
            clearLogCheck.setSelected(loginuser.clearLog);
            userAdminCheck.setSelected(loginuser.userAdmin);
            adminCheck.setSelected(loginuser.admin);
        }
        // With a null argument the dialog is centered on the screen.
        setLocationRelativeTo(null);
    }

    private PrefUsers prefUsers;
    private JCheckBox adminCheck;
    private JCheckBox clearLogCheck;
    private JCheckBox controlCheck;
    private JCheckBox defineCheck;
    private JCheckBox showLogGraphCheck;
    private JCheckBox monitorCheck;
    private JCheckBox userAdminCheck;
    private JButton cancelButton;
    private JButton okButton;
    private JLabel nameLabel;
    private JLabel descriptionLabel;
    private JLabel passwordLabel;
    private JLabel repasswordLabel;
    private JPanel rightsPanel;
    private JTextField descriptionField;
    private JTextField nameField;
    private JPasswordField passwordField;
    private JPasswordField repasswordField;
}
