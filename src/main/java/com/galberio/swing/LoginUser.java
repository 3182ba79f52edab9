package com.galberio.swing;

import java.io.Serializable;

/**
 * A user of the program and its rights; stored in users.p7c by UserAdmin and sent over RMI.
 */
public class LoginUser implements Serializable {

    /**
     * Keep this fixed: users.p7c and RMI peers can only read users written with the same value.
     */
    private static final long serialVersionUID = 1L;

    public String name;
    /** The tree path the user starts at. */
    public String path;
    public String description;
    /**
     * Compared element by element in PNGLoginService.
     */
    public char[] password;

    // The rights, in the order of the constructors
    public boolean monitor;
    public boolean control;
    public boolean define;
    /** No caller reads it; EditUser always passes false. */
    public boolean reserved;
    public boolean showLogGraph;
    public boolean clearLog;
    public boolean userAdmin;
    public boolean admin;

    // What the program checks, taken from the rights
    public boolean canMonitor;
    public boolean canOperate;
    public boolean canControl;
    public boolean canEditTree;
    public boolean canViewLogs;
    public boolean canViewGraphs;
    public boolean canRecordLog;
    public boolean privileged;
    public boolean canManageUsers;
    public boolean canConfigure;
    public boolean authorized;
    /**
     * No constructor changes it, so every new user starts enabled.
     */
    public boolean enabled = true;

    /**
     * Starts the user at the path "Network:".
     */
    public LoginUser(String name, String description, char[] password,
            boolean monitor, boolean control, boolean define, boolean reserved,
            boolean showLogGraph, boolean clearLog, boolean userAdmin, boolean admin) {
        this(name, "Network:", description, password, monitor, control, define, reserved,
                showLogGraph, clearLog, userAdmin, admin);
    }

    public LoginUser(String name, String path, String description, char[] password,
            boolean monitor, boolean control, boolean define, boolean reserved,
            boolean showLogGraph, boolean clearLog, boolean userAdmin, boolean admin) {
        // The can* flags below are derived only here. Changing a right field afterwards leaves
        // them as they were.
        this.name = name;
        this.path = path;
        this.description = description;
        this.password = password;
        this.monitor = monitor;
        this.control = control;
        this.define = define;
        this.reserved = reserved;
        this.showLogGraph = showLogGraph;
        this.clearLog = clearLog;
        this.userAdmin = userAdmin;
        this.admin = admin;
        // Selecting a device to watch it is monitoring, here and in the applet.
        canMonitor = canOperate = authorized = monitor;
        canControl = control;
        canEditTree = define;
        // This one right grants three checks.
        canViewLogs = canViewGraphs = canRecordLog = showLogGraph;
        privileged = clearLog;
        canManageUsers = userAdmin;
        canConfigure = admin;
    }

    /**
     * Lists and combo boxes show a user by this name.
     */
    @Override
    public String toString() {
        return name;
    }
}
