/*
 * Runs SNMP requests against one Peer over a UDP socket. Synchronous get and set encode an
 * SnmpMessage, keep it in sendPacket, send it and wait for a reply with the matching request id,
 * trying once per entry in peer.timeouts. The async forms build the same message and pass it to
 * RequestHandler. Every request first writes its community into the shared peer.readCommunity, so
 * the last get or set decides which community later messages, such as traps, are encoded with.
 * setPeer and destroy stop the handler's executor and close the socket, and walk queues one async
 * get per OID in a range.
 */
package com.galberio.SNMP;

import com.galberio.UPSMib.UpsMib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class Session {

    public Peer peer;

    private DatagramSocket socket;
    /**
     * Holds the last packet built by prepareSendPacket; send re-sends it, which is how sendRequest
     * repeats the same bytes on each attempt.
     */
    private DatagramPacket sendPacket = null;

    public Vector<SnmpRespHandler> responseHandlers = new Vector();
    /**
     * Sized once from peer.bufferSize, and setPeer keeps this buffer; DatagramSocket.receive
     * truncates a reply longer than it.
     */
    private byte[] receiveBuffer;

    private RequestHandler requestHandler;
    private IdleSnmpListener idleListener;
    public boolean walking = true;

    /**
     * Binds a new socket to any free local port and creates the RequestHandler that runs the async
     * requests for this peer.
     */
    public Session(Peer peer, IdleSnmpListener idleListener) throws SocketException {

        this.peer = peer;
        this.idleListener = idleListener;

        socket = new DatagramSocket();
        receiveBuffer = new byte[peer.bufferSize];
        requestHandler = new RequestHandler(this, peer);
    }

    /**
     * Interrupts running tasks, drops queued ones and closes the old socket before the new socket
     * and handler are created for the new peer.
     */
    public final void setPeer(Peer peer) throws SocketException {

        if (this.requestHandler != null) {
            this.requestHandler.executor.shutdownNow();
            this.socket.close();
        }
        this.peer = peer;
        this.socket = new DatagramSocket();
        this.requestHandler = new RequestHandler(this, peer);
    }

    /**
     * Wraps a socket and packet owned by the caller, as SnmpEventReportDispatcher does for each
     * trap; no RequestHandler or idle listener is set here.
     */
    public Session(DatagramSocket socket, Peer peer, byte[] buffer, DatagramPacket sendPacket) {

        this.socket = socket;
        this.peer = peer;
        this.receiveBuffer = buffer;
        this.sendPacket = sendPacket;
    }

    public final void addResponseHandler(SnmpRespHandler handler) {
        responseHandlers.addElement(handler);
    }

    /**
     * Addresses the bytes to the current peer.address and peer.port, and must run before send.
     */
    public final void prepareSendPacket(byte[] bytes) {
        sendPacket = new DatagramPacket(bytes, bytes.length, peer.address, peer.port);
    }

    public final void send() throws IOException {
        socket.send(sendPacket);
    }

    public final void sendTrap(SnmpPduTrap pdu) throws IOException {
        byte[] pduBytes = new SnmpMessage(peer.readCommunity, pdu).encodeTrap().encode();
        this.prepareSendPacket(pduBytes);
        this.send();
    }

    /**
     * Blocks up to timeout milliseconds (0 waits forever) for one datagram; on expiry
     * DatagramSocket throws SocketTimeoutException, an IOException.
     */
    public final SnmpMessage receive(int timeout) throws IOException, SnmpDecodeException {

        SnmpMessage response;
        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        socket.setSoTimeout(timeout);
        socket.receive(packet);

        packet.getData();
        // Only the received length is decoded, because the reused buffer may still hold bytes from
        // an earlier, longer datagram.
        ByteArrayInputStream in = new ByteArrayInputStream(
                packet.getData(), 0, packet.getLength());
        Asn1Value val = Asn1Value.decode(in);
        response = SnmpMessage.decode(val);

        return response;
    }

    private SnmpPdu sendRequest(SnmpPdu pdu) throws IOException, SnmpDecodeException {

        SnmpMessage message = new SnmpMessage(peer.readCommunity, pdu);
        byte[] encoded = message.encodePdu().encode();
        this.prepareSendPacket(encoded);

        // one attempt per configured timeout; a receive timeout moves on to the next one
        for (int i = 0; i < peer.timeouts.length; i++) {

            // With timeouts {1000, 2000}, a silent peer gets two sends, waiting 1 s and then 2 s,
            // before null is returned.
            this.send();

            SnmpMessage response = null;
            try {
                response = this.receive(peer.timeouts[i]);
            } catch (IOException io) {
                continue;
            }

            // The first reply received ends the loop: a matching requestId returns its PDU, and
            // any other id returns null without further attempts.
            if (response.pdu.requestId == pdu.requestId) {
                return response.pdu;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null when no matching reply came, throws SnmpResponseException for a non-zero
     * errorStatus, and otherwise returns the reply's varbinds.
     */
    private Varbind[] request(int reqType, Vector<?> vector) throws IOException, SnmpDecodeException, SnmpResponseException {

        SnmpPdu request = new SnmpPdu(reqType);
        request.addVarbinds(vector);
        SnmpPdu response = this.sendRequest(request);
        if (response == null) {
            return null;
        } else if (response.errorStatus != 0) {
            throw new SnmpResponseException(response);
        } else {
            return response.getVarbinds();
        }
    }

    public final Varbind[] get(Vector<?> vars) throws IOException, SnmpDecodeException, SnmpResponseException {
        peer.readCommunity = SMI.PUBLIC_COMMUNITY;
        // 160 is 0xa0, the SNMP GetRequest PDU tag.
        return request(160, vars);
    }

    public final Varbind[] set(Vector<?> vars) throws IOException, SnmpDecodeException, SnmpResponseException {
        peer.readCommunity = SMI.PRIVATE_COMMUNITY;
        // 163 is 0xa3, the SNMP SetRequest PDU tag.
        return request(163, vars);
    }

    public final Varbind[] setWithCommunity(Vector<?> vars, String comm) throws IOException, SnmpDecodeException, SnmpResponseException {
        // A null community falls back to the private one, the same as set.
        if (comm == null) {
            peer.readCommunity = SMI.PRIVATE_COMMUNITY;
        } else {
            peer.readCommunity = comm;
        }
        return request(163, vars);
    }

    public final void getAsync(Vector<?> vars) {

        peer.readCommunity = SMI.PUBLIC_COMMUNITY;
        SnmpPdu request = new SnmpPdu(160);
        request.addVarbinds(vars);
        SnmpMessage message = new SnmpMessage(peer.readCommunity, request);

        // Returns at once with no result; the message, carrying its fresh requestId, is handed to
        // RequestHandler.submit.
        this.requestHandler.submit(message);

    }

    public final void setAsync(Vector<?> vars, String comm) {
        peer.readCommunity = comm == null ? SMI.PRIVATE_COMMUNITY : comm;
        SnmpPdu request = new SnmpPdu(163);
        request.addVarbinds(vars);

        SnmpMessage message = new SnmpMessage(peer.readCommunity, request);

        this.requestHandler.submit(message);

    }

    /** Drops the queued and running requests of the current peer. */
    public final void reset() {
        // The executor stays shut down until setPeer creates a new RequestHandler.
        this.requestHandler.executor.shutdownNow();
    }

    /**
     * Interrupts the executor's tasks, closes the socket so blocked receives fail, then waits up
     * to 5 seconds for the tasks to end; an interrupt during that wait is ignored.
     */
    public final synchronized void destroy() {

        System.out.println("DESTROY!!!");
        this.requestHandler.executor.shutdownNow();
        this.socket.close();

        try {
            this.requestHandler.executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }

    }

    /**
     * Both ends first go through UpsMib.resolveOid, then one async get is queued per OID from
     * begin up to, but not including, end, stepping with UpsMib.nextOid; if begin equals end,
     * nothing is sent.
     */
    public final void walk(String begin, String end) {
        walking = false;

        begin = UpsMib.resolveOid(begin);
        end = UpsMib.resolveOid(end);

        while (!begin.equals(end)) {
            Vector tmp = new Vector();
            tmp.addElement(new Varbind(new OID(begin)));

            try {
                getAsync(tmp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            begin = UpsMib.nextOid(begin);

        }
        walking = true;

    }

    /**
     * Sleeps in 500 ms steps while the idle listener reports ready, and ends on the first false or
     * on any exception.
     */
    class Poller extends Thread {

        private Session session;

        @Override
        public void run() {

            try {
                while (session.idleListener.isReady()) {
                    this.sleep(500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public final void notifyEvent(int peer) {
        this.idleListener.onIdleTick(peer);
    }

    public final void notifyIdle() {
        this.idleListener.onIdle();
    }

}
