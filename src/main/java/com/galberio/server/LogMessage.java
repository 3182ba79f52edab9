/*
 * Declares one callback that takes a single text message to log.
 */
package com.galberio.server;

public interface LogMessage {
    public void log(String msg);
}
