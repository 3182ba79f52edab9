/*
 * Keeps a running tally of SNMP outcomes and prints the received and lost percentages. Traps and
 * address responses count as lost, and peer responses count as received. The idle callbacks do
 * nothing and isReady always returns false.
 */
package com.galberio.net;

import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;

import java.net.InetAddress;

public class SNMPing implements IdleSnmpListener, SnmpRespHandler {
    /**
     * Doubles make the divisions below floating point; the counts are cast to int only for
     * printing.
     */
    private double received = 0, lost = 0;

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onIdleTick(int tick) {
    }

    @Override
    public final void onTimeout() {
    }

    @Override
    public final void onTrap(int errorStatus, int errorIndex, InetAddress ia) {
        // Counted as lost, but unlike the other two callbacks no percentages are printed.
        lost++;
        System.out.println("Errore nel messaggio errorStatus " + errorStatus + " errorIndex " + errorIndex);
    }

    @Override
    public final void onResponseFromPeer(SnmpMessage mes, Peer peer) {
        received++;
        // The counter is bumped before dividing, so the total is at least 1 and never zero.
        // Example: 3 received and 1 lost, then a response gives 4 and 1, so 80% and 20%.
        double perc = received / (received + lost) * 100;
        double loss = lost / (received + lost) * 100;
        System.out.println("Ricevuti " + (int)received + " (" + perc + "%) persi " + (int)lost + " (" + loss + "%)");
    }

    @Override
    public final void onResponseFromAddress(SnmpMessage mes, InetAddress inetAddress) {
        lost++;
        double perc = received / (received + lost) * 100;
        double loss = lost / (received + lost) * 100;
        System.out.println("Timeout per il messaggio " + mes.pdu.requestId);
        System.out.println("Ricevuti " + (int)received + " (" + perc + "%) persi " + (int)lost + " (" + loss + "%)");
    }
}
