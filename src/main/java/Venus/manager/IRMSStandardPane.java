/*
 * Lays out an IRMSComponent with two rows of eight text fields, two line voltage fields and four
 * toggle buttons. The buttons switch the selected outlet on (A or B) or off, or reset it. The
 * outlet configuration is read once from ConfigIRMS.xml during construction. A button click asks
 * for confirmation, then sends the matching command through UPSnmp.scheduler with the static
 * password, and updateSelection keeps the toggle group in step with the outlet's state. While
 * locked, updateSelection prompts for a password, unlocks, and starts a thread that calls lock()
 * after UpsApp.secureSnmpDelay seconds; unlockWithPassword unlocks without such a timer.
 */
package Venus.manager;

import Io.IRMSComponent;

import Venus.UPSnmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.SNMP.SnmpResponseException;
import com.galberio.swing.PasswordDialog;
import com.galberio.util.UpsApp;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class IRMSStandardPane extends JPanel
{

    public IRMSStandardPane()
    {
        // Eight fields per row fill the eight 70px columns of the form built below.
        topFields = new JTextField[8];
        bottomFields = new JTextField[8];
        lineVoltageFields = new JTextField[2];
        // 0 is SwingConstants.CENTER, and the same holds for lockLabel.
        irmsLabel = new JLabel("IRMS", 0);
        lockIcon = new ImageIcon(UPSnmp.class.getResource("img/lock.png"));
        lockOpenIcon = new ImageIcon(UPSnmp.class.getResource("img/lock_open.png"));
        lockLabel = new JLabel(lockIcon, 0);
        for(int j = 0; j < topFields.length; j++)
        {
            topFields[j] = new JTextField();
            bottomFields[j] = new JTextField();
        }

        lineVoltageFields[0] = new JTextField();
        lineVoltageFields[1] = new JTextField();
        // One listener serves all four toggle buttons and tells them apart with getSource().
        ActionListener actionlistener = new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                boolean flag;
                String s = null;
                // selectedOutlet is a zero-based index into outlets, but the commands below send
                // it plus one, so index 2 is addressed as outlet 3.
                int i = irmsComponent.selectedOutlet;
                // Clicking the button that already matches the outlet's state does nothing
                if(irmsComponent.outlets[i].state == 1)
                    flag = onAButton.isSelected();
                else
                if(irmsComponent.outlets[i].state == 2)
                    flag = onBButton.isSelected();
                else
                    flag = offButton.isSelected();
                // Reset has no state of its own, so the selected button never matches and a reset
                // click always goes on to the confirmation.
                if(flag)
                    return;
                // All four branches build the same text: a space and the one-based outlet number,
                // for example " 3" for index 2, which is appended to the irms1 prompt.
                if(actionevent.getSource() == onAButton)
                    s = " " + (irmsComponent.selectedOutlet + 1);
                if(actionevent.getSource() == onBButton)
                    s = " " + (irmsComponent.selectedOutlet + 1);
                if(actionevent.getSource() == offButton)
                    s = " " + (irmsComponent.selectedOutlet + 1);
                if(actionevent.getSource() == resetButton)
                    s = " " + (irmsComponent.selectedOutlet + 1);
                // Answering No or closing the box sends nothing. Control passes to
                // updateSelection, which moves the toggle selection back to the outlet's current
                // state.
                if(JOptionPane.showConfirmDialog(null, ResourceBundle.getBundle("i18n/ManagerBundle").getString("irms1") + s, "IRMSTools", JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION)
                    try
                    {
                        // Off and reset return right after their command. Only the two on commands
                        // are followed by a status query for the same outlet.
                        if(actionevent.getSource() == offButton)
                        {
                            UPSnmp.scheduler.turnOff(UPSnmp.managerUi.snmp, irmsComponent.selectedOutlet + 1, IRMSStandardPane.password);
                            return;
                        }
                        if(actionevent.getSource() == resetButton)
                        {
                            UPSnmp.scheduler.reset(UPSnmp.managerUi.snmp, irmsComponent.selectedOutlet + 1, IRMSStandardPane.password);
                            return;
                        }
                        if(actionevent.getSource() == onAButton)
                            UPSnmp.scheduler.turnOnA(UPSnmp.managerUi.snmp, irmsComponent.selectedOutlet + 1, IRMSStandardPane.password);
                        else
                            UPSnmp.scheduler.turnOnB(UPSnmp.managerUi.snmp, irmsComponent.selectedOutlet + 1, IRMSStandardPane.password);
                        UPSnmp.scheduler.queryStatus(UPSnmp.managerUi.snmp, irmsComponent.selectedOutlet + 1, IRMSStandardPane.password);
                    }
                    catch(SnmpResponseException ex)
                    {
                        // The ManagerUI is taken as the fifth ancestor of this pane, so the pane
                        // must sit exactly that deep in the window's component tree or the cast
                        // fails.
                        ManagerUI managerui = (ManagerUI)getParent().getParent().getParent().getParent().getParent();
                        // Status 16 only shows the youdont message and keeps the connection. Any
                        // other status disconnects and writes a timestamp, the trap2 text, the
                        // status and the index to the log.
                        if(ex.errorStatus == 16)
                        {
                            JOptionPane.showMessageDialog(managerui, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "IRMS", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        managerui.disconnect();
                        managerui.showMessage(DateFormat.getDateTimeInstance().format(new Date()));
                        managerui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap2"));
                        managerui.showMessage("Error status: " + ex.errorStatus);
                        managerui.showMessage("Error index: " + ex.errorIndex);
                    }
                else
                    updateSelection(irmsComponent.selectedOutlet);
            }
        };
        // Fifteen columns in all: eight 70px columns with 10px gaps between them. The appends that
        // span 15 below take the full width.
        FormLayout formlayout = new FormLayout("70px, 10px,70px, 10px,70px, 10px,70px, 10px,70px, 10px,70px, 10px,70px, 10px,70px", "");
        DefaultFormBuilder defaultformbuilder = new DefaultFormBuilder(formlayout);
        defaultformbuilder.setDefaultDialogBorder();
        irmsComponent = new IRMSComponent(0);
        // Runs before layout, so the saved configuration is in place before the component is first
        // shown. If loading fails, applyConfig is skipped.
        loadConfig(irmsComponent);
        irmsComponent.setPreferredSize(new Dimension(500, 100));
        defaultformbuilder.append(irmsLabel, 15);
        defaultformbuilder.append(irmsComponent, 15);
        defaultformbuilder.appendSeparator(ResourceBundle.getBundle("i18n/ManagerBundle").getString("irms2"));
        defaultformbuilder.append(topFields[0], topFields[1]);
        defaultformbuilder.append(topFields[2], topFields[3]);
        defaultformbuilder.append(topFields[4], topFields[5]);
        defaultformbuilder.append(topFields[6], topFields[7]);
        defaultformbuilder.nextLine();
        defaultformbuilder.append(bottomFields[0], bottomFields[1]);
        defaultformbuilder.append(bottomFields[2], bottomFields[3]);
        defaultformbuilder.append(bottomFields[4], bottomFields[5]);
        defaultformbuilder.append(bottomFields[6], bottomFields[7]);
        defaultformbuilder.nextLine();
        defaultformbuilder.appendSeparator(ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt"));
        // An empty label spanning three columns (two 70px columns and the gap) indents the line
        // voltage pair.
        defaultformbuilder.append(new JLabel(), 3);
        defaultformbuilder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("linea"), lineVoltageFields[0]);
        defaultformbuilder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("lineb"), lineVoltageFields[1]);
        defaultformbuilder.nextLine();
        defaultformbuilder.appendSeparator(ResourceBundle.getBundle("i18n/ManagerBundle").getString("irms3"));
        defaultformbuilder.append("");
        defaultformbuilder.append(lockLabel);
        // The group allows only one selected button at a time, which lets the selection mirror the
        // outlet's single state.
        ButtonGroup buttongroup = new ButtonGroup();
        onAButton = new JToggleButton(new ImageIcon(UPSnmp.class.getResource("img/OnA.png")));
        buttongroup.add(onAButton);
        defaultformbuilder.append(onAButton);
        // All four start disabled and are enabled only by unlock or unlockWithPassword.
        onAButton.setEnabled(false);
        onBButton = new JToggleButton(new ImageIcon(UPSnmp.class.getResource("img/OnB.png")));
        buttongroup.add(onBButton);
        defaultformbuilder.append(onBButton);
        onBButton.setEnabled(false);
        offButton = new JToggleButton(new ImageIcon(UPSnmp.class.getResource("img/Off.png")));
        buttongroup.add(offButton);
        defaultformbuilder.append(offButton);
        offButton.setEnabled(false);
        resetButton = new JToggleButton(new ImageIcon(UPSnmp.class.getResource("img/reset.png")));
        buttongroup.add(resetButton);
        defaultformbuilder.append(resetButton);
        resetButton.setEnabled(false);
        onAButton.addActionListener(actionlistener);
        onBButton.addActionListener(actionlistener);
        offButton.addActionListener(actionlistener);
        resetButton.addActionListener(actionlistener);
        add(defaultformbuilder.getPanel());
    }

    /**
     * Selects the button for outlet i's state: 1 selects onA, 2 selects onB, and any other value
     * selects off. Reset is never selected here, and i must be a valid index into
     * irmsComponent.outlets. setSelected fires no action event, so this sends no command.
     */
    public final void updateSelection(int i)
    {
        if(irmsComponent.outlets[i].state == 1)
            onAButton.setSelected(true);
        else
        if(irmsComponent.outlets[i].state == 2)
            onBButton.setSelected(true);
        else
            offButton.setSelected(true);
        // When locked, the prompt runs on a new thread, so this call returns at once and unlocking
        // happens only after the prompt returns.
        if(locked)
        {
            (new Thread(new Runnable() {

                public void run()
                {
                    String s;
                    // Here the ManagerUI is taken as the sixth ancestor of this pane and serves as
                    // the owner of the password dialog.
                    s = PasswordDialog.askPassword((ManagerUI)getParent().getParent().getParent().getParent().getParent().getParent());
                    // The password is stored in the static field, so every later command from any
                    // instance of this pane uses it.
                    IRMSStandardPane.password = s;
                    unlock();
                    // A timer left over from an earlier unlock is stopped, so only the newest one
                    // can relock.
                    if(timerThread != null && timerThread.isAlive())
                        timerThread.stop();
                    // Lock the controls again after the configured delay
                    timerThread = new Thread(new Runnable() {

                        public void run()
                        {
                            try
                            {
                                // secureSnmpDelay is in seconds, so a value of 30 sleeps 30000 ms.
                                // An interrupt ends the sleep early and still locks.
                                Thread.sleep(UpsApp.secureSnmpDelay * 1000);
                            }
                            catch(InterruptedException ignored) { }
                            lock();
                        }

                    });
                    timerThread.start();
                }

            }
)).start();
        }
    }

    public final void lock()
    {
        // Sets the flag that makes updateSelection ask for a password. The stored password itself
        // is kept.
        locked = true;
        lockLabel.setIcon(lockIcon);
        onAButton.setEnabled(false);
        onBButton.setEnabled(false);
        offButton.setEnabled(false);
        resetButton.setEnabled(false);
    }

    public final void unlock()
    {
        locked = false;
        lockLabel.setIcon(lockOpenIcon);
        onAButton.setEnabled(true);
        onBButton.setEnabled(true);
        offButton.setEnabled(true);
        resetButton.setEnabled(true);
    }

    /**
     * Stops any running relock timer and starts none, so the controls stay unlocked until lock()
     * is called. Reset stays disabled on this path.
     */
    public final void unlockWithPassword(String s)
    {
        password = s;
        if(timerThread != null && timerThread.isAlive())
            timerThread.stop();
        locked = false;
        lockLabel.setIcon(lockOpenIcon);
        onAButton.setEnabled(true);
        onBButton.setEnabled(true);
        offButton.setEnabled(true);
        resetButton.setEnabled(false);
    }

    /**
     * Reads ConfigIRMS.xml from the working directory. The file is expected to hold at least 32
     * objects, the 32nd being an int array of at least eight outlet settings.
     */
    private static void loadConfig(IRMSComponent component)
    {
        try
        {
            XMLDecoder xmldecoder = new XMLDecoder(new BufferedInputStream(new FileInputStream("ConfigIRMS.xml")));
            // Skip the settings stored ahead of the outlet configuration array
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            xmldecoder.readObject();
            // The array goes into a static field shared by every IRMSComponent, and applyConfig
            // then applies it to this component.
            int config[] = (int[])xmldecoder.readObject();
            IRMSComponent.outletConfig = config;
            // Prints the first eight entries. An array shorter than eight throws here, and the
            // catch below then skips applyConfig.
            for(int i = 0; i < 8; i++)
                System.out.println(IRMSComponent.outletConfig[i]);

            component.applyConfig();
        }
        catch(Exception exception)
        {
            // Any failure, such as a missing file, too few objects or a wrong type, is only
            // printed, and the pane is still built.
            exception.printStackTrace();
        }
    }

    public IRMSComponent irmsComponent;
    JTextField topFields[];
    JTextField bottomFields[];
    JTextField lineVoltageFields[];
    JLabel irmsLabel;
    JToggleButton onAButton;
    JToggleButton onBButton;
    JToggleButton offButton;
    JToggleButton resetButton;
    private ImageIcon lockIcon;
    private ImageIcon lockOpenIcon;
    private JLabel lockLabel;
    /**
     * Shared by all instances and sent with every outlet command. It is null until a password is
     * entered.
     */
    static String password;
    /**
     * The thread that calls lock() after the delay. It is replaced on every prompted unlock.
     */
    private Thread timerThread;
    /**
     * Starts false, so updateSelection asks for no password until lock() is first called.
     */
    private boolean locked;
}
