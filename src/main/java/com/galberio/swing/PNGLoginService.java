package com.galberio.swing;

import Venus.manager.ManagerGui;

import java.util.Arrays;
import java.util.Vector;

import org.jdesktop.swingx.auth.LoginService;

/**
 * Checks a name and password typed in the login pane against the user list and logs the user
 * in to the GUI.
 */
public class PNGLoginService extends LoginService {

    private Vector<LoginUser> users;
    private ManagerGui gui;

    public PNGLoginService(Vector<LoginUser> users, ManagerGui gui) {
        this.users = users;
        this.gui = gui;
    }

    /**
     * The name must match exactly and the password arrays must hold the same chars; server is
     * ignored. With duplicate names, the first user in the list is logged in.
     */
    @Override
    public boolean authenticate(String name, char[] password, String server) {
        for (LoginUser user : users) {
            if (user.name.equals(name) && Arrays.equals(user.password, password)) {
                gui.login(user);
                return true;
            }
        }
        return false;
    }
}
