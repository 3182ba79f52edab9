/*
 * Checks that each preference panel saves what it shows and that a new panel, or a new
 * ActionHandler reading the saved files, shows it again. Most tests load a panel, set its widgets
 * (often private fields reached by reflection), call apply, and then read jupsmon.ini, build a
 * fresh ActionHandler or load a second panel. All tests write real files in the working directory
 * and share one static ActionHandler, which apply and cancel update. A daemon thread disposes any
 * showing option-pane dialog every 200 ms, so panels that show message boxes on apply do not block
 * the test. No order is set between the tests.
 */
package Venus.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefDialog;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each preference panel saves what it shows, in the file the program reads it from, and a new
 * panel (the next time the dialog opens) shows it again.
 */
public class PrefPanelsTest {

    /**
     * Shared by every panel that takes one; tests check that apply and cancel change this running
     * instance.
     */
    static ActionHandler handler;
    /**
     * Volatile so that the confirming thread sees the stop that stop() sets on another thread.
     */
    static volatile boolean confirming;

    @BeforeAll
    static void start() {
        handler = new ActionHandler("PowerNETGuard");
        // Message boxes some panels show on OK are confirmed as a user would.
        confirming = true;
        // Every 200 ms, on the event thread, disposes each showing JDialog that contains a
        // JOptionPane.
        Thread t = new Thread(() -> {
            while (confirming) {
                try {
                    Thread.sleep(200);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows())
                            if (w instanceof JDialog && w.isShowing() && find(w, JOptionPane.class) != null)
                                w.dispose();
                    });
                } catch (Exception e) {
                    // An interrupt or a failed invokeAndWait ends the thread.
                    return;
                }
            }
        });
        // Daemon, so the loop cannot keep the JVM alive if stop() never runs.
        t.setDaemon(true);
        t.start();
    }

    @AfterAll
    static void stop() {
        confirming = false;
    }

    @SuppressWarnings("unchecked")
    static <T> T f(Object o, String name) throws Exception {
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(o);
    }

    /**
     * Depth-first search that returns the first match, c itself included, or null if there is
     * none.
     */
    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Loads the saved values into the panel, as the dialog does before showing it.
     */
    static <T extends JPrefPanel> T loaded(T panel) {
        panel.load();
        return panel;
    }

    static String ini(String section, String key) throws Exception {
        // A new ConfigFile on every call, so the value is read from disk after apply.
        return new ConfigFile("jupsmon.ini").getString(section, key);
    }

    @Test
    void general() throws Exception {
        PrefService p = loaded(new PrefService());
        ((AbstractButton) f(p, "serverEnabledCheckBox")).setSelected(true);
        ((AbstractButton) f(p, "popupBlockRadio")).setSelected(true);
        ((AbstractButton) f(p, "popupAlwaysCheckBox")).setSelected(true);
        ((AbstractButton) f(p, "sendReportCheckBox")).setSelected(false);
        ((JComboBox<?>) f(p, "hourCombo")).setSelectedIndex(5);
        ((JComboBox<?>) f(p, "minuteCombo")).setSelectedIndex(30);
        // apply writes what the panel shows; q then loads it back into fresh widgets.
        p.apply();

        PrefService q = loaded(new PrefService());
        assertTrue(((AbstractButton) f(q, "serverEnabledCheckBox")).isSelected());
        assertTrue(((AbstractButton) f(q, "popupBlockRadio")).isSelected());
        assertTrue(((AbstractButton) f(q, "popupAlwaysCheckBox")).isSelected());
        assertFalse(((AbstractButton) f(q, "sendReportCheckBox")).isSelected());
        assertEquals(5, ((JComboBox<?>) f(q, "hourCombo")).getSelectedIndex());
        assertEquals(30, ((JComboBox<?>) f(q, "minuteCombo")).getSelectedIndex());

        // With no alert mode chosen none is written; the values after it still read back.
        PrefService r = new PrefService();
        ((AbstractButton) f(r, "sendReportCheckBox")).setSelected(true);
        ((JComboBox<?>) f(r, "hourCombo")).setSelectedIndex(7);
        r.apply();
        PrefService s = loaded(new PrefService());
        assertTrue(((AbstractButton) f(s, "sendReportCheckBox")).isSelected());
        assertEquals(7, ((JComboBox<?>) f(s, "hourCombo")).getSelectedIndex());
    }

    @Test
    void language() throws Exception {
        PrefLang p = loaded(new PrefLang());
        ((AbstractButton) f(p, "germanButton")).setSelected(true);
        p.apply();
        // The locale is stored as language,country.
        assertEquals("de,DE", ini("Java common", "Locale"));
        assertTrue(((AbstractButton) f(loaded(new PrefLang()), "germanButton")).isSelected());

        // A locale the panel does not list is shown as none and kept by OK.
        ConfigFile c = new ConfigFile("jupsmon.ini");
        c.setString("Java common", "Locale", "en,US");
        // Writes a locale the panel has no button for, straight to the file.
        c.save2("jupsmon.ini", null);
        PrefLang q = loaded(new PrefLang());
        assertFalse(((AbstractButton) f(q, "frenchButton")).isSelected());
        // Applying with no button selected must not overwrite the stored locale.
        q.apply();
        assertEquals("en,US", ini("Java common", "Locale"));
    }

    @Test
    void autoWalk() throws Exception {
        PrefAutoWalk p = loaded(new PrefAutoWalk());
        p.disableCheckBox.setSelected(false);
        p.dailyButton.setSelected(true);
        p.dailyDaysSpinner.setValue(24);
        p.delaySpinner.setValue(9);
        p.apply();
        // the Walker reads these with parseInt: the longest interval the panel allows still fits
        assertEquals(24L * 24 * 60 * 60 * 1000, Integer.parseInt(ini("System", "autowalk")));
        assertEquals("1", ini("System", "enableAW"));
        // No next value means 24 is the spinner's maximum.
        assertEquals(null, p.dailyDaysSpinner.getModel().getNextValue());

        PrefAutoWalk q = loaded(new PrefAutoWalk());
        assertTrue(q.dailyButton.isSelected());
        assertEquals(24, q.dailyDaysSpinner.getValue());
        assertEquals(9, q.delaySpinner.getValue());

        q.weeklyButton.setSelected(true);
        q.weeklyMinutesSpinner.setValue(90);
        q.disableCheckBox.setSelected(true);
        q.apply();
        // Weekly mode stores minutes in ms: 90 × 60 × 1000 = 5,400,000.
        assertEquals("5400000", ini("System", "autowalk"));
        PrefAutoWalk r = loaded(new PrefAutoWalk());
        assertTrue(r.weeklyButton.isSelected());
        assertEquals(90, r.weeklyMinutesSpinner.getValue());
        assertTrue(r.disableCheckBox.isSelected());
    }

    @Test
    void secureSnmp() throws Exception {
        PrefSSNMP p = loaded(new PrefSSNMP());
        ((AbstractButton) f(p, "enableSnmpBox")).setSelected(true);
        ((JSpinner) f(p, "delaySpinner")).setValue(120);
        // The checkbox and delay go to Network/SecureSNMP and SecureSNMPDelay.
        p.apply();
        assertEquals("1", ini("Network", "SecureSNMP"));
        assertEquals("120", ini("Network", "SecureSNMPDelay"));
        PrefSSNMP q = loaded(new PrefSSNMP());
        assertTrue(((AbstractButton) f(q, "enableSnmpBox")).isSelected());
        assertEquals(120, ((JSpinner) f(q, "delaySpinner")).getValue());
    }

    @Test
    void web() throws Exception {
        PrefWEB p = loaded(new PrefWEB());
        ((AbstractButton) f(p, "webCheckBox")).setSelected(true);
        ((JComboBox<?>) f(p, "webTypeCombo")).setSelectedIndex(2);
        ((JComboBox<?>) f(p, "charsetCombo")).setSelectedItem(Charset.forName("ISO-8859-1"));
        ((JSpinner) f(p, "portSpinner")).setValue(8081);
        // The combo index and port spinner go to Network/WEBType and WEBPort as strings.
        p.apply();
        assertEquals("2", ini("Network", "WEBType"));
        assertEquals("8081", ini("Network", "WEBPort"));
        PrefWEB q = loaded(new PrefWEB());
        assertTrue(((AbstractButton) f(q, "webCheckBox")).isSelected());
        assertEquals(2, ((JComboBox<?>) f(q, "webTypeCombo")).getSelectedIndex());
        assertEquals(Charset.forName("ISO-8859-1"), ((JComboBox<?>) f(q, "charsetCombo")).getSelectedItem());
        assertEquals(8081, ((JSpinner) f(q, "portSpinner")).getValue());
    }

    @Test
    void alarms() throws Exception {
        PrefAlarms p = loaded(new PrefAlarms(handler));
        JTable table = f(p, "alarmTable");
        // Row 5 is given the label at index 3; the saved config and the running map must both hold
        // that index.
        table.setValueAt(ActionHandler.alarmLabels[3], 5, 1);
        p.apply();
        assertEquals(3, PrefAlarms.loadAlarmConfig()[5]);
        assertEquals(3, ActionHandler.alarmMap[5]);
        JTable shown = f(loaded(new PrefAlarms(handler)), "alarmTable");
        assertEquals(ActionHandler.alarmLabels[3], shown.getValueAt(5, 1));
    }

    @Test
    void email() throws Exception {
        PrefEmail p = loaded(new PrefEmail(handler));
        Vector<String>[] recipients = f(p, "recipients");
        // The list of recipient group 2, changed in place inside the panel.
        recipients[2].add("ops@example.org");
        ((JTextField) f(p, "serverField")).setText("smtp.example.org");
        ((JTextField) f(p, "senderField")).setText("ups@example.org");
        ((JComboBox<?>) f(p, "authCombo")).setSelectedIndex(1);
        ((JTextField) f(p, "usernameField")).setText("mailer");
        ((JTextField) f(p, "passwordField")).setText("pw");
        p.apply();
        // the running handler takes the login as well, not only at the next start
        assertEquals(1, handler.notificationMode);
        assertEquals("mailer", handler.mailUser);
        assertEquals("pw", handler.mailPassword);
        // POSIX permissions only; on a file system without them this call throws
        // UnsupportedOperationException.
        assertTrue(Collections.disjoint(Files.getPosixFilePermissions(Path.of("ConfigEmail.xml")),
                Set.of(PosixFilePermission.GROUP_READ, PosixFilePermission.OTHERS_READ)), "the saved password is the owner's alone");

        // A new handler reads only the saved files, so this proves the settings persisted.
        ActionHandler next = new ActionHandler("PowerNETGuard");
        assertEquals("smtp.example.org", next.smtpHost);
        assertEquals("ups@example.org", next.fromAddress);
        assertEquals(1, next.notificationMode);
        assertEquals("mailer", next.mailUser);
        assertTrue(next.emailRecipients[2].contains("ops@example.org"));

        PrefEmail q = loaded(new PrefEmail(handler));
        assertEquals("smtp.example.org", ((JTextField) f(q, "serverField")).getText());
        assertEquals(1, ((JComboBox<?>) f(q, "authCombo")).getSelectedIndex());
        assertEquals("pw", ((JTextField) f(q, "passwordField")).getText());
    }

    @Test
    void sms() throws Exception {
        PrefSMS p = loaded(new PrefSMS(handler));
        Vector<String>[] phones = f(p, "phoneLists");
        phones[1].add("+390000000");
        ((JComboBox<?>) f(p, "gmsPortCombo")).setSelectedItem("/dev/ttyGSM9");
        ((JTextField) f(p, "smsCenterField")).setText("+391111");
        ((JTextField) f(p, "initStringField")).setText("AT+CMGF=1");
        ((JTextField) f(p, "sendStringField")).setText("AT+CMGS=");
        p.apply();

        // A new handler must read the port, centre number, AT strings and phone list from what
        // apply saved.
        ActionHandler next = new ActionHandler("PowerNETGuard");
        assertEquals("/dev/ttyGSM9", next.gsmPort);
        assertEquals("+391111", next.smsCenter);
        assertEquals("AT+CMGF=1", next.initString);
        assertEquals("AT+CMGS=", next.sendString);
        assertTrue(next.smsRecipients[1].contains("+390000000"));

        // a saved port that is not among the ports found now is still shown, and kept by OK
        PrefSMS q = loaded(new PrefSMS(handler));
        assertEquals("/dev/ttyGSM9", ((JComboBox<?>) f(q, "gmsPortCombo")).getSelectedItem());
        assertEquals("+391111", ((JTextField) f(q, "smsCenterField")).getText());
    }

    @Test
    void scriptAndCancel() throws Exception {
        PrefScript p = loaded(new PrefScript(handler));
        ((AbstractButton) f(p, "scriptCheckBox")).setSelected(false);
        ((AbstractButton) f(p, "scriptCheckBox")).doClick();
        ((JTextField) f(p, "pathField")).setText("/bin/true");
        p.apply();

        ActionHandler next = new ActionHandler("PowerNETGuard");
        assertTrue(next.execEnabled[0]);
        assertEquals("/bin/true", next.scriptPaths[0]);
        PrefScript q = loaded(new PrefScript(handler));
        assertTrue(((AbstractButton) f(q, "scriptCheckBox")).isSelected());
        assertEquals("/bin/true", ((JTextField) f(q, "pathField")).getText());

        // Cancel leaves the running handler on what is saved.
        ((AbstractButton) f(q, "scriptCheckBox")).doClick();
        ((JTextField) f(q, "pathField")).setText("/bin/false");
        // cancel must leave the running handler on the saved values.
        q.cancel();
        assertTrue(handler.execEnabled[0]);
        assertEquals("/bin/true", handler.scriptPaths[0]);
    }

    @Test
    void sound() throws Exception {
        PrefSound p = loaded(new PrefSound(handler));
        ((AbstractButton) f(p, "soundCheckBox")).setSelected(false);
        ((AbstractButton) f(p, "soundCheckBox")).doClick();
        ((JTextField) f(p, "pathField")).setText("alarm.mp3");
        p.apply();

        ActionHandler next = new ActionHandler("PowerNETGuard");
        assertTrue(next.soundEnabled[0]);
        assertEquals("alarm.mp3", next.soundFiles[0]);
        PrefSound q = loaded(new PrefSound(handler));
        assertTrue(((AbstractButton) f(q, "soundCheckBox")).isSelected());
        assertEquals("alarm.mp3", ((JTextField) f(q, "pathField")).getText());
    }

    @Test
    void log() throws Exception {
        // Removes any saved log config, so the panel starts from defaults.
        new File("ConfigLog.xml").delete();
        PrefLog p = loaded(new PrefLog(handler));
        JTable table = f(p, "table");
        // with nothing saved yet the six levels are listed, none logged
        assertEquals(6, table.getRowCount());
        // The row is selected before its check cell is set, as a user's click would do.
        table.setRowSelectionInterval(2, 2);
        table.setValueAt(true, 2, 0);
        p.apply();

        ActionHandler next = new ActionHandler("PowerNETGuard");
        // Only level 2 was checked, so only index 2 is true.
        assertArrayEquals(new boolean[] { false, false, true, false, false, false }, next.logEnabled);
        JTable shown = f(loaded(new PrefLog(handler)), "table");
        assertEquals(true, shown.getValueAt(2, 0));
        assertEquals(false, shown.getValueAt(1, 0));
    }

    @Test
    void okInTheDialogKeepsWhatIsSaved() throws Exception {
        // The port and locale are saved first; the dialog's OK must write the same values back.
        PrefWEB w = loaded(new PrefWEB());
        ((JSpinner) f(w, "portSpinner")).setValue(8082);
        w.apply();
        PrefLang l = loaded(new PrefLang());
        ((AbstractButton) f(l, "turkishButton")).setSelected(true);
        l.apply();

        // as Options > Preferences builds it
        JPrefDialog dialog = new JPrefDialog(null, "Preferences");
        // A fresh, unloaded set of panels in the dialog's order; refreshPanels has to fill them
        // from the files.
        Vector<JPrefPanel> prefs = new Vector<JPrefPanel>();
        prefs.add(new PrefService());
        prefs.add(new PrefLang());
        prefs.add(new PrefAutoWalk());
        prefs.add(new PrefSSNMP());
        prefs.add(new PrefWEB());
        prefs.add(new PrefAlarms(handler));
        prefs.add(new PrefEmail(handler));
        prefs.add(new PrefSMS(handler));
        prefs.add(new PrefScript(handler));
        prefs.add(new PrefSound(handler));
        prefs.add(new PrefLog(handler));
        dialog.buildDialog(prefs);
        dialog.refreshPanels();
        // The OK button is found by its label from the bundle, in the JVM's default locale.
        String ok = java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("OK");
        for (AbstractButton b : buttons(dialog.getContentPane(), new Vector<AbstractButton>()))
            if (ok.equals(b.getText()))
                b.doClick();

        // Had any panel not loaded the saved values, OK would have overwritten them.
        assertEquals("8082", ini("Network", "WEBPort"));
        assertEquals("tr,TR", ini("Java common", "Locale"));
    }

    /**
     * Collects every button under c, depth-first, into found and returns it.
     */
    static Vector<AbstractButton> buttons(Component c, Vector<AbstractButton> found) {
        if (c instanceof AbstractButton)
            found.add((AbstractButton) c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                buttons(child, found);
        return found;
    }
}
