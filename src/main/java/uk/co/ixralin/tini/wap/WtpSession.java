package uk.co.ixralin.tini.wap;

/**
 * Store information for an individual session
 */
final class WtpSession implements WtpDefinitions
{
    /**
     * The last TID seen from the client
     */
    public int lastTid = -1;
    
    /**
     * The current state this session is in; 16 is the listen state.
     */
    public byte state = 16;
    
    /**
     * A boolean to represent whether or not an ACK is required for this session
     */
    public boolean ackRequired;
    
    /**
     * The invoke held back while the client is asked to verify its TID
     */
    public WAPRequest pendingInvoke;
    
    /**
     * A WAPResponse representing the response to an invoking from the client 
     * that has yet to be acked.
     */
    public WAPResponse pendingResult;
    
    /**
     * The time of the last activity on this session
     */
    public long lastActivity;
    
    public WtpSession()
    {
    }
}
