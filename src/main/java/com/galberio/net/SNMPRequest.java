/*
 * Handles SNMP callbacks by printing each outcome, and keeps a running timeout count. The idle
 * callbacks do nothing and isReady always returns false. A trap prints its error status and index,
 * and a peer response prints its first varbind's content. Each address response is counted and
 * printed with the request id and the new total.
 */
package com.galberio.net;

import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;

import java.net.InetAddress;

public class SNMPRequest implements IdleSnmpListener, SnmpRespHandler {
    /**
     * Static, so every instance adds to the same count; nothing here resets it.
     */
    private static int timeoutCount = 0;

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
        System.out.println(mes.pdu.getVarbinds()[0].value.content);
    }

    @Override
    public final void onResponseFromAddress(SnmpMessage mes, InetAddress inetAddress) {
        timeoutCount++;
        System.out.println("Timeout per il messaggio " + mes.pdu.requestId);
        System.out.println("Timeout totali: " + timeoutCount);
    }
}
