/*
 * Runs the login dialog on a worker thread, started by the logout actions, with the dialog placed
 * over the manager's maintenance panel.
 */
package Venus.manager;

import com.galberio.swing.PNGLoginService;
import com.galberio.swing.UserAdmin;

import org.jdesktop.swingx.JXLoginPane;

/**
 * Shows the login dialog.
 */
class POWERNETGuardLogin implements Runnable {

    private ManagerUI manager;

    POWERNETGuardLogin(ManagerUI container) {
        this.manager = container;
    }

    public void run() {
        JXLoginPane.showLoginDialog(manager.maintenancePanel, new PNGLoginService(UserAdmin.getLoginUsers(), manager));
    }
}
