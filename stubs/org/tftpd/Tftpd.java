package org.tftpd;

/** Stand-in for org.tftpd.Tftpd (TFTP server, not served): no TFTP server is here, start refuses. */
public class Tftpd {
    public static void start(String[] args) {
        throw new UnsupportedOperationException("TFTP server is not available");
    }
}
