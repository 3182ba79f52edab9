package com.galberio.util;

/** Stand-in for the power-off of this machine: powering off is not done here; the request is logged. */
public class Shutdown {
    public static void powerOff() {
        System.err.println("Shutdown: power-off of this machine requested (not done)");
    }
}
