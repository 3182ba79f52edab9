/*
 * Starts the program in a second JVM whose helper thread fills in and submits the registration
 * dialog. The parent checks the child's output and exit code: the refusal message appeared, main
 * neither returned nor opened the main window, and the process exited with 0. The other test
 * writes a locale with a language and no country into jupsmon.ini and sets Italy as the default.
 * It then expects the default locale to be en once UPSnmp.managerUi is read, and restores the
 * file's original bytes at the end.
 */
package Venus;

import static org.junit.jupiter.api.Assertions.*;

import com.galberio.activation.RegistrationDialog2;
import com.lanrotor.util.ConfigFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The program's start: the registration dialog refuses the key and the program exits. */
class UPSnmpStartTest {

    /** Runs UPSnmp.main in its own JVM while it types a key into the registration dialog. */
    public static final class Probe {
        public static void main(String[] args) throws Exception {
            // The user thread is a daemon, so it cannot keep the child JVM alive once the
            // program's own threads end.
            Thread user = new Thread(() -> {
                try {
                    RegistrationDialog2 reg = (RegistrationDialog2) waitWindow(RegistrationDialog2.class);
                    SwingUtilities.invokeAndWait(() -> {
                        // Texts go into the text fields in the order fields finds them, depth
                        // first; more than three fields throws ArrayIndexOutOfBoundsException
                        // inside invokeAndWait.
                        String[] typed = {"Tester", "Lab", "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY"};
                        int i = 0;
                        for (JTextField t : fields(reg, new java.util.ArrayList<>())) {
                            t.setText(typed[i++]);
                        }
                    });
                    click(reg, "OK");
                    // The next shown JDialog that is not the registration dialog is taken as the
                    // message box.
                    Window msg = waitWindow(javax.swing.JDialog.class);
                    JOptionPane pane = find(msg, JOptionPane.class);
                    // The MESSAGE: prefix lets the parent JVM find the message text in the merged
                    // output.
                    System.out.println("MESSAGE:" + pane.getMessage());
                    // The button text comes from UIManager, the same key JOptionPane labels its OK
                    // button with.
                    click(msg, javax.swing.UIManager.getString("OptionPane.okButtonText"));
                } catch (Exception e) {
                    // Errors are only printed, so a failure here shows up as a missing MESSAGE
                    // line in the parent's check.
                    e.printStackTrace();
                }
            });
            user.setDaemon(true);
            user.start();
            // If main returns normally the next line prints; the parent expects it never to.
            UPSnmp.main(new String[0]);
            System.out.println("MAIN RETURNED");
        }

        /**
         * Has no time limit of its own; the parent's 120 second wait bounds the whole child run.
         */
        static Window waitWindow(Class<?> cls) throws InterruptedException {
            while (true) {
                for (Window w : Window.getWindows()) {
                    // When another class is asked for, the registration dialog is skipped so a
                    // search for JDialog does not return it.
                    if (cls.isInstance(w) && w.isShowing() && !(w instanceof RegistrationDialog2 && cls != RegistrationDialog2.class)) {
                        return w;
                    }
                }
                Thread.sleep(50);
            }
        }

        static java.util.List<JTextField> fields(Container c, java.util.List<JTextField> l) {
            for (Component x : c.getComponents()) {
                if (x instanceof JTextField) {
                    l.add((JTextField) x);
                } else if (x instanceof Container) {
                    fields((Container) x, l);
                }
            }
            return l;
        }

        @SuppressWarnings("unchecked")
        static <T> T find(Container c, Class<T> cls) {
            for (Component x : c.getComponents()) {
                if (cls.isInstance(x)) {
                    return (T) x;
                }
                if (x instanceof Container) {
                    T t = find((Container) x, cls);
                    if (t != null) {
                        return t;
                    }
                }
            }
            return null;
        }

        static void click(Container c, String text) throws Exception {
            for (Component x : c.getComponents()) {
                if (x instanceof JButton && text.equals(((JButton) x).getText())) {
                    // The click is queued with invokeLater so a modal dialog it opens does not
                    // block this thread.
                    SwingUtilities.invokeLater(((JButton) x)::doClick);
                    return;
                } else if (x instanceof Container) {
                    click((Container) x, text);
                }
            }
        }
    }

    @Test
    void startEndsAtRefusedRegistration() throws Exception {
        // The child's class path is java.class.path plus the URLs of this class loader when it is
        // a URLClassLoader, so the child sees the same classes.
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        ClassLoader loader = Probe.class.getClassLoader();
        if (loader instanceof java.net.URLClassLoader) {
            for (java.net.URL u : ((java.net.URLClassLoader) loader).getURLs()) {
                cp.append(File.pathSeparator).append(new File(u.toURI()).getPath());
            }
        }
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", cp.toString(), Probe.class.getName());
        pb.redirectErrorStream(true);
        Process p = pb.start();
        // Reading all output first blocks until the child closes its output, so the child never
        // stalls on a full pipe; waitFor then gives it at most 120 seconds more.
        byte[] out = p.getInputStream().readAllBytes();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        String text = new String(out, StandardCharsets.UTF_8);
        // The expected text comes from the same bundle, in this JVM's default locale.
        String wrong = ResourceBundle.getBundle("i18n/ManagerBundle").getString("wronglic");
        assertTrue(text.contains("MESSAGE:" + wrong), text);
        assertEquals(0, p.exitValue());
        assertFalse(text.contains("MAIN RETURNED"));
        assertFalse(text.contains("Running as application"), "no main window after the refused key");
    }

    /** A locale saved with no country ("en,") is put into use when the main window reads the settings. */
    @Test
    void localeSavedWithoutCountryIsReadBack() throws Exception {
        // The original bytes are kept so finally can write them back whatever the assertions do.
        byte[] settings = Files.readAllBytes(Paths.get("jupsmon.ini"));
        try {
            ConfigFile ini = new ConfigFile("jupsmon.ini");
            ini.setString("Java common", "Locale", "en,");
            ini.save2("jupsmon.ini", " Java section");
            // A different default beforehand means a pass shows the saved locale was applied, not
            // left from before.
            Locale.setDefault(Locale.ITALY);
            assertNotNull(UPSnmp.managerUi);
            assertEquals(new Locale("en", ""), Locale.getDefault());
        } finally {
            Files.write(Paths.get("jupsmon.ini"), settings);
        }
    }
}
