/*
 * Preferences panel that edits the live-status settings in jupsmon.ini: whether it runs, how
 * often, and a delay in seconds. The constructor builds the controls and wires listeners so each
 * radio button activates its own interval spinner and the checkbox greys out everything else. load
 * reads the System section and shows the stored millisecond interval as minutes or days. apply
 * converts the active spinner back to milliseconds and saves.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The live status settings panel. 
 */
public class PrefAutoWalk extends JPrefPanel {

    @Override
    public String getName() {
        // Returns a fixed title rather than any name set on the component.
        return "Live status";
    }
    /**
     * Label text comes from the i18n/ManagerBundle resource bundle, so a missing key throws
     * MissingResourceException while the panel is being constructed.
     */
    JCheckBox disableCheckBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("awdisable"));
    /**
     * Makes the two interval radio buttons mutually exclusive; neither is selected until load runs
     * or the user picks one.
     */
    private ButtonGroup buttonGroup = new ButtonGroup();    
    JRadioButton dailyButton = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("awdaily"));
    JRadioButton weeklyButton = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("awweekly"));
    JSpinner dailyDaysSpinner = new JSpinner();
    JSpinner weeklyMinutesSpinner = new JSpinner();
    JLabel secondsLabel = new JLabel(ResourceBundle.getBundle("i18n/ManagerBundle").getString("awsecond"));
    JSpinner delaySpinner = new JSpinner();

    PrefAutoWalk() {

        // Delay in whole seconds: default 3, range 0 to 3600, step 1.
        delaySpinner.setModel(
                new SpinnerNumberModel(
                3, 0, 3600, 1));

        // Each radio listener enables only its own spinner, so the unit that is not in use cannot
        // be edited.
        dailyButton.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        dailyDaysSpinner.setEnabled(true);
                        weeklyMinutesSpinner.setEnabled(false);
                    }
                });

        weeklyButton.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        dailyDaysSpinner.setEnabled(false);
                        weeklyMinutesSpinner.setEnabled(true);
                    }
                });


        // autowalk is an int of milliseconds (UPSnmp reads it with parseInt): 24 days is the most
        // it holds.
        dailyDaysSpinner.setModel(
                new SpinnerNumberModel(
                7, 1, 24, 1));
        // Minutes mode: default 720 (12 hours), range 0 to 1400; the largest value, 1400 minutes,
        // is 84,000,000 ms.
        weeklyMinutesSpinner.setModel(
                new SpinnerNumberModel(
                12*60, 0, 1400, 1));

        buttonGroup.add(dailyButton);
        buttonGroup.add(weeklyButton);

        // Sets every interval and delay control from the checkbox state. It never reads the event,
        // which lets load call it with null. When the checkbox is clear it enables both spinners,
        // whichever radio button is chosen.
        disableCheckBox.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        weeklyButton.setEnabled(!disableCheckBox.isSelected());
                        weeklyMinutesSpinner.setEnabled(!disableCheckBox.isSelected());
                        dailyButton.setEnabled(!disableCheckBox.isSelected());
                        dailyDaysSpinner.setEnabled(!disableCheckBox.isSelected());
                        secondsLabel.setEnabled(!disableCheckBox.isSelected());
                        delaySpinner.setEnabled(!disableCheckBox.isSelected());
                    }
                });

        FormLayout layout = new FormLayout("200,10,50,240");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();

        // The checkbox spans three columns on its own row; each later append places a control
        // beside its radio button or label.
        builder.append(disableCheckBox, 3);

        builder.append(weeklyButton, weeklyMinutesSpinner);
        builder.append(dailyButton, dailyDaysSpinner);
        builder.append(secondsLabel, delaySpinner);

        add(builder.getPanel());
    }

    @Override
    public final void apply() {

        try {
            ConfigFile configFile = new ConfigFile("jupsmon.ini");

            configFile.setBoolean("System", "enableAW", !disableCheckBox.isSelected());

            if (weeklyButton.isSelected()) {
                configFile.setInt("System", "autowalk", 60 * 1000 * (Integer) weeklyMinutesSpinner.getValue());
            }
            if (dailyButton.isSelected()) {
                // Days to milliseconds: 7 days gives 86,400,000 × 7 = 604,800,000, and the maximum
                // of 24 gives 2,073,600,000.
                configFile.setInt("System", "autowalk", 24*60* 60 * 1000 * (Integer) dailyDaysSpinner.getValue());
            }
            // Stored as the raw spinner value in seconds, with no unit conversion.
            configFile.setInt("System", "delay", (Integer) delaySpinner.getValue());

            configFile.save2("jupsmon.ini", " Multi-platform section");

        } catch (IOException ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error in saving config file", "PowerNETGuard", javax.swing.JOptionPane.ERROR_MESSAGE);
        }


    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void load() {

        try {
            ConfigFile config = new ConfigFile("jupsmon.ini");

            // Only the exact string "0" counts as disabled; any other value leaves the checkbox
            // clear.
            disableCheckBox.setSelected(config.getString("System", "enableAW").equals("0"));

            // Intervals shorter than a day are shown in minutes, longer ones in days
            int aw = Integer.parseInt(config.getString("System", "autowalk"));
            // Example: 43,200,000 ms is below 86,400,000, so it shows as 720 minutes, while
            // 172,800,000 ms shows as 2 days. Integer division drops remainders, so 90,000 ms
            // reads back as 1 minute.
            if(aw < (24*60*60*1000)){
                weeklyButton.setSelected(true);
                dailyDaysSpinner.setEnabled(false);
                weeklyMinutesSpinner.setEnabled(true);
                weeklyMinutesSpinner.setValue(aw/(60 * 1000));
            } else {
                dailyButton.setSelected(true);
                dailyDaysSpinner.setEnabled(true);
                weeklyMinutesSpinner.setEnabled(false);
                dailyDaysSpinner.setValue(aw/(24*60* 60 * 1000));
            }

            int delay = Integer.parseInt(config.getString("System", "delay"));
            delaySpinner.setValue(delay);

            // Refresh the enabled state of the controls
            disableCheckBox.getActionListeners()[0].actionPerformed(null);
       
        } catch (IOException ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error in loading config file", "PowerNETGuard", javax.swing.JOptionPane.ERROR_MESSAGE);
        } catch (NumberFormatException ex){
            // A non-numeric autowalk or delay lands here. The remaining steps, including the
            // enabled-state refresh, are skipped, and only the delay is reset to 3.
            delaySpinner.setValue(3);
        }

    }
}
