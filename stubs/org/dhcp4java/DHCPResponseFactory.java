package org.dhcp4java;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for org.dhcp4java.DHCPResponseFactory (dhcp4java, not served), with the members
 * TalbenoManager calls by the names it uses (a = offer, b = ack). No DHCP coding is here.
 */
public class DHCPResponseFactory {
    public static DHCPPacket a(DHCPPacket request, InetAddress offered, int lease, InetAddress server,
            String message, DHCPOption[] options) {
        throw new UnsupportedOperationException("DHCP offer is not available");
    }

    public static DHCPPacket b(DHCPPacket request, InetAddress offered, int lease, InetAddress server,
            String message, DHCPOption[] options) {
        throw new UnsupportedOperationException("DHCP ack is not available");
    }

    public static InetSocketAddress getDefaultSocketAddress(DHCPPacket request, byte responseType) {
        throw new UnsupportedOperationException();
    }
}
