package com.galberio.nsio;

/**
 * Represents the methods that make it possible to handle peer connection
 * statuses.
 */
public interface CommStatus {
    /**
     * Both callbacks carry no data; implementers must keep their own state.
     */
    void onDisconnected();
    void onConnected();
}
