/*
 * Drives the Users preferences panel the way a user does and then checks what a later start sees.
 * editUser presses a panel button found by its localized label, polls for the EditUser window, and
 * fills in its fields and rights on the event thread before pressing OK. The test adds three
 * users, edits one, marks one as the start user, deletes one and applies. Only after apply does it
 * read the stored users back through PNGLoginServiceTest.freshStart, so that call order must stay.
 * The last step logs the viewer into the main window and expects device selection to be refused
 * with a message.
 */
package Venus.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.UPSnmp;

import com.galberio.swing.PNGLoginService;
import com.galberio.swing.PNGLoginServiceTest;
import com.galberio.swing.UserAdmin;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * User administration as a user runs it: add, edit, delete users in the Users panel, OK, and log
 * in at the next start with the rights given.
 */
public class PrefUsersTest {

    /**
     * Holds the localized labels; the button argument of editUser is a key into this bundle, not
     * the label text.
     */
    static final ResourceBundle UPS = ResourceBundle.getBundle("i18n/ups");

    /** Presses a button of the panel that opens EditUser, fills it in and presses its OK. */
    static void editUser(PrefUsers panel, String button, String name, String password, String... rights)
            throws Exception {
        // Buttons are matched by label, so each button sharing that label is clicked. invokeLater
        // keeps this thread free to poll for the dialog, because the click may not return until
        // the dialog closes.
        for (AbstractButton b : PrefPanelsTest.buttons(panel, new java.util.Vector<AbstractButton>()))
            if (UPS.getString(button).equals(b.getText()))
                SwingUtilities.invokeLater(b::doClick);
        EditUser dialog = null;
        // Polls at most 100 times at 100 ms, so about ten seconds, and stops at the first showing
        // EditUser.
        for (int i = 0; dialog == null && i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof EditUser && w.isShowing())
                    dialog = (EditUser) w;
        }
        // An effectively final copy, so the lambda below can capture it.
        EditUser d = dialog;
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JTextField) PrefPanelsTest.f(d, "nameField")).setText(name);
                ((JTextField) PrefPanelsTest.f(d, "passwordField")).setText(password);
                ((JTextField) PrefPanelsTest.f(d, "repasswordField")).setText(password);
                // All seven check boxes are set, not only the named ones, so a right left out is
                // cleared. For example, editing op with only monitorCheck drops the controlCheck
                // it had.
                for (String right : new String[] { "monitorCheck", "controlCheck", "defineCheck", "showLogGraphCheck",
                        "clearLogCheck", "userAdminCheck", "adminCheck" })
                    ((AbstractButton) PrefPanelsTest.f(d, right)).setSelected(java.util.Arrays.asList(rights).contains(right));
                ((AbstractButton) PrefPanelsTest.f(d, "okButton")).doClick();
            } catch (Exception e) {
                // Checked reflection failures are wrapped here; invokeAndWait then rethrows them
                // to the test as an InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        // This empty task returns only after the events queued by the OK click have run, so the
        // table is up to date when the caller reads it.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void addEditDeleteUsersThenLogInWithTheirRights() throws Exception {
        // load fills the table from the stored users. first is the row count before the test, and
        // the test expects new rows appended in order: op at first, temp at first + 1 and viewer
        // at first + 2.
        PrefUsers panel = new PrefUsers();
        panel.load();
        JTable table = panel.userTable;
        int first = table.getRowCount();

        editUser(panel, "addnew", "op", "pw1", "monitorCheck", "controlCheck");
        editUser(panel, "addnew", "temp", "t");
        editUser(panel, "addnew", "viewer", "v", "showLogGraphCheck");
        // Each add must yield exactly one row.
        assertEquals(first + 3, table.getRowCount());

        // The selected row tells the panel which user the edit dialog opens for.
        table.setRowSelectionInterval(first, first);
        editUser(panel, "edit", "op", "pw2", "monitorCheck");

        // the viewer becomes the user started with, then temp (before it) is deleted
        table.setRowSelectionInterval(first + 2, first + 2);
        // The value goes into column 0 of the viewer's row. Once temp's row is deleted, the viewer
        // moves up to first + 1.
        table.setValueAt(true, first + 2, 0);
        table.setRowSelectionInterval(first + 1, first + 1);
        // The click runs synchronously on the event thread, so the row count below is read only
        // after the delete has finished.
        SwingUtilities.invokeAndWait(() -> {
            for (AbstractButton b : PrefPanelsTest.buttons(panel, new java.util.Vector<AbstractButton>()))
                if (UPS.getString("Delete").equals(b.getText()))
                    b.doClick();
        });
        assertEquals(first + 2, table.getRowCount());
        // Writes the panel's changes; the fresh start below sees only what apply stored.
        panel.apply();

        // A fresh start loads UserAdmin in a new class loader, so users come from storage and not
        // from this loader's static state.
        PNGLoginServiceTest.Start start = PNGLoginServiceTest.freshStart();
        // pw1 must fail because the edit replaced it, and temp must fail because it was deleted.
        assertFalse(start.authenticate("op", "pw1"));
        assertFalse(start.authenticate("temp", "t"));
        assertTrue(start.authenticate("op", "pw2"));
        // right reads the user last logged in, so each check must follow the matching
        // authenticate. The test expects monitorCheck to give canOperate and a missing
        // controlCheck to leave canControl false.
        assertTrue(start.right("canOperate"));
        assertFalse(start.right("canControl"));
        assertTrue(start.authenticate("viewer", "v"));
        assertFalse(start.right("canOperate"));
        // showLogGraphCheck is expected to grant canViewLogs.
        assertTrue(start.right("canViewLogs"));
        // Reached by reflection because this UserAdmin comes from the fresh loader, not the test's
        // loader.
        Object defaultUser = start.service.getClass().getClassLoader().loadClass("com.galberio.swing.UserAdmin")
                .getMethod("getDefaultUser").invoke(null);
        assertEquals("viewer", defaultUser.toString());

        // logged in to the main window, the viewer may not select a device to watch
        assertTrue(new PNGLoginService(UserAdmin.getLoginUsers(), UPSnmp.managerUi).authenticate("viewer", "v".toCharArray(), null));
        // A one-element array lets the lambda hand the message back to the test.
        String[] shown = new String[1];
        // selectNode may not return while its message is open, so a second thread polls the
        // windows up to 100 times, 100 ms apart. It records the message of any showing window
        // holding a JOptionPane and disposes that window.
        Thread confirm = new Thread(() -> {
            try {
                for (int i = 0; shown[0] == null && i < 100; i++) {
                    Thread.sleep(100);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            javax.swing.JOptionPane o = w.isShowing() ? PrefPanelsTest.find(w, javax.swing.JOptionPane.class) : null;
                            if (o != null) {
                                shown[0] = String.valueOf(o.getMessage());
                                w.dispose();
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        });
        confirm.start();
        // Runs on the test thread; confirm.join below waits until a message was seen or the
        // polling ran out.
        UPSnmp.selectNode(null, true);
        confirm.join();
        // If no message appeared, shown[0] stays null, because the thread swallows its exceptions,
        // and this comparison fails.
        assertEquals(ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), shown[0]);
    }
}
