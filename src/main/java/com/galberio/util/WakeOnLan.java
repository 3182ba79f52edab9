package com.galberio.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends a Wake-on-LAN magic packet.
 */
public class WakeOnLan {

    /**
     * Sends 6 bytes 0xFF and 16 copies of the MAC address (six hex pairs separated by ':' or '-')
     * by UDP to port 9 of the given address.
     */
    public static void wake(String address, String mac) throws Exception {
        // Needs exactly six parts. A part that is not hex makes parseInt throw
        // NumberFormatException.
        String[] hex = mac.trim().split("[:\\-]");
        if (hex.length != 6) {
            throw new IllegalArgumentException("Invalid MAC address: " + mac);
        }
        // 6 sync bytes plus 16 × 6 MAC bytes: 102 bytes.
        byte[] packet = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xff;
        }
        for (int i = 6; i < packet.length; i++) {
            // (i - 6) % 6 cycles through the six MAC bytes, so byte 12 is hex[0] again.
            packet[i] = (byte) Integer.parseInt(hex[(i - 6) % 6], 16);
        }
        DatagramSocket socket = new DatagramSocket();
        try {
            // Broadcast is enabled so the address may be a broadcast address.
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(address), 9));
        } finally {
            socket.close();
        }
    }
}
