/*
 * Saves a user with UserAdmin, then logs in through a PNGLoginService built in a new class loader,
 * as the next program start would. freshStart loads UserAdmin, ManagerGui and PNGLoginService
 * afresh, passes a ManagerGui proxy that captures the user given to login, and returns both
 * through Start. Start reaches them by reflection because their classes differ from this loader's.
 */
package com.galberio.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.jdesktop.swingx.auth.LoginService;
import org.junit.jupiter.api.Test;

/**
 * Login against the users UserAdmin stored in users.p7c, read back as the program does at its
 * next start: by a UserAdmin loaded afresh.
 */
public class PNGLoginServiceTest {

    /** The login service of a fresh start (new class loader) and the user it logged in to the GUI. */
    public static class Start {
        /**
         * Built by the fresh loader, so only reflection can call it.
         */
        public Object service;
        public Object loggedIn;

        /**
         * Calls authenticate with no third argument (null) and returns its result.
         */
        public boolean authenticate(String name, String password) throws Exception {
            return (Boolean) service.getClass().getMethod("authenticate", String.class, char[].class, String.class)
                    .invoke(service, name, password.toCharArray(), null);
        }

        /**
         * Reads a public boolean field of the user last logged in; with no login yet, loggedIn is
         * null and this throws a NullPointerException.
         */
        public boolean right(String field) throws Exception {
            return loggedIn.getClass().getField(field).getBoolean(loggedIn);
        }
    }

    public static Start freshStart() throws Exception {
        // The parent is the platform loader, so the application classes are loaded anew from their
        // code locations. No static state is shared with the test's own UserAdmin.
        ClassLoader fresh = new URLClassLoader(new URL[] {
                UserAdmin.class.getProtectionDomain().getCodeSource().getLocation(),
                LoginService.class.getProtectionDomain().getCodeSource().getLocation() },
                ClassLoader.getPlatformClassLoader());
        Start start = new Start();
        Object users = fresh.loadClass("com.galberio.swing.UserAdmin").getMethod("getLoginUsers").invoke(null);
        Class<?> gui = fresh.loadClass("Venus.manager.ManagerGui");
        // The proxy keeps the first argument of any method named login and returns null for every
        // call.
        Object proxy = Proxy.newProxyInstance(fresh, new Class<?>[] { gui }, (p, m, a) -> {
            if (m.getName().equals("login"))
                start.loggedIn = a[0];
            return null;
        });
        start.service = fresh.loadClass("com.galberio.swing.PNGLoginService")
                .getConstructor(Vector.class, gui).newInstance(users, proxy);
        return start;
    }

    @Test
    void wrongPasswordIsRefusedRightOneLogsIn() throws Exception {
        // The current users are copied and op is added with its flags. saveUsers(users, 0) writes
        // them, and the fresh start reads them back.
        Vector<LoginUser> users = UserAdmin.cloneUser();
        users.add(new LoginUser("op", "night shift", "s3cret".toCharArray(),
                true, false, false, false, true, false, false, false));
        UserAdmin.saveUsers(users, 0);

        Start start = freshStart();
        assertFalse(start.authenticate("op", "wrong"));
        // A prefix of the password is refused too.
        assertFalse(start.authenticate("op", "s3cre"));
        assertFalse(start.authenticate("nobody", "s3cret"));
        // Failed attempts must not reach login.
        assertNull(start.loggedIn);

        assertTrue(start.authenticate("op", "s3cret"));
        assertEquals("op", start.loggedIn.getClass().getField("name").get(start.loggedIn));
        assertTrue(start.right("canMonitor"));
        assertFalse(start.right("canConfigure"));
    }
}
