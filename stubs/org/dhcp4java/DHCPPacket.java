package org.dhcp4java;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for org.dhcp4java.DHCPPacket (dhcp4java, not served), with the members TalbenoManager
 * calls by the names it uses. No DHCP coding is here: getPacket refuses every datagram, so the
 * caller's DHCP loop answers nothing.
 */
public class DHCPPacket {
    /**
     * Throws UnsupportedOperationException, where dhcp4java throws DHCPBadPacketException for bad
     * datagrams.
     */
    public static DHCPPacket getPacket(DatagramPacket datagram) {
        throw new UnsupportedOperationException("DHCP packet decoding is not available");
    }

    /** DHCP message type. */
    public Byte n() {
        throw new UnsupportedOperationException();
    }

    /** Client hardware address as hex. */
    public String c() {
        throw new UnsupportedOperationException();
    }

    public void a(InetAddress address) {
        throw new UnsupportedOperationException();
    }

    public void setAddrPort(InetSocketAddress address) {
        throw new UnsupportedOperationException();
    }

    public byte l() {
        throw new UnsupportedOperationException();
    }

    public int o() {
        throw new UnsupportedOperationException();
    }

    /** The serialised packet. */
    public byte[] a() {
        throw new UnsupportedOperationException();
    }
}
