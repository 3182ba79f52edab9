package org.tftpd;

/** Stand-in for org.tftpd.TftpdListen (TFTP server, not served): the served directory. */
public class TftpdListen {
    public static String rootDirectory;
}
