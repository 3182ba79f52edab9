/*
 * Acts as a WAP phone against the WAP server on UDP port 9200, sending hand-built WTP invokes that
 * carry WSP requests, acknowledging each result and checking the WSP replies. A static setup adds
 * two UPS nodes to the shared tree, one in alarm, starts the server on a daemon thread and
 * completes the WSP connect. Each test's Get then takes a new transaction id from the static
 * counter. The pages checked are the ones the server's waplets list, render and compile.
 */
package uk.co.ixralin.tini.wap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.ixralin.tini.wap.waplet.SnmpListWaplet2;

/**
 * Plays a WAP phone against the server as UPSnmp starts it: WSP over WTP (class 2) on UDP 9200.
 */
class WAPServerTest {
  private static DatagramSocket phone;
  private static InetAddress server;
  /**
   * The connect uses 1; get increments it before each request, so Gets start at 2.
   */
  private static int tid = 1;
  private static int alarmIndex;

  @BeforeAll
  static void start() throws Exception {
    final ManagerUI managerUi = UPSnmp.managerUi;
    final DefaultTreeModel model = ManagerUI.getTreeModel();
    final SnmpTreeNode root = (SnmpTreeNode) model.getRoot();
    final SnmpTreeNode inAlarm = ups("UPS-A");
    inAlarm.alarms[2] = true; // UPS-MIB alarm 2: on battery
    model.insertNodeInto(inAlarm, root, root.getChildCount());
    model.insertNodeInto(ups("UPS-B"), root, root.getChildCount());
    // UPS-A's position among all leaves, which the server's links carry as the ups parameter.
    alarmIndex = Arrays.asList(ManagerUI.getLeafArray()).indexOf(inAlarm);

    final Thread t = new Thread(() -> {
      SnmpListWaplet2.setManager(managerUi);
      // start2 blocks while serving, hence its own thread; the waplet gets the manager first so
      // its pages read the tree built above.
      WAPServer.start2(new String[] {"-p", "9200", "-d", "./wap/compilati", "-t", "1"}, null);
    });
    t.setDaemon(true);
    t.start();

    // not connected: a datagram sent before the server binds must not fail the next receive
    server = InetAddress.getByName("127.0.0.1");
    phone = new DatagramSocket();
    phone.setSoTimeout(500);
    // WSP Connect in a WTP Invoke with the new-TID flag; repeated until the server is listening
    byte[] reply = null;
    // Up to 20 tries of 500 ms each, 10 seconds, since a timeout returns null and the loop sends
    // again.
    for (int i = 0; i < 20 && reply == null; i++) {
      reply = exchange(new byte[] {0x0E, 0, 1, 0x32, 0x01, 0x10, 0, 0});
    }
    assertEquals(0x02, reply[3], "ConnectReply");
  }

  @AfterAll
  static void stop() {
    phone.close();
  }

  private static SnmpTreeNode ups(final String name) {
    return new SnmpTreeNode(name, "127.0.0.1", 161, 0, null, null, 0, 0, 0, 0, 0, 0, "public", "private", 10);
  }

  /** Sends an invoke, reads the result and acknowledges it; null when no answer came. */
  private static byte[] exchange(final byte[] invoke) throws Exception {
    phone.send(new DatagramPacket(invoke, invoke.length, server, 9200));
    final DatagramPacket in = new DatagramPacket(new byte[1500], 1500);
    try {
      phone.receive(in);
    } catch (final SocketTimeoutException e) {
      return null;
    }
    final byte[] result = Arrays.copyOf(in.getData(), in.getLength());
    assertEquals(0x10, result[0] & 0x78, "WTP Result");
    // Acknowledges with the invoke's own TID bytes so the server can close that transaction.
    final byte[] ack = {0x18, invoke[1], invoke[2]};
    phone.send(new DatagramPacket(ack, 3, server, 9200));
    return result;
  }

  /** WSP Get; returns the WSP Reply (status, header length, content type, headers, body). */
  private static byte[] get(final String uri) throws Exception {
    tid++;
    final byte[] u = uri.getBytes(StandardCharsets.US_ASCII);
    // Six header bytes before the URI; its length goes into the single byte at index 5.
    final byte[] invoke = new byte[6 + u.length];
    invoke[0] = 0x0E;
    // TID big-endian in bytes 1 and 2.
    invoke[1] = (byte) (tid >> 8);
    invoke[2] = (byte) tid;
    invoke[3] = 0x12;
    invoke[4] = 0x40;
    invoke[5] = (byte) u.length;
    System.arraycopy(u, 0, invoke, 6, u.length);
    final byte[] result = exchange(invoke);
    assertEquals(0x04, result[3], "WSP Reply");
    // Drops the 4 bytes up to and including the WSP PDU type, leaving the status first.
    return Arrays.copyOfRange(result, 4, result.length);
  }

  private static String body(final byte[] reply) {
    // reply[1] is the header length; the body starts after the status byte, that byte and the
    // headers, so with 3 header bytes it starts at index 5.
    return new String(reply, 2 + reply[1], reply.length - 2 - reply[1], StandardCharsets.ISO_8859_1);
  }

  @Test
  void homePageListsTheUpsInAlarm() throws Exception {
    final byte[] reply = get("http://127.0.0.1:9200/");
    assertEquals(0x20, reply[0]);
    assertEquals((byte) 0x94, reply[2], "WMLC");
    final String page = body(reply);
    assertTrue(page.contains("UPS in alarm:"), page);
    assertTrue(page.contains("UPS-A"), page);
    // UPS-A's link carries its leaf index; UPS-B, not in alarm, must not appear at all.
    assertTrue(page.contains("snmp?ups=" + alarmIndex), page);
    assertFalse(page.contains("UPS-B"), page);
    // No unfilled {{ placeholder may be left in the page.
    assertFalse(page.contains("{{"), page);
  }

  @Test
  void alarmPageOfOneUps() throws Exception {
    final ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
    final byte[] reply = get("http://127.0.0.1:9200/snmp?ups=" + alarmIndex);
    assertEquals(0x20, reply[0]);
    final String page = body(reply);
    assertTrue(page.contains("UPS-A"), page);
    assertTrue(page.contains(bundle.getString("onbat")), page);
    // Only the alarm that is set, on battery, is listed.
    assertFalse(page.contains(bundle.getString("batbad")), page);
  }

  @Test
  void parsedWapletWithALongLinkIsCompiled() throws Exception {
    final String url = "http://127.0.0.1:9200/" + "a".repeat(300);
    // Registers a waplet under the path long whose WML holds a 300-character link; the compiled
    // reply must still contain it unchanged.
    TiniWapletRegister.register("long", (ParsedWaplet) (request, response) -> {
      response.writeStatus((byte) 0x80);
      response.writeStatus((byte) 0x89);
      response.setStatusCode((byte) 0x88);
      final PrintWriter writer = response.getWriter();
      writer.print("<wml><card id=\"c\"><do type=\"accept\"><go href=\"" + url + "\"/></do></card></wml>");
      writer.close();
    });
    final byte[] reply = get("http://127.0.0.1:9200/long");
    assertEquals(0x20, reply[0]);
    assertTrue(body(reply).contains(url), body(reply));
  }

  @Test
  void missingFileGivesTheErrorPage() throws Exception {
    // An unknown file gets status 0x44 with the bytes of error44.wmlc as body.
    final byte[] reply = get("http://127.0.0.1:9200/missing.wmlc");
    assertEquals(0x44, reply[0]);
    assertArrayEquals(Files.readAllBytes(Paths.get("wap/compilati/error44.wmlc")),
        Arrays.copyOfRange(reply, 2 + reply[1], reply.length));
  }
}
