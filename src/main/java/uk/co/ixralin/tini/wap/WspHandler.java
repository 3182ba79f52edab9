package uk.co.ixralin.tini.wap;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class to handle incoming and outgoing WSP requests and responses.  Called from
 * WTP layer.
 * Session states: 16 null, 17 connecting, 19 connecting2, 20 connected, 22 resuming.
 */
final class WspHandler implements ProtocolHandler, SystemProperties, WspDefinitions
{
    private WAPServer server;
    private WtpHandler wtpHandler;
    private ServiceHandler serviceHandler;
    private Hashtable sessions;

    public WspHandler(WAPServer inServer, boolean forceHomepage)
    {
        server = inServer;
        serviceHandler = new ServiceHandler(server, this, forceHomepage);
        sessions = new Hashtable(10);

        Hashtable serverSDUSizes = new Hashtable(10);

        // creates a thread to clean up the halls
        Thread janitor = new Thread()
        {
            public void run()
            {
                try
                {
                    long earliest = 0;
                    Object booger = null;
                    String sessionEntry = null;
                    while(true)
                    {
                        sleep(WAPServer.cleanupInterval);
                        WAPUtils.log(WspHandler.this, "Janitor waking up and cleaning the halls");
                        // For example, at time 100000 with a 30000 timeout, any session last used
                        // before 70000 is removed.
                        earliest = System.currentTimeMillis() - WAPServer.sessionTimeout;

                        // step through the sessions table, and remove any that have expired
                        Enumeration keys = sessions.keys();
                        while(keys.hasMoreElements())
                        {
                            booger = keys.nextElement();
                            if(earliest > ((WspSession)sessions.get(booger)).lastActivity)
                            {
                                WAPUtils.log(WspHandler.this, "Deleting session for " + booger);
                                sessions.remove(booger);
                                // give the gc a hand
                                System.gc();
                            }
                        }
                    }
                }
                catch (InterruptedException iE)
                {
                    WAPUtils.log(WspHandler.this, "Janitor Interrupted");
                }
            }
        };
        janitor.start();


    }

    /**
     * Set the protocol handler for WTP.
     * @param handler the protocol handler for WTP
     */
    public final void setWtpHandler(WtpHandler handler)
    {
        wtpHandler = handler;
    }

    /**
     * Handle incoming invoke request from client.
     * @param inRequest the WAP request associated with the invocation
     */
    public final void handleInvoke(WAPRequest inRequest)
    {
        WAPUtils.log(this, "Handling WSP Invoke from Client");
        WAPResponse outResponse;
        WspSession session;
        boolean existingSession;

        // WSP PDUs are read at offset 4, past the WTP invoke header, so anything shorter than five
        // bytes has no type byte and is dropped here rather than failing on the index.
        if (inRequest.data == null || inRequest.data.length < 5)
        {
            WAPUtils.log(this, "Discarding short WSP PDU");
            return;
        }

        switch(inRequest.data[4])
        {
            case 1 :
                WAPUtils.log(this, "WSP Invoke CONNECT");
                existingSession = hasSession(inRequest);
                session = getSession(inRequest);
                WAPUtils.log(this, "WSP state (0x" + Integer.toHexString(session.state) + ")");
                // Cases deliberately fall through: a connected or later state is reset to 16, then
                // moved to 17, then handled as a fresh connect in the 17 branch; only the final
                // step sends the reply.
                switch(session.state)
                {
                    case 18 :
                    case 20 :
                    case 21 :
                    case 22 :
                    case 23 :
                        WAPUtils.log(this, "New state STATE_SERVER_SESSION_NULL");
                        session.state = 16;
                        // the next ifs will fall through for this case
                    case 16 :
                        // update session
                        WAPUtils.log(this, "New state STATE_SERVER_SESSION_CONNECTING");
                        session.state = 17;
                        // the next if will fall through for this case
                    case 17 :
                        // create tid from session counter
                        // if there is an exising session drop it and start new
                        if(existingSession)
                        {
                            terminateSession(inRequest);
                            // create a new session
                            session = getSession(inRequest);
                        }
                        // create a WAPResponse to send back to the client
                        outResponse = new WAPResponse(inRequest, 4);
                        // the first three bytes are filled in by WTP layer for the result TPDU
                        // move the position indicator
                        outResponse.position = 3;
                        // WSP_ID
                        outResponse.buffer[outResponse.position++] = 2;
                        // assign this session a tid
                        outResponse.buffer[outResponse.position] = session.nextTid();
                        WAPUtils.log(this, "New state STATE_SERVER_SESSION_CONNECTING2");
                        // advance past the rest of the connect reply
                        outResponse.position += 3;
                        session.state = 19;
                        // Capabilities are parsed into the replacement session, so values from a
                        // dropped session are never carried over.
                        inRequest.parseCapabilities(session);
                        WAPUtils.log(this, "Sending Connect reply");
               		    wtpHandler.sendResponse(outResponse);
                    break;
                    // move into connected state
                    case 19 :
                        WAPUtils.log(this, "New state STATE_SERVER_SESSION_CONNECTED");
                        session.state = 20;
                    default : break;
                }
            break;
            case 5 :
                WAPUtils.log(this, "WSP Invoke DISCONNECT" );
                terminateSession(inRequest);
                WAPUtils.log(this, "WSP Terminated session.");
                System.gc();
            break;
            case 8 :
                WAPUtils.log(this, "WSP Invoke SUSPEND" );
            break;
            case 9 :
                WAPUtils.log(this, "WSP Invoke RESUME" );
                existingSession = hasSession(inRequest);
                session = getSession(inRequest);
                WAPUtils.log(this, "WSP state (0x" + Integer.toHexString(session.state) + ")");
                switch(session.state)
                {
                    case 16 :
                    case 20 :
                    case 21 :
                        // A resume with no stored session for this address gets a reply with
                        // header byte -31 and stays in state 16; the break skips the resuming path
                        // below.
                        if(!existingSession)
                        {
                            // create a WAPResponse to send back to the client
                            // response to resume contains a single byte - the flow control
                            // field - which is ignored here.
                            outResponse = new WAPResponse(inRequest, 6);
                            outResponse.writeHeaders((byte)-31);
                            // the flow control field - not sure about the contents
                            outResponse.buffer[outResponse.position++] = (byte)0x0;
                            WAPUtils.log(this, "New state STATE_SERVER_SESSION_NULL");
                            session.state = 16;
                            wtpHandler.sendResponse(outResponse);
                            break;
                        }
                        // create a WAPResponse to send back to the client
                        // response to resume contains a single byte - the flow control
                        // field - which is ignored here.
                        outResponse = new WAPResponse(inRequest, 6);
                        outResponse.writeHeaders((byte)32);
                        // the flow control field - not sure about the contents
                        outResponse.buffer[outResponse.position++] = (byte)0x0;
                        WAPUtils.log(this, "New state STATE_SERVER_SESSION_RESUMING");
                        // The session is 22 only while the reply is sent and is connected again
                        // once sendResponse returns.
                        session.state = 22;
                        wtpHandler.sendResponse(outResponse);
                        WAPUtils.log(this, "New state STATE_SERVER_SESSION_CONNECTED");
                        session.state = 20;
                    default : break;
                }
            break;
            // Both 64 and 96 are treated as requests and go through the same index handling in
            // dispatchRequest.
            case 64 :
            case 96 :
                WAPUtils.log(this, "WSP Invoke REQUEST" );
                dispatchRequest(inRequest);
            break;
            default : WAPUtils.log(this, "WSP Unknown type: " +
                            WAPUtils.hexByte(inRequest.data[4]) +
                            " at offset " + 4);
        }
    }

    /**
     * Handle incoming requests from the client
     * @param inRequest the incoming request from the client
     */
    public final void handle(WAPRequest inRequest)
    {
        dispatchRequest(inRequest);
    }

    /**
     * Send pre-formated response to the client
     * @param outResponse the pre-formatted response to send
     */
    public final void sendResponse(WAPResponse outResponse)
    {
        // With no WTP layer set the response goes straight out as a packet, skipping the
        // connected-state check below.
        if (wtpHandler == null)
        {
            server.send(outResponse.toPacket());
        }
        else
        {
            // first check that the session is in the correct state to send a message
            byte state = getSession(outResponse.request).state;
            if (state == 20)
            {
   	            wtpHandler.sendResponse(outResponse);
            }
            else
            {
	            WAPUtils.log(this, "WSP state (0x" + Integer.toHexString(state) +
	                ") != CONNECTED.  Not sending Response.");
            }
        }
    }

    /**
     * Called by WTP when the client acks a result; only a session waiting in 19 is moved to
     * connected, every other state is logged and left as it is.
     */
    public final void handleWtpCnf(WAPRequest inRequest)
    {
        WspSession session = getSession(inRequest);
        WAPUtils.log(this, "Handling WTP Cnf");

        switch(session.state)
        {
            case 19 :
                // move into connected state
                WAPUtils.log(this, "New state STATE_SERVER_SESSION_CONNECTED");
                session.state = 20;
            break;
            default :
                WAPUtils.log(this, "No action for Cnf on state (0x"
                    + Integer.toHexString(session.state) + ")");
            break;
        }
    }

    /**
     *  Kick the request over to the appropriate service which will deal with
     *  content and send the content over as a response.  Note that if the
     *  session is pendingACK, the first request is sent an index.
     */
    private void dispatchRequest(WAPRequest inRequest)
    {
        // sort out indexing on the way in
        WspSession session = getSession(inRequest);
        // pendingAck is cleared on first use, so only the first request of a session gets the
        // index.
        if(session.pendingAck)
        {
            // set index flag to true
            inRequest.indexRequested = true;
            // reset pendingAck
            session.pendingAck = false;
        }

        serviceHandler.handle(inRequest);
    }

    /**
     *  Match the client address to the sessions table to check if there is an existing
     *  session.
     */
    private boolean hasSession(WAPRequest inRequest)
    {
        InetAddress address = inRequest.packet.getAddress();
        if (sessions.get(address) != null)
            return true;
        return false;
    }

    /**
     *  Terminate the session associated with the given request.
     */
    private void terminateSession(WAPRequest inRequest)
    {
        WAPUtils.log(this, "Terminating session");
        InetAddress address = inRequest.packet.getAddress();
        sessions.remove(address);
    }

    /**
     *  Get the session associated with the given request
     */
    private WspSession getSession(WAPRequest inRequest)
    {
        WAPUtils.log(this, "Getting session");
        // Sessions are keyed by client address only, so two clients behind one address share one
        // session.
        InetAddress address = inRequest.packet.getAddress();
        WspSession session;
        WAPUtils.log(this, "Hash:" + address.hashCode());
        // A lookup never returns null: a missing session is created and stored, which also means
        // merely checking state creates an entry.
        if ((session = (WspSession)sessions.get(address)) == null)
        {
            WAPUtils.log(this, "Creating new session");
            session = new WspSession();
            sessions.put(address, session);
            // when the server forces the home page, the first request of a new session gets an index
            session.pendingAck = server.forceHomepage;
        }
        inRequest.session = session;
        inRequest.intValues = session.headers;
        // update the access time for this session
        // the janitor thread uses this to clean house
        session.lastActivity = System.currentTimeMillis();
        return session;
    }
}
