package com.galberio.util;

/**
 * Data log of the agent version; each VirtualUps writes to the one it is given.
 */
public class DataLog {

    public void write() {
    }
}
