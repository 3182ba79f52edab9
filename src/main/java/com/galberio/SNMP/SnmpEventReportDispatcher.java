/*
 * Listens on a UDP port (by default 162, the standard SNMP trap port) for trap datagrams. Each
 * datagram is decoded into an SnmpMessage holding an SnmpPduTrap, and the trap is passed to each
 * registered listener in the order they were added. run loops forever on its thread: a failure on
 * one datagram is printed and the loop goes on, while failure to bind the port sets a status and
 * returns.
 */
package com.galberio.SNMP;

import Venus.UPSnmp;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Vector;

public class SnmpEventReportDispatcher implements Runnable {

    private int port;
    private Vector<SnmpTrapListener> listeners = new Vector<>();

    public SnmpEventReportDispatcher() {
        this(162);
    }

    public SnmpEventReportDispatcher(int port) {
        this.port = port;
        listeners = new Vector<>();
    }

    public void run() {
        System.out.println("Starting SNMP Manager/Trap listener on port " + port + "...");
        DatagramSocket sock;
        try {
            sock = new DatagramSocket(port);
            // One 64 KiB buffer is reused for every datagram, which is enough for any UDP payload;
            // each packet's own length bounds what is decoded.
            byte[] buffer = new byte[64 * 1024];

            while (true) {
                try {
                    DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                    // Wait for the next trap datagram
                    sock.receive(datagram);
                    InetAddress ip = datagram.getAddress();
                    int portNum = datagram.getPort();
                    Peer trapPeer = new Peer("", ip, portNum);
                    Session session = new Session(sock, trapPeer, buffer, datagram);

                    ByteArrayInputStream in = new ByteArrayInputStream(
                            datagram.getData(), 0, datagram.getLength());
                    Asn1Value val = Asn1Value.decode(in);
                    SnmpPduTrap pduTrap = new SnmpPduTrap();
                    SnmpMessage message = new SnmpMessage(SMI.PUBLIC_COMMUNITY, pduTrap);
                    // decodeTrap checks for version 0 and reads the community and trap PDU; a
                    // malformed datagram throws and is caught below.
                    message = SnmpMessage.decodeTrap(val);

                    for (SnmpTrapListener listener : listeners) {
                        listener.trapReceived(message.trap);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (SocketException e) {
            // Reached only when the port cannot be bound, for example because it is already in
            // use; run then returns.
            UPSnmp.setStatus("PowerNETGuard", "Failed to initialize SNMP Trap listener!");
        }


    }

    public final void addListener(SnmpTrapListener l) {
        listeners.addElement(l);

    }
}
