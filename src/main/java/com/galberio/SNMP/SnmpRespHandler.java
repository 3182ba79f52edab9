/*
 * Callback contract for SNMP replies, traps and timeouts, identified either by Peer or by source
 * address.
 */
package com.galberio.SNMP;

import java.net.InetAddress;

public interface SnmpRespHandler {
    public void onResponseFromPeer(SnmpMessage response, Peer peer);
    public void onResponseFromAddress(SnmpMessage response, InetAddress address);
    public void onTrap(int specificTrap, int genericTrap, InetAddress address);
    public void onTimeout();
}
