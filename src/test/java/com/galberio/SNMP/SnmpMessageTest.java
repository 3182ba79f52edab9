/*
 * Round-trips SNMPv1 messages through the BER codec and through a live Session. Requests built
 * from SnmpPdu and SnmpMessage are encoded to bytes, parsed back in two stages and checked field
 * by field. Traps are assembled directly from Asn1Value trees so the TimeTicks encoding can be
 * varied. The last test binds a loopback UDP socket that acts as the agent and answers a Session's
 * queued requests out of turn.
 */
package com.galberio.SNMP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** BER encoding and decoding of SNMPv1 messages as Session and the trap dispatcher do it. */
class SnmpMessageTest {

    /**
     * Builds a request PDU of type 160 with one varbind for the OID and returns the encoded
     * message bytes; no value is given, and the first test expects tag 5, the ASN.1 NULL, back.
     */
    private static byte[] getRequest(String community, String oid) {
        SnmpPdu pdu = new SnmpPdu(160);
        Vector<OID> vars = new Vector<OID>();
        vars.add(new OID(oid));
        pdu.addVarbinds(vars);
        return new SnmpMessage(community, pdu).encodePdu().encode();
    }

    /**
     * Asn1Value.decode reads the BER tree from a stream, then SnmpMessage.decode maps it to
     * community and PDU; both checked exceptions reach the caller.
     */
    private static SnmpMessage decode(byte[] bytes) throws IOException, SnmpDecodeException {
        return SnmpMessage.decode(Asn1Value.decode(new ByteArrayInputStream(bytes)));
    }

    @Test
    void getRequestDecodesBackToItsCommunityRequestIdAndOid() throws Exception {
        // Made only to read the current request id: the assertion below expects the PDU built
        // inside getRequest to take the next one, so no other SnmpPdu may be created between these
        // two lines.
        SnmpPdu first = new SnmpPdu(160);
        byte[] bytes = getRequest("private", "1.3.6.1.2.1.33.1.1.5.0");
        SnmpMessage message = decode(bytes);
        assertEquals("private", message.community);
        assertEquals(160, message.pdu.type);
        assertEquals(first.requestId + 1, message.pdu.requestId);
        assertEquals(0, message.pdu.errorStatus);
        Varbind[] varbinds = message.pdu.getVarbinds();
        assertEquals(1, varbinds.length);
        assertEquals("1.3.6.1.2.1.33.1.1.5.0", varbinds[0].oid.getOid().toString());
        assertEquals(5, varbinds[0].value.tag);
    }

    @Test
    void truncatedOrOtherVersionMessagesAreRefused() throws Exception {
        byte[] bytes = getRequest("public", "1.3.6.1.2.1.33.1.2.5.0");
        // Cuts 1, 6, 11 and so on bytes off the end, down to a few bytes left; each truncation
        // must fail with an IOException rather than yield a partial message.
        for (int cut = 1; cut < bytes.length; cut += 5) {
            byte[] truncated = Arrays.copyOf(bytes, bytes.length - cut);
            assertThrows(IOException.class, () -> decode(truncated), "cut " + cut);
        }
        // version is the first value of the sequence: 30 len 02 01 <version>
        byte[] v2c = bytes.clone();
        // Index 4 holds the version only while the message is under 128 bytes, so the outer length
        // takes one byte; a longer community or OID would shift it.
        v2c[4] = 1;
        SnmpDecodeException e = assertThrows(SnmpDecodeException.class, () -> decode(v2c));
        assertEquals("illegal version", e.getMessage());
    }

    /** A v1 trap as an agent sends it, its time stamp in TimeTicks of the given bytes. */
    private static SnmpPduTrap trapWithTicks(byte[] ticks) throws Exception {
        // Tag 67 with bytes 01 2C, which is 300 as asserted below.
        Vector<Varbind> vbs = new Vector<Varbind>();
        vbs.add(new Varbind(new OID("1.3.6.1.2.1.33.1.2.3.0"), new Asn1Value(67, new byte[] { 0x01, 0x2C })));
        // Fields in v1 trap order: enterprise, agent address, generic trap 6, specific trap 1, the
        // time stamp under test, then the varbind sequence.
        Asn1Value[] pdu = { new Asn1Value(new OID("1.3.6.1.2.1.33.2")), new Asn1Value(new int[] { 192, 168, 1, 7 }),
                new Asn1Value(6), new Asn1Value(1), new Asn1Value(67, ticks), new Asn1Value(new Asn1Value[] { vbs.get(0).toAsn1Value() }) };
        // Version 0 is SNMPv1; the message is encoded and decoded again, so decodeTrap sees the
        // same tree a received datagram would give.
        Asn1Value message = new Asn1Value(new Asn1Value[] { new Asn1Value(0L), new Asn1Value("public"), new Asn1Value(164, pdu) });
        return SnmpMessage.decodeTrap(Asn1Value.decode(new ByteArrayInputStream(message.encode()))).trap;
    }

    @Test
    void trapDecodesAgentAddressTimeStampOfAnyLengthAndGauges() throws Exception {
        SnmpPduTrap trap = trapWithTicks(new byte[] { 0x05 });
        assertEquals("1.3.6.1.2.1.33.2", trap.enterprise.toString());
        assertEquals(Arrays.toString(new int[] { 192, 168, 1, 7 }), Arrays.toString(trap.agentAddress));
        assertEquals(1, trap.specificTrap);
        assertEquals(5, trap.timeStamp);
        assertEquals(300L, trap.varbinds.get(0).value.content);
        // 01 86 A0 is 100000; the five-byte form needs its leading zero so 0x80000000, 2147483648
        // and above Integer.MAX_VALUE, is read as positive.
        assertEquals(0x0186A0, trapWithTicks(new byte[] { 0x01, (byte) 0x86, (byte) 0xA0 }).timeStamp);
        assertEquals(0x80000000L, trapWithTicks(new byte[] { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 }).timeStamp);
    }

    /** Two queued gets; the agent answers the first only after it timed out, while the second waits. */
    @Test
    void lateReplyToATimedOutRequestIsNotTakenAsTheNextOnesAnswer() throws Exception {
        try (DatagramSocket agent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            agent.setSoTimeout(10000);
            Peer peer = new Peer(InetAddress.getLoopbackAddress(), agent.getLocalPort());
            // A single short timeout, so the first request gives up long before the agent replies
            // and the session sends the second.
            peer.timeouts = new int[] { 500 };
            BlockingQueue<SnmpMessage> answers = new LinkedBlockingQueue<SnmpMessage>();
            Session session = new Session(peer, new IdleSnmpListener() {
                public boolean isReady() { return true; }
                public void onIdle() { }
                public void onIdleTick(int i) { }
            });
            session.addResponseHandler(new SnmpRespHandler() {
                public void onResponseFromPeer(SnmpMessage response, Peer p) { answers.add(response); }
                public void onResponseFromAddress(SnmpMessage response, InetAddress address) { }
                public void onTrap(int specificTrap, int genericTrap, InetAddress address) { }
                public void onTimeout() { }
            });
            for (String oid : new String[] { "1.3.6.1.2.1.33.1.3.3.1.3.1", "1.3.6.1.2.1.33.1.4.4.1.5.1" }) {
                Vector<OID> vars = new Vector<OID>();
                vars.add(new OID(oid));
                session.getAsync(vars);
            }
            SnmpMessage[] requests = new SnmpMessage[2];
            DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
            for (int i = 0; i < 2; i++) {
                agent.receive(packet);
                requests[i] = decode(Arrays.copyOf(packet.getData(), packet.getLength()));
            }
            // Answers both in turn, the stale reply first, to the source of the last packet
            // received, which is the session's socket.
            for (SnmpMessage request : requests) {
                Vector<Varbind> vbs = new Vector<Varbind>();
                vbs.add(new Varbind(request.pdu.getVarbinds()[0].oid, new Asn1Value(229L)));
                byte[] reply = new SnmpMessage("public", new SnmpPdu(162, request.pdu.requestId, 0, 0, vbs)).encodePdu().encode();
                agent.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            }
            // The first answer delivered must carry the second request's id: the late reply to the
            // first is dropped by its id, not handed over in its place.
            SnmpMessage answer = answers.poll(10, TimeUnit.SECONDS);
            session.destroy();
            assertEquals(requests[1].pdu.requestId, answer.pdu.requestId);
        }
    }
}
