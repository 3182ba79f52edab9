package com.galberio.util;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Tests of the operating system the program runs on, and the serial ports it has.
 */
public class OsType {

    private static String osName() {
        // Read and lowercased on every call.
        return System.getProperty("os.name").toLowerCase();
    }

    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    /**
     * "windows ce" also starts with "windows", so isWindows is true on Windows CE as well.
     */
    public static boolean isWinCE() {
        return osName().startsWith("windows ce");
    }

    public static boolean isLinux() {
        return osName().startsWith("linux");
    }

    public static boolean isSolaris() {
        return osName().startsWith("sunos") || osName().startsWith("solaris");
    }

    public static boolean isMac() {
        return osName().startsWith("mac");
    }

    /**
     * The same test as isMac.
     */
    public static boolean isMacOs() {
        return isMac();
    }

    public static boolean isIrix() {
        return osName().startsWith("irix");
    }

    /**
     * Names of the serial ports of this machine, as the serial stack opens them.
     */
    public static String[] getPortNames() {
        SerialPort[] ports = SerialPort.getCommPorts();
        // With no ports the result is an empty array, not null.
        String[] names = new String[ports.length];
        for (int i = 0; i < ports.length; i++) {
            // The full system path, not the short port name.
            names[i] = ports[i].getSystemPortPath();
        }
        return names;
    }
}
