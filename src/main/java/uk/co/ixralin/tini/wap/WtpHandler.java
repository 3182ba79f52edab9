package uk.co.ixralin.tini.wap;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class to handle incoming Wireless Transport Protocol requests and responses.
 * PDU types (masked first byte): 8 invoke, 24 ack, 32 abort.
 * Responder states: 16 listen, 17 tid ok wait, 18 invoke response wait,
 * 20 result response wait.
 */
final class WtpHandler implements ProtocolHandler, SystemProperties, WtpDefinitions
{
    private WAPServer server;
    private Hashtable sessions;
    private WspHandler wspHandler;
    private long lastSweep = System.currentTimeMillis();

    public WtpHandler(WAPServer inServer, WspHandler inWspHandler)
    {
        server = inServer;
        wspHandler = inWspHandler;
        sessions = new Hashtable();
    }

   /**
    * Handle incoming WTP PDUs.  Take the tid, check the flags and pass the
    * invocation on to WSP.
    * @param inRequest the incoming WTP request
    */
    public final void handle(WAPRequest inRequest)
    {
        WtpSession session = null;
        // Every PDU needs the type byte and a two-byte tid; an invoke also needs a fourth byte,
        // which is read for its flags.
        if (inRequest.data == null || inRequest.data.length < 3
            || ((inRequest.data[0] & 0x78) == 8 && inRequest.data.length < 4))
        {
            WAPUtils.log(this, "Discarding short WTP PDU");
            return;
        }
        int pduType = inRequest.data[0] & 0x78;
        // The tid is big-endian in bytes 1 and 2, so bytes 0x12 and 0x34 give 0x1234.
        int tid = WAPUtils.unsignedByte(inRequest.data[1]) << 0x8
            | WAPUtils.unsignedByte(inRequest.data[2]);

        switch(pduType)
        {
            case 8 :
                WAPUtils.log(this, "PDU_TYPE_INVOKE for 0x" + Integer.toHexString(tid));
                session = getSession(inRequest.packet.getAddress());
                switch(session.state)
                {
                    case 16 :
                        WAPUtils.log(this, "STATE_RESPONDER_LISTEN");
                        // When the low two bits of byte 3 are zero the invoke is passed to WSP
                        // with no tid check and no state change.
                        if((inRequest.data[3] & 0x3) == 0)
                        {
                            // relay to WSP
                            WAPUtils.log(this, "InvokeInd to WSP");
                            wspHandler.handleInvoke(inRequest);
                            break;
                        }

                        WAPUtils.log(this, "\nlastTID = " + session.lastTid + " tid=" + tid);
                        // Flag 0x20 marks a new tid and resets the sequence, so the check below is
                        // skipped for this invoke.
                        if((inRequest.data[3] & 0x20) != 0)
                        {
                            // it's a new tid - update value in session
                            session.lastTid = -1;
                            WAPUtils.log(this, "TID_NEW");
                        }
                        else
                        {
                            if(session.lastTid != -1)
                            {
                                // is tid fresh?
                                if(!(session.lastTid + 1 == tid) )
                                {
                                    // not in sequence - tid !ok
                                    // update session
                                    session.state = 17;
                                    session.pendingInvoke = inRequest;
                                    // request an ack with tveok
                                    sendAck(inRequest, (tid | 0x8000), true, false);
                                    WAPUtils.log(this, "New state STATE_RESPONDER_TIDOK_WAIT");
                                    WAPUtils.log(this, "TID !OK - Requesting Ack");
                                    break;
                                }
                            }
                        }

                        // check Ack required
                        if((inRequest.data[3] & 0x10) > 0)
                            session.ackRequired = true;
                        else
                            session.ackRequired = false;

                        WAPUtils.log(this, "UACK=" + session.ackRequired);
                        // update the session state
                        session.state = 18;
                        WAPUtils.log(this, "New state STATE_RESPONDER_INV_RESP_WAIT");
                        // invoke ind to WSP
                        WAPUtils.log(this, "InvokeInd to WSP");
                        wspHandler.handleInvoke(inRequest);
                    break;
                    // A repeated invoke while WSP is still working gets a hold-on ack and is not
                    // passed on again.
                    case 18 :
                        // request ack hold on
                        WAPUtils.log(this, "Hold On Ack required");
                        sendAck(inRequest, (WAPUtils.unsignedByte(inRequest.data[1]) << 0x8
                            | WAPUtils.unsignedByte(inRequest.data[2]) | 0x8000),
                            false, false);
                    break;
                    // A repeated invoke after the result went out resends the stored result with
                    // the retransmission flag set.
                    case 20 :
                        // there was a previous invoke from this client
                        // send result pdu
                        sendResult(session.pendingResult, (tid | 0x8000), true);
                    break;
                }
            break;
            case 24 :
                WAPUtils.log(this, "PDU_TYPE_ACK");
                session = getSession(inRequest.packet.getAddress());
                switch(session.state)
                {
                    case 17 :
                        WAPUtils.log(this, "STATE_RESPONDER_TIDOK_WAIT");
                        // ack accepted?
                        if((session.pendingInvoke.data[3] & 0x3) != 0)
                        {
                            session.state = 18;
                            WAPUtils.log(this, "New state STATE_RESPONDER_INV_RESP_WAIT");
                            // relay to WSP
                            WAPUtils.log(this, "InvokeInd to WSP");
                            wspHandler.handleInvoke(session.pendingInvoke);
                            session.pendingInvoke = null;
                        }
                        else
                        {
                            // ack not accepted
                            // send abort to client and reset session
                            WAPUtils.log(this, "Sending abort");
                            sendAbort(inRequest, (byte)0, (byte)1);
                            WAPUtils.log(this, "New state STATE_RESPONDER_LISTEN");
                            session.state = 16;
                            session.pendingInvoke = null;
                        }
                    break;
                    case 20 :
                        WAPUtils.log(this, "STATE_RESPONDER_RES_RES_WAIT");
                        WAPUtils.log(this, "New state STATE_RESPONDER_LISTEN");
                        session.state = 16;
                        session.pendingResult = null;
                        wspHandler.handleWtpCnf(inRequest);
                    break;
                    default:
                        WAPUtils.log(this, "Default STATE = 0x" + Integer.toHexString(session.state));
                }
            break;
            case 32 :
                WAPUtils.log(this, "PDU_TYPE_ABORT");
                session = getSession(inRequest.packet.getAddress());
                session.state = 16;
                session.pendingResult = null;
                session.pendingInvoke = null;
            break;
            default :
                // reject the request
                sendAbort(inRequest, (byte)0, (byte)1);
            break;
        }
        // The last tid is recorded after every known or unknown PDU, including ones that were held
        // back or aborted, so the next freshness check compares against this one.
        if(session != null)
            session.lastTid = tid;
    }

   /**
    * Send a response to the client.  Check protocol requirements, set p-bit,
    * send
    * @param outResponse the outgoing WTP response
    */
    public final void sendResponse(WAPResponse outResponse)
    {
        // State 18 is the only state in which a result is sent; in every other state the response
        // is dropped without a log entry.
        WtpSession session = getSession(outResponse.request.packet.getAddress());
        int tid = WAPUtils.unsignedByte(outResponse.request.data[1]) << 0x8
            | WAPUtils.unsignedByte(outResponse.request.data[2]);

        switch(session.state)
        {
            case 18 :
                // update session
                session.state = 20;
                WAPUtils.log(this, "STATE_RESPONDER_RES_RES_WAIT");
                session.pendingResult = outResponse;
                // send result TPDU
                sendResult(outResponse, (tid | 0x8000), false);
            break;
        default:
        }
    }

    /**
     * Send a result pdu to the client
     * @param outResponse the outgoing result
     * @param tid the TID of the transaction
     * @param pbit whether the result is being sent again
     */
    private void sendResult(WAPResponse outResponse, int tid, boolean pbit)
    {
        // Values 22 and 23 differ only in the low bit, which is the retransmission flag.
        if (pbit)
            outResponse.buffer[0] = 23;
        else
            outResponse.buffer[0] = 22;
        outResponse.buffer[1] = (byte)(tid >> 8  & 0xFF);
        outResponse.buffer[2] = (byte)(tid       & 0xFF);
        WAPUtils.log(this, "Sending Result for TID 0x" + Integer.toHexString(tid));
        server.send(outResponse.toPacket());
    }

    /**
     * Send acknowledgement to the client
     * @param inRequest the request we are acking
     * @param tid the TID of the transaction
     * @param tveok whether the client is asked to verify the TID
     * @param rid the retransmission flag shown in the log
     */
    private void sendAck(WAPRequest inRequest, int tid, boolean tveok, boolean rid)
    {
        DatagramPacket packet;

        // An ack is exactly three bytes: type, then the tid high byte and low byte.
        byte[] ack = new byte[3];

        // Type 28 is type 24 with the verify bit set, asking the client to confirm the tid.
        if (tveok)
            ack[0] = 28;
        else
            ack[0] = 24;

        ack[1] = (byte)(tid >> 8);
        ack[2] = (byte)tid;

        packet = new DatagramPacket(ack, 3);
        packet.setAddress(inRequest.packet.getAddress());
        packet.setPort(inRequest.packet.getPort());

        WAPUtils.log(this, "Sending ACK for TID 0x" + Integer.toHexString(tid) + "  TVEOK=" + tveok + "  RID=" + rid);
        server.send(packet);
    }

    /**
     * Reject an in invalid or incorrectly requested activity
     * @param inRequest the original request
     * @param abortType the type of abort
     * @param reason the reason supplied
     */
    private void sendAbort(WAPRequest inRequest, byte abortType, byte reason)
    {
        DatagramPacket packet;
        byte[] abort = new byte[4];
        abort[0] = 32;
        // The tid bytes are copied as received, so the responder bit is not set on aborts.
        abort[1] = inRequest.data[1];
        abort[2] = inRequest.data[2];
        abort[3] = reason;
        packet = new DatagramPacket(abort, 4);
        packet.setAddress(inRequest.packet.getAddress());
        packet.setPort(inRequest.packet.getPort());
        server.send(packet);
        // clean up
        System.gc();
    }

    /**
     * Retrieve the session from storage.  If there is no session for the client, a
     * new one is created.
     * @param inetAddr the address of the client - key into session table
     * @return WtpSession the current session
     */
    private WtpSession getSession(InetAddress inetAddr)
    {
        // key in to the sessions hashtable
        WtpSession session;
        long now = System.currentTimeMillis();

        // Expired sessions are only swept when a new client appears, and at most once per
        // cleanupInterval.
        if ((session = (WtpSession)sessions.get(inetAddr)) == null)
        {
            // this must be a new client
            removeExpiredSessions(now);
            session = new WtpSession();
            sessions.put(inetAddr, session);
        }
        session.lastActivity = now;

        return session;
    }

    /**
     * Remove sessions that have been idle for longer than the session timeout.
     * @param now the current time in milliseconds
     */
    private void removeExpiredSessions(long now)
    {
        // Rate limit so a stream of new clients does not rescan the whole table on every packet.
        if (now - lastSweep < WAPServer.cleanupInterval)
            return;
        lastSweep = now;
        long earliest = now - WAPServer.sessionTimeout;
        Enumeration keys = sessions.keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            WtpSession expired = (WtpSession)sessions.get(key);
            // The null check covers a key removed between listing the keys and looking it up.
            if (expired != null && earliest > expired.lastActivity)
                sessions.remove(key);
        }
    }
}
