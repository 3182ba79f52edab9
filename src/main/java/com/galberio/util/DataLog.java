package com.galberio.util;

/**
 * Data log of the agent version; its only caller holds no instance.
 */
public class DataLog {

    /**
     * Writes nothing and has no effect.
     */
    public void write() {
    }
}
