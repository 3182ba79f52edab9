package org.tftpd;

/** Stand-in for org.tftpd.TftpdSend (TFTP server, not served): keeps the manager told of transfers. */
public class TftpdSend {
    static Object manager;

    public static void setManager(Object m) {
        manager = m;
    }
}
