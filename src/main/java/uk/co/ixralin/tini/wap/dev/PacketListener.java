/*
 * Development aid that receives UDP datagrams in an endless loop and prints a hex dump of each
 * one. The work sits in an inner Runnable meant to run on its own thread, because its loop only
 * ends when an exception is thrown.
 */
package uk.co.ixralin.tini.wap.dev;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import uk.co.ixralin.tini.wap.WAPUtils;

public final class PacketListener {

  class SocketListener implements Runnable {

    public void run() {
      // With port 0, DatagramSocket binds to any free port the system picks.
      final int port = 0;
      System.out.println("Starting socket listener on " + port);
      try {
        final int blen = 1000;
        final byte buf[] = new byte[blen];
        final DatagramSocket socket = new DatagramSocket(port);
        // The same buffer and packet are reused for every receive, so getLength rather than
        // buf.length bounds each dump.
        final DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (true) {
          System.out.println("Listening for datagram on " + port);
          socket.receive(packet);
          System.out.println("Received " + packet.getLength()
              + " byte datagram on " + port + " from "
              + packet.getAddress() + ":" + packet.getPort());
          WAPUtils.hexDump(packet.getData(), packet.getLength());
          System.out.println();
        }
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }
}
