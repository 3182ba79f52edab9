/*
 * Checks the program's remote access path. Start logs in root, adds a UPS node named UPS-R to the
 * shared tree model and points WEBPort in jupsmon.ini at a free port. It then puts an RMI registry
 * into a new UPSnmp and builds NanoHTTPD on it. One test looks the service up over RMI and
 * compares the tree, login users and load progress it returns with the local ones. The other
 * fetches the applet page and a class over HTTP, then sends pipelined HEAD and GET requests on one
 * socket.
 */
package Venus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import com.galberio.server.web.NanoHTTPD;
import com.galberio.swing.LoginUser;
import com.galberio.swing.UserAdmin;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's side of the applet web type: with [Network] WEB=1 and WEBType=1 UPSnmp.main creates the RMI registry
 * and NanoHTTPD, which exports the RMI service and serves the applet page and its classes on WEBPort.
 */
class RemoteServiceTest {

	/**
	 * Free TCP port found in start and written into jupsmon.ini; both HTTP checks connect to it.
	 */
	private static int port;

	@BeforeAll
	static void start() throws Exception {
		UPSnmp.loginUsers = UserAdmin.getLoginUsers();
		UPSnmp.managerUi.login(UserAdmin.root);
		DefaultTreeModel model = ManagerUI.getTreeModel();
		// The node gets a location so the copy read through the service can be matched by name and
		// checked by location.
		SnmpTreeNode ups = new SnmpTreeNode("UPS-R", "127.0.0.1", 161, 0, null, null, 0, 0, 0, 0, 1, 3, "public", "private", 10);
		ups.location = "Remote UPS";
		model.insertNodeInto(ups, (SnmpTreeNode) model.getRoot(), 0);

		// Binding port 0 lets the system pick a free port; the socket is closed at once so
		// NanoHTTPD can bind the same port.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// ISO-8859-1 maps each byte to one char and back, so the rewrite leaves every other byte
		// of the file unchanged; WEBPort=\d* also matches an empty value.
		String ini = new String(Files.readAllBytes(Paths.get("jupsmon.ini")), StandardCharsets.ISO_8859_1);
		Files.write(Paths.get("jupsmon.ini"), ini.replaceAll("WEBPort=\\d*", "WEBPort=" + port).getBytes(StandardCharsets.ISO_8859_1));

		UPSnmp upsmon = new UPSnmp();
		// The registry field is private, so reflection sets it to a registry created on port 1099,
		// the port Naming.lookup uses when the URL gives none.
		Field registry = UPSnmp.class.getDeclaredField("registry");
		registry.setAccessible(true);
		registry.set(upsmon, LocateRegistry.createRegistry(1099));
		new NanoHTTPD(upsmon);
	}

	@Test
	void rmiServiceAnswersAClient() throws Exception {
		// The URL names no port, so the lookup goes to the registry created in start on 1099.
		RemoteInterface service = (RemoteInterface) Naming.lookup("//127.0.0.1/PowerNETGuard");

		SnmpTreeNode root = (SnmpTreeNode) service.getTreeModel().getRoot();
		SnmpTreeNode found = null;
		// Scans only the root's direct children by name; if UPS-R is absent, found stays null and
		// the location check throws NullPointerException.
		for (Enumeration<?> e = root.children(); e.hasMoreElements();) {
			SnmpTreeNode n = (SnmpTreeNode) e.nextElement();
			if (n.toString().equals("UPS-R"))
				found = n;
		}
		assertEquals("Remote UPS", found.location);
		assertTrue(service.getLoginUsers().stream().map((LoginUser u) -> u.name).anyMatch("Admin"::equals));
		assertEquals(UPSnmp.managerUi.loadProgress, service.getLoadingProgress());
	}

	@Test
	void appletPageAndClassesAreServed() throws Exception {
		String page;
		try (InputStream in = new URL("http://127.0.0.1:" + port + "/").openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		// The codebase "." makes the applet's class loader request its classes from this same
		// server, relative to the page.
		assertTrue(page.contains("<applet code=\"Venus.PowerNETApplet\" codebase=\".\""));
		try (InputStream in = new URL("http://127.0.0.1:" + port + "/Venus/PowerNETApplet.class").openStream()) {
			// Only the first four bytes are compared; Arrays.copyOf pads with zeros if the body is
			// shorter, so a short reply fails.
			assertArrayEquals(new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE}, Arrays.copyOf(in.readAllBytes(), 4));
		}

		// a class loader asks with HEAD first, on the same connection: no body may follow a HEAD
		try (Socket s = new Socket("127.0.0.1", port)) {
			// The three requests are sent at once on one connection; only the last asks to close,
			// so readAllBytes ends when the server closes after the GET.
			s.getOutputStream().write(("HEAD /Venus/PowerNETApplet.class HTTP/1.1\r\nHost: x\r\n\r\n"
					+ "HEAD /Venus/Missing.class HTTP/1.1\r\nHost: x\r\n\r\n"
					+ "GET /Venus/Missing.class HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n").getBytes());
			String replies = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			// Splitting at blank lines gives the first HEAD's headers, the second HEAD's headers,
			// the GET's headers and then the GET body; a body after either HEAD would shift these
			// parts and fail the checks.
			String[] parts = replies.split("\r\n\r\n");
			assertTrue(parts[0].startsWith("HTTP/1.1 200 OK"));
			assertTrue(parts[1].startsWith("HTTP/1.1 404 Not Found"));
			assertTrue(parts[2].startsWith("HTTP/1.1 404 Not Found"));
			assertEquals("Not found", parts[3]);
		}
	}
}
