/*
 * Edits two settings in the "Network" section of jupsmon.ini: whether secure SNMP is enabled and
 * its delay. load fills the checkbox and spinner from the file. apply first shows a localized
 * warning, then writes both values and saves. cancel does nothing, so the widgets keep unapplied
 * edits.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * SSNMP configuration panel
 */
public class PrefSSNMP extends JPrefPanel {

    public String getName() {
        return "Secure SNMP";
    }

    private JCheckBox enableSnmpBox =
            new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle")
                    .getString("enablessnmp"));
    /**
     * The spinner starts at 60 and ranges from 0 to 65536 in steps of 1. Its value is an Integer,
     * which apply unboxes.
     */
    private JSpinner delaySpinner =
            new JSpinner(new SpinnerNumberModel(60, 0, 65536, 1));

    PrefSSNMP() {

        FormLayout layout = new FormLayout("200,10,160,130");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();

        builder.append(enableSnmpBox);
        builder.nextLine();

        builder.append(ResourceBundle.getBundle("i18n/ManagerBundle")
                .getString("ssnmptime"), delaySpinner);

        add(builder.getPanel());

    }

    @Override
    public final void apply() {

        // The warning appears on every apply, before saving, even if the save then fails.
        JOptionPane.showMessageDialog(this,
                ResourceBundle.getBundle("i18n/ups")
                        .getString("pleaseexiti18n"),
                "PowerNETGuard", JOptionPane.WARNING_MESSAGE);

        try {
            ConfigFile conf = new ConfigFile("jupsmon.ini");

            // Written as a boolean, while load checks for the string "1".
            conf.setBoolean(
                    "Network",
                    "SecureSNMP",
                    enableSnmpBox.isSelected());
            conf.setInt(
                    "Network",
                    "SecureSNMPDelay",
                    ((Integer) delaySpinner.getValue()).intValue());

            conf.save2("jupsmon.ini", " Java section");

        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Error in saving config file",
                    "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
        }

    }

    @Override
    public final void cancel() {

    }

    @Override
    public final void load() {

        // Load values

        try {
            ConfigFile conf = new ConfigFile("jupsmon.ini");

            // Only the exact string "1" checks the box.
            enableSnmpBox.setSelected(
                    conf.getString(
                            "Network",
                            "SecureSNMP").equals("1") ? true : false);

            // An empty value keeps the spinner at its current value; otherwise the text is parsed
            // as a decimal integer.
            if (!conf.getString("Network", "SecureSNMPDelay").equals("")) {
                delaySpinner.setValue(Integer.parseInt(
                        conf.getString("Network", "SecureSNMPDelay")));
            }

        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this,
                    "Error in loading config file", "PowerNETGuard",
                    JOptionPane.ERROR_MESSAGE);

        }

    }

}
