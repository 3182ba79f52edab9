/*
 * Handles SNMP callbacks by printing each outcome to standard output. The idle callbacks do
 * nothing and isReady always returns false. A trap prints its error status and index, a peer
 * response prints the content of its first varbind, and an address response prints a timeout
 * notice with the request id.
 */
package com.galberio.net;

import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;

import java.net.InetAddress;

public class IRMSet implements IdleSnmpListener, SnmpRespHandler {
    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onIdleTick(int passed) {
    }

    @Override
    public final void onTimeout() {
    }

    @Override
    public final void onTrap(int errorStatus, int errorIndex, InetAddress ia) {
        System.out.println("Errore nel messaggio errorStatus " + errorStatus + " errorIndex " + errorIndex);
    }

    @Override
    public final void onResponseFromPeer(SnmpMessage mes, Peer peer) {
        // Reads index 0 directly, so a response with no varbinds throws here.
        System.out.println(mes.pdu.getVarbinds()[0].value.content);
    }

    @Override
    public final void onResponseFromAddress(SnmpMessage mes, InetAddress inetAddress) {
        System.out.println("Timeout per il messaggio " + mes.pdu.requestId);
    }
}
