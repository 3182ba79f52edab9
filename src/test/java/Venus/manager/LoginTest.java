/*
 * Drives the login pane with the same login service UPSnmp.main uses. A wrong password leaves the
 * status FAILED and nobody logged in, and a second try logs in root and hides the frame. The
 * second test clicks the logout item of the first menu and expects the guest user. It then uses
 * the login dialog that opens to fail once and log root back in.
 */
package Venus.manager;

import static Venus.manager.MainWindowFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import Venus.UPSnmp;

import com.galberio.swing.PNGLoginService;
import com.galberio.swing.UserAdmin;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

import org.jdesktop.swingx.JXLoginPane;
import org.junit.jupiter.api.Test;

/** Login frame of UPSnmp.main, and logout with login again from the main window. */
class LoginTest {

    static void login(JXLoginPane panel, String password) throws Exception {
        // On the EDT: sets the password and fires the pane's login action with no event, as its
        // login button would; callers poll the status afterwards.
        onEdt(() -> {
            panel.setPassword(password.toCharArray());
            panel.getActionMap().get(JXLoginPane.LOGIN_ACTION_COMMAND).actionPerformed(null);
        });
    }

    @Test
    void loginFrameRefusesWrongPasswordAndLogsInAdmin() throws Exception {
        ManagerUI ui = start();
        // Clearing currentUser makes the null check below show the wrong password logged nobody
        // in, rather than a user left by an earlier test.
        ManagerUI.currentUser = null;
        // A one-element array lets the lambda run on the EDT and hand the frame back.
        JXLoginPane.JXLoginFrame[] f = new JXLoginPane.JXLoginFrame[1];
        onEdt(() -> {
            // as UPSnmp.main builds it
            f[0] = JXLoginPane.showLoginFrame(new PNGLoginService(UPSnmp.loginUsers, ui));
            f[0].getPanel().setUserName(UserAdmin.root.name);
            f[0].setVisible(true);
        });
        JXLoginPane panel = f[0].getPanel();

        login(panel, "wrong");
        // waitUntil gives up silently after about 10 seconds; the assertion after it is what
        // fails.
        waitUntil(() -> panel.getStatus() == JXLoginPane.Status.FAILED);
        assertEquals(JXLoginPane.Status.FAILED, panel.getStatus());
        assertNull(ManagerUI.currentUser, "a wrong password logs nobody in");
        assertTrue(f[0].isVisible());

        login(panel, "");
        waitUntil(() -> !f[0].isVisible());
        assertFalse(f[0].isVisible(), "main's wait loop ends");
        assertSame(UserAdmin.root, ManagerUI.currentUser);
        assertTrue(ManagerUI.currentUser.canEditTree);
    }

    @Test
    void logoutAndLoginAgain() throws Exception {
        ManagerUI ui = start();
        ui.login(UserAdmin.root);
        String text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("userlogout");
        JMenuItem logout = null;
        // Searches the first menu for the item with the logout text; the last match wins, and no
        // match leaves item null so the click throws.
        for (Component c : ui.getJMenuBar().getMenu(0).getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                logout = (JMenuItem) c;
            }
        }
        JMenuItem item = logout;
        onEdt(item::doClick);
        assertSame(UserAdmin.guest, ManagerUI.currentUser, "logged out to the guest user");
        assertFalse(ManagerUI.currentUser.canEditTree);

        // POWERNETGuardLogin shows the login dialog
        JXLoginPane panel = waitFor(JXLoginPane.class, p -> p.isShowing());
        onEdt(() -> panel.setUserName(UserAdmin.root.name));
        login(panel, "nope");
        waitUntil(() -> panel.getStatus() == JXLoginPane.Status.FAILED);
        assertSame(UserAdmin.guest, ManagerUI.currentUser);
        login(panel, "");
        waitUntil(() -> ManagerUI.currentUser == UserAdmin.root);
        assertSame(UserAdmin.root, ManagerUI.currentUser);
        waitUntil(() -> !panel.isShowing());
        assertFalse(panel.isShowing());
    }
}
