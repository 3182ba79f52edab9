package org.dhcp4java;

import java.net.InetAddress;

/** Stand-in for org.dhcp4java.DHCPOption (dhcp4java, not served): an option code and its address value. */
public class DHCPOption {
    private final byte code;
    private final InetAddress value;

    private DHCPOption(byte code, InetAddress value) {
        this.code = code;
        this.value = value;
    }

    public static DHCPOption newOptionAsInetAddress(byte code, InetAddress value) {
        return new DHCPOption(code, value);
    }
}
