/*
 * Opens the registration dialog once for each of three inputs: a typed key, no key with Demo
 * pressed, and the fixed code bytes as a key. Each round fills the fields, presses OK, expects the
 * wrong-licence message, dismisses it and waits for the dialog to close. It then checks that the
 * stored licence is unchanged and still invalid. The helpers search component trees recursively
 * and poll the window list.
 */
package com.galberio.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.galberio.swing.UserAdmin;
import com.galberio.util.PremiumLicense;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Start with no valid licence: the registration dialog refuses every key with the wrong-key
 * message and stores nothing, so the start's second check fails too.
 */
public class RegistrationDialog2Test {

    @Test
    void refusesTypedAndDemoKeys() throws Exception {
        // Read once before the loop; every round compares against this value.
        String stored = UserAdmin.getLicense();
        String wrong = ResourceBundle.getBundle("i18n/ManagerBundle").getString("wronglic");
        for (String key : new String[] {"AB12C-PQ34R-ST56U-VW78X-YZ90A", null, new String(PremiumLicense.getFixedCodeBytes())}) {
            // as UPSnmp.main does when the stored licence is not valid
            SwingUtilities.invokeLater(() -> new RegistrationDialog2(null, null, true));
            // Each round waits for the new dialog to show before searching its components.
            RegistrationDialog2 dialog = (RegistrationDialog2) waitFor(w -> w instanceof RegistrationDialog2);
            List<JTextField> fields = find(dialog, JTextField.class);
            List<JButton> buttons = find(dialog, JButton.class);
            // the licence field is the one with the key filter
            JTextField license = fields.stream().filter(f -> f.getKeyListeners().length > 0
                    && f.getKeyListeners()[0] instanceof TextLicense).findFirst().get();
            // Every text field gets the same text first, and the licence field is overwritten only
            // when a key is given; with no key the Demo button is clicked instead.
            SwingUtilities.invokeAndWait(() -> {
                for (JTextField f : fields)
                    f.setText("Jane Roe");
                if (key != null)
                    license.setText(key);
                else
                    buttons.stream().filter(b -> b.getText().equals("Demo")).findFirst().get().doClick();
            });
            JButton ok = buttons.stream().filter(b -> b.getText().equals("OK")).findFirst().get();
            // Clicked later, so this thread can wait for the message while the click may still be
            // running.
            SwingUtilities.invokeLater(ok::doClick);
            // The cast happens only after the JDialog test succeeds, because && stops at the first
            // false operand.
            JDialog message = (JDialog) waitFor(w -> w instanceof JDialog && !find((JDialog) w, JOptionPane.class).isEmpty());
            assertEquals(wrong, find(message, JOptionPane.class).get(0).getMessage());
            SwingUtilities.invokeAndWait(message::dispose);
            // The registration dialog must close once the message is dismissed; only then is the
            // stored licence checked.
            waitGone(dialog);
            assertEquals(stored, UserAdmin.getLicense());
            assertFalse(PremiumLicense.isValidSerial(UserAdmin.getLicensedUser(), UserAdmin.getLicensedCompany(), UserAdmin.getLicense()));
        }
    }

    /**
     * Depth first: each match is added before those nested inside it.
     */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    /**
     * Polls about ten seconds, 100 times at 100 ms. assertNotNull(null, ...) then fails the test
     * with the message, so the return below is never reached.
     */
    static Window waitFor(Predicate<Window> p) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && p.test(w))
                    return w;
            Thread.sleep(100);
        }
        assertNotNull(null, "window did not show");
        return null;
    }

    /**
     * Waits at most about ten seconds, then fails if the window is still showing.
     */
    static void waitGone(Window w) throws InterruptedException {
        for (int i = 0; i < 100 && w.isShowing(); i++)
            Thread.sleep(100);
        assertFalse(w.isShowing());
    }
}
