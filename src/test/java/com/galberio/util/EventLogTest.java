/*
 * Writes lines through EventLog into event.log and checks them in the file and in EventLogView2. A
 * second, fresh view is expected to read them back from the file. The second test clears the log
 * through the view's button and answers its confirmation from a helper thread, because the click
 * blocks. Each test first empties event.log. Logging happens only after view.setEventLog, as in
 * the program.
 */
package com.galberio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Venus.manager.ManagerUI;

import com.galberio.graph.EventLogView2;
import com.galberio.swing.LoginUser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Event.log lines written by EventLog and shown by EventLogView2. */
class EventLogTest {

    /**
     * Depth-first search for the first JTable; a subtree that holds one is searched a second time
     * to return it.
     */
    static JTable table(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable) {
                return (JTable) child;
            }
            if (child instanceof Container && table((Container) child) != null) {
                return table((Container) child);
            }
        }
        return null;
    }

    @Test
    void linesAreWrittenShownAndReadBack() throws Exception {
        Files.write(Path.of("event.log"), new byte[0]); // emptied, not removed: other logs may hold it open
        // as UPSnmp.main and ManagerUI.setSnmp join them
        EventLogView2 view = new EventLogView2();
        EventLog log = new EventLog("", view);
        view.setEventLog(log);

        log.log(true, "Alarm", "UPS-1", "Batteria in esaurimento: più di 5 minuti");
        log.log(false, " ", "UPS-2", "End of event");
        // stop comes before the file is read; the assertions count on every logged line being in
        // the file by then.
        log.stop();

        List<String> lines = Files.readAllLines(Path.of("event.log"), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        // Lines are tab-separated with five fields: the +/- flag, the type, field 2, the device
        // and the text.
        String[] f = lines.get(0).split("\t");
        assertEquals(5, f.length);
        // A true first argument writes "+", false writes "-".
        assertEquals("+", f[0]);
        assertEquals("Alarm", f[1]);
        assertEquals("UPS-1", f[3]);
        assertEquals("-", lines.get(1).split("\t")[0]);

        // The view puts the newest line first: row 0 is UPS-2, the last one logged.
        JTable shown = table(view);
        assertEquals(2, shown.getRowCount());
        assertEquals("UPS-2", shown.getValueAt(0, 3));

        // a new view (the next start) reads every line back from the file, accents intact
        JTable reread = table(new EventLogView2());
        assertEquals(2, reread.getRowCount());
        // The reread view also puts the newest first, so the older UPS-1 line is row 1.
        assertEquals("UPS-1", reread.getValueAt(1, 3));
        assertEquals("Batteria in esaurimento: più di 5 minuti", reread.getValueAt(1, 4));
        // Field 2 as written must equal column 2 after rereading.
        assertEquals(f[2], reread.getValueAt(1, 2));
    }

    /** Answers the confirmation dialog the clear button opens (it blocks this thread). */
    static void answer(int option) {
        // The click blocks the test thread, so this thread polls for the dialog, up to 100 times
        // at 50 ms, about five seconds. It sets the answer on the event thread. If no dialog
        // appears in time, nothing is answered.
        new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows()) {
                    // Only visible JDialogs are searched for a JOptionPane.
                    JOptionPane pane = w.isVisible() && w instanceof JDialog ? find((Container) w) : null;
                    if (pane != null) {
                        SwingUtilities.invokeLater(() -> pane.setValue(option));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    /**
     * Same depth-first search as table, for a JOptionPane.
     */
    static JOptionPane find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            if (child instanceof Container && find((Container) child) != null) {
                return find((Container) child);
            }
        }
        return null;
    }

    /**
     * Depth-first search for a JButton with exactly this text.
     */
    static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container && button((Container) child, text) != null) {
                return button((Container) child, text);
            }
        }
        return null;
    }

    @Test
    void clearAsksFirstAndOnlyOkClears() throws Exception {
        // The clear button acts under this user, who holds every right.
        ManagerUI.currentUser = new LoginUser("admin", "", new char[0], true, true, true, true, true, true, true, true);
        Files.write(Path.of("event.log"), new byte[0]); // emptied, not removed: other logs may hold it open
        EventLogView2 view = new EventLogView2();
        EventLog log = new EventLog("", view);
        view.setEventLog(log);
        log.log(true, "Alarm", "UPS-1", "first");
        JButton clear = button(view, ResourceBundle.getBundle("i18n/ManagerBundle").getString("clear"));

        // Cancel must keep the existing line, so after "second" there are two rows.
        answer(JOptionPane.CANCEL_OPTION);
        clear.doClick();
        log.log(true, "Alarm", "UPS-1", "second");
        assertEquals(2, table(view).getRowCount());

        // Closing the dialog without an answer must keep the rows too.
        answer(JOptionPane.CLOSED_OPTION);
        clear.doClick();
        assertEquals(2, table(view).getRowCount());

        // OK empties both the table and the file. A line logged afterwards is then the only one in
        // either.
        answer(JOptionPane.OK_OPTION);
        clear.doClick();
        assertEquals(0, table(view).getRowCount());
        assertEquals(0, Files.size(Path.of("event.log")));
        log.log(true, "Alarm", "UPS-1", "third");
        log.stop();
        assertEquals(1, Files.readAllLines(Path.of("event.log")).size());
        assertEquals(1, table(view).getRowCount());
    }
}
