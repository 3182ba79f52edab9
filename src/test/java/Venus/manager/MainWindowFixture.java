package Venus.manager;

import Venus.UPSnmp;

import com.galberio.SNMP.ManagerScheduler;
import com.galberio.swing.UserAdmin;
import com.galberio.util.EventLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Builds the program's classes the way UPSnmp.main joins them after its licence check, and drives
 * the windows it opens (dialogs, file choosers) the way a user does.
 */
public final class MainWindowFixture {

    /**
     * Shared by every test class in the JVM; it stays null until the first start, so the main
     * window is built only once.
     */
    static UPSnmp upsmon;

    private MainWindowFixture() {
    }

    /** Stores a licence of type A (no device limit), then builds what UPSnmp.main builds after the check. */
    static synchronized ManagerUI start() throws Exception {
        // Later calls skip the setup and return the window already built. Tests therefore share
        // one device tree.
        if (upsmon == null) {
            UserAdmin.register("Test", "Lab", "XXXXXXA");
            ManagerUI ui = UPSnmp.managerUi;
            UPSnmp.loginUsers = UserAdmin.getLoginUsers();
            ui.login(UserAdmin.root);
            // Create the UPSnmp and its event log only when the UI has none yet. Either way upsmon
            // then takes the one the UI holds.
            if (ui.snmp == null) {
                upsmon = new UPSnmp();
                UPSnmp.eventLog = new EventLog("", ManagerUI.eventLog2);
                ui.setSnmp(upsmon);
            }
            upsmon = ui.snmp;
            if (UPSnmp.scheduler == null) {
                UPSnmp.scheduler = new ManagerScheduler(upsmon);
            }
            // Waits until the window is shown, because waitFor only searches windows that are
            // showing.
            SwingUtilities.invokeAndWait(() -> {
                ui.setSize(900, 760);
                ui.setLocationRelativeTo(null);
                ui.setVisible(true);
            });
        }
        return UPSnmp.managerUi;
    }

    /**
     * Returns at once. Use it for actions that open a modal dialog, which would otherwise block
     * the caller until the dialog closes.
     */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /**
     * Blocks until r has run. Never pass it something that opens a modal dialog.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Component c, Class<T> cls, Predicate<T> p) {
        if (cls.isInstance(c) && p.test((T) c)) {
            return (T) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, cls, p);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Adds every component of the class inside the container to the list, depth first. */
    public static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                find((Container) child, type, found);
        }
        return found;
    }

    /** Waits for a shown window that holds a component of the class that matches. */
    static <T extends Component> T waitFor(Class<T> cls, Predicate<T> p) throws InterruptedException {
        // 200 rounds of 50 ms, so about 10 seconds before it fails.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    T t = find(w, cls, p);
                    if (t != null) {
                        return t;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window with " + cls.getSimpleName());
    }

    /** Presses the button with this text in the window that shows it. */
    static void press(String text) throws Exception {
        // isShowing skips a button with the same text in a hidden panel or a closed dialog.
        AbstractButton b = waitFor(AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing());
        onEdt(b::doClick);
    }

    static void pressYes() throws Exception {
        press(UIManager.getString("OptionPane.yesButtonText"));
    }

    static void pressOk() throws Exception {
        press(UIManager.getString("OptionPane.okButtonText"));
    }

    /** Picks the file in the file chooser that is shown. */
    static void choose(File f) throws Exception {
        JFileChooser fc = waitFor(JFileChooser.class, x -> true);
        onEdt(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    /**
     * After about 10 seconds it returns without failing. Callers assert the condition themselves
     * afterwards.
     */
    static void waitUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
