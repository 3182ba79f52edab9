/*
 * Starts the embedded web server against a hand-built device tree and fetches its pages over HTTP,
 * checking content, status codes and login handling. A static setup fills the shared tree model
 * with a room of three devices, loads one with readings and an alarm, and logs an event. It then
 * starts the server on a free port written into jupsmon.ini. The tests run in a fixed order
 * because they share that server and node: the third changes and restores the node's model, and
 * the fourth restarts the server with page type 2 on a new port.
 */
package com.galberio.server.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import com.galberio.graph.StandardPane2;
import com.galberio.swing.LoginUser;
import com.galberio.swing.UserAdmin;
import com.galberio.util.EventLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The web server as UPSnmp.main starts it with [Network] WEB=1 and WEBType 0 (classic) or 2
 * (simple), on the WEBPort of jupsmon.ini, fetched like a browser does.
 */
@TestMethodOrder(OrderAnnotation.class)
class HttpServerTest {

	private static UPSnmp upsmon;
	private static SnmpTreeNode ups;
	private static int port;

	@BeforeAll
	static void start() throws Exception {
		// Sets up the static state UPSnmp.main would build, before any server or page exists.
		UPSnmp.loginUsers = UserAdmin.getLoginUsers();
		UPSnmp.managerUi.login(UserAdmin.root);
		UPSnmp.eventLog = new EventLog("", ManagerUI.eventLog2);
		DefaultTreeModel model = ManagerUI.getTreeModel();
		// The devices are inserted under this room, so their page paths read Network:Room/
		// followed by the name.
		SnmpTreeNode room = new SnmpTreeNode("Room", "dummy", 0, 0, null, " ", 0, 0, 0, 0, 0, 0, "public", "private", 0);
		model.insertNodeInto(room, (SnmpTreeNode) model.getRoot(), 0);
		ups = new SnmpTreeNode("UPS-1", "127.0.0.1", 161, 0, null, null, 0, 0, 0, 0, 1, 3, "public", "private", 10);
		model.insertNodeInto(ups, room, 0);
		model.insertNodeInto(new SnmpTreeNode("PDU", "127.0.0.1", 161, 0, null, null, 0, 0, 0, 0, 1, 3, "public", "private", 11), room, 1);
		model.insertNodeInto(new SnmpTreeNode("UPS-2", "127.0.0.1", 161, 0, null, null, 0, 0, 0, 0, 1, 3, "public", "private", 10), room, 2);
		// the values a walk of a three-phase UPS leaves in its node (ManagerUI's setters)
		ups.type = StandardPane2.Type.TRITRI;
		// Only UPS-1 gets an update time and readings; UPS-2 keeps its defaults, and the second
		// test expects its page to say No data yet.
		ups.lastUpdate = new Date();
		ups.location = "Lab UPS";
		ups.serialNumber = "Model 3000";
		ups.deviceName = "123";
		// Each reading is a distinct number, so each assertion pins one field; the expected
		// strings, not the field names, show which row a value lands in, such as frequency 2720
		// expected as 272.0 V labelled battery voltage.
		ups.phaseRatings = new int[] {231, 229, 228};
		ups.outputMin = 45;
		ups.temperature = 97;
		ups.frequency = 2720;
		ups.inputMin = 230;
		ups.bypassMin = 227;
		ups.runtime = 42;
		ups.batteryTemperature = 500;
		ups.batteryCharge = 499;
		ups.loadLevel = 300;
		ups.alarms[8] = true;
		UPSnmp.eventLog.log(true, "Warning", "UPS-1", "Output overload");

		upsmon = new UPSnmp();
		startServer(0);
	}

	private static void startServer(int type) throws Exception {
		// Binding port 0 and closing at once yields a port that was free a moment ago.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		String ini = new String(Files.readAllBytes(Paths.get("jupsmon.ini")), StandardCharsets.ISO_8859_1);
		// The server takes its port from WEBPort in jupsmon.ini, so the file is rewritten in
		// place; ISO-8859-1 keeps every other byte unchanged.
		Files.write(Paths.get("jupsmon.ini"), ini.replaceAll("WEBPort=\\d*", "WEBPort=" + port).getBytes(StandardCharsets.ISO_8859_1));
		HttpServer httpServer = new HttpServer(upsmon, type);
		httpServer.start();
		// Polls up to 100 times 50 ms, 5 seconds, until BaseServer.port reports the new port, then
		// waits a little longer before the first request.
		for (int i = 0; i < 100 && BaseServer.port != port; i++)
			Thread.sleep(50);
		Thread.sleep(200);
	}

	private static HttpURLConnection get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
		// Reading the code sends the request, so callers can check the status or headers without
		// reading the body.
		c.getResponseCode();
		return c;
	}

	private static String body(String path) throws Exception {
		HttpURLConnection c = get(path);
		// The path is the failure message, so a non-200 reply names the page that failed.
		assertEquals(200, c.getResponseCode(), path);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	@Order(1)
	void devicePageHoldsTheUpsValues() throws Exception {
		assertTrue(body("tree_nodes.js").contains("/Network:Room/UPS-1?op=view','display']"));

		HttpURLConnection c = get("Network:Room/UPS-1?op=view");
		assertEquals("text/html", c.getContentType());
		// An exact byte count: any change to the page template or to the values set above changes
		// it.
		assertEquals(15863, c.getContentLength());
		String page = body("Network:Room/UPS-1?op=view");
		assertTrue(page.contains("<tt>Lab UPS        </tt>"), "name");
		assertTrue(page.contains("Input voltage L1</td><td align=\"right\"><tt>231</tt> V"));
		assertTrue(page.contains("Input voltage L3</td><td align=\"right\"><tt>228</tt> V"));
		assertTrue(page.contains("Load L1</td><td align=\"right\"><tt> 45</tt> %"));
		assertTrue(page.contains("<tt> 272.0</tt> V"), "battery voltage");
		assertTrue(page.contains("L1</td><td align=\"right\"><tt>230</tt> V</td>"), "output voltage");
		assertTrue(page.contains("<td align=\"right\"><tt>227</tt> V</td></tr>"), "bypass voltage");
		assertTrue(page.contains("<tt>50.0</tt> Hz</td>") && page.contains("<tt>49.9</tt> Hz</td></tr>"), "frequencies");
		assertTrue(page.matches("(?s).*Runtime \\(min\\)</td>\\s*<td colspan=\"2\" align=\"right\">  42.*"));
		assertTrue(page.matches("(?s).*style=\"color:#FFFF00\"\\s*bgcolor=\"#FF0000\">Output overload.*"));
		// The page reloads into its viewStatus page on the same port, so the expected URL contains
		// the port chosen at startup.
		assertTrue(page.contains("location.href=\"http://") && page.contains(":" + port + "/Network:Room/UPS-1?op=viewStatus\";"));

		String nominal = body("Network:Room/UPS-1?op=viewStatus");
		assertTrue(nominal.contains("Nominal power</td><td align=\"right\"><tt>300</tt> VA"));
		assertTrue(nominal.contains("<pre>Output overload\n "));

		assertTrue(body("Network:Room/UPS-1?op=viewLog").contains("UPS-1\tOutput overload"));
	}

	@Test
	@Order(2)
	void loginAndPathsFollowTheRules() throws Exception {
		assertTrue(body("").contains("<form action=\"login\""));
		// Admin with an empty password is let in; a wrong password or an unknown user gets the
		// login form back.
		assertTrue(body("login?user=Admin&pass=").contains("tree_nodes.js"));
		assertTrue(body("login?user=Admin&pass=wrong").contains("<form action=\"login\""));
		assertTrue(body("login?user=Nobody&pass=").contains("<form action=\"login\""));
		UPSnmp.loginUsers.add(new LoginUser("Operator", "", "a&b=c".toCharArray(), true, true, true, false, true, true, true, true));
		// The password is sent URL-encoded, so the query must be split on & and = before each
		// value is decoded.
		assertTrue(body("login?user=Operator&pass=a%26b%3Dc").contains("tree_nodes.js"), "password holding & and =");

		// PDU differs from the UPS nodes only in its last constructor argument, 11 instead of 10,
		// and is refused with 403; an unknown device or a path out of the web root gives 404.
		assertEquals(403, get("Network:Room/PDU?op=view").getResponseCode());
		assertEquals(404, get("Network:Room/UPS-9?op=view").getResponseCode());
		assertEquals(404, get("../jupsmon.ini").getResponseCode());
		assertEquals(404, get("v3/login.htm").getResponseCode(), "the page behind the login, asked for without one");
		assertTrue(body("Network:Room/UPS-2?op=view").contains("No data yet"));
	}

	@Test
	@Order(3)
	void maskedModelsHideTheirFields() throws Exception {
		// Switches the node to a masked model for one fetch and restores it before asserting, so a
		// failing assertion cannot leave the next test with the wrong model.
		ups.type = StandardPane2.Type.MONOMONO;
		ups.deviceName = "SWM008";
		String page = body("Network:Room/UPS-1?op=view");
		ups.type = StandardPane2.Type.TRITRI;
		ups.deviceName = "123";
		assertEquals(14576, page.length());
		// Battery charge and runtime must sit inside HTML comments, while battery voltage and
		// frequency stay visible.
		assertTrue(page.matches("(?s).*<!--.*Battery charge.*-->.*Battery voltage.*<!--.*Runtime.*-->.*Frequency.*"));
		assertTrue(page.contains("<tt>231</tt> V"));
	}

	@Test
	@Order(4)
	void simplePagesCountTheAlarms() throws Exception {
		// port now names the new server, so every request below goes to it.
		startServer(2);
		// Set after the restart but before any fetch; status 3 is expected to show the emergency
		// icon and a count of 1 in the header.
		ups.status = 3;
		assertTrue(body("login?user=Admin&pass=").contains("header.htm"));
		assertTrue(body("tree_nodes.js").contains("['</a><img src=\"img/emergency.png\"><a href=\"http://127.0.0.1/\">UPS-1</a><a>', null, null],"));
		assertTrue(body("v3/header.htm").contains("<img src=img/emergency.png> 1</td>"));
		assertEquals("image/png", get("v3/img/emergency.png").getContentType());
	}
}
