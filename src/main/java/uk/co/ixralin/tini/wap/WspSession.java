/*
 * Holds one client's WSP session: negotiated sizes and versions, the state byte, session headers,
 * the index flag and last-activity time, with transaction ids drawn from a counter shared by all
 * sessions.
 */
package uk.co.ixralin.tini.wap;

import java.util.Hashtable;

/**
* WSP session.  Maintains state variables for WSP session.
*/
class WspSession implements SystemProperties, WspDefinitions
{
    int clientSduSize = 1400;
    int serverSduSize = 1400;
    byte capabilities = (byte)0;
    int clientVersion = 1;
    int serverVersion = 1;
    String userAgent;
    // 16 is the null state
    byte state = 16;
    private byte transactionId;
    private static byte tidCounter = 1;
    
    Hashtable headers;
    boolean pendingAck;
    long lastActivity;
    
    WspSession()
    {
        headers = new Hashtable();
    }
    
    /**
     * Synchronized because the static counter is shared; at 127 it wraps to 1, so ids run 1 to 126
     * and are never zero or negative.
     */
    private static synchronized byte generateTid()
    {
        if(tidCounter > 126)
            tidCounter = 1;
        return tidCounter++;
    }
    
    /**
     * Also keeps the id in transactionId.
     */
    final byte nextTid()
    {
        return transactionId = generateTid();
    }
}
