package com.galberio.server.web;

import Venus.UPSnmp;

import com.lanrotor.util.ConfigFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

/**
 * Web type 1 (Java Applet): serves the page that loads Venus.PowerNETApplet and, from the
 * program's class path, the classes and resources the applet loads from its code base. The
 * applet reads the devices through the RMI service exported here.
 */
public class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

	static final String PAGE = "<html><head><title>PowerNETGuard</title></head><body>"
			+ "<applet code=\"Venus.PowerNETApplet\" codebase=\".\" width=\"800\" height=\"632\"></applet>"
			+ "</body></html>";

	public NanoHTTPD(UPSnmp monitor) {
		super(port());
		try {
			// the address the applet's RMI stub calls back
			UPSnmp.hostname = InetAddress.getLocalHost().getHostName();
			monitor.exportRemote();
			start();
		} catch (IOException e) {
			UPSnmp.setStatus("PowerNETGuard", "Failed to initialize HTTP service!");
		}
	}

	private static int port() {
		try {
			String p = new ConfigFile("jupsmon.ini").getString("Network", "WEBPort");
			if (!p.equals("")) {
				return Integer.parseInt(p);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 80;
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		if (uri.equals("/") || uri.equals("/index.htm")) {
			return newFixedLengthResponse(Response.Status.OK, MIME_HTML, PAGE);
		}
		try (InputStream in = UPSnmp.class.getClassLoader().getResourceAsStream(uri.substring(1))) {
			if (in != null) {
				byte[] data = in.readAllBytes();
				if (session.getMethod() == Method.HEAD) {
					// no body after a HEAD (the class loader checks with HEAD; the base class would send one)
					data = new byte[0];
				}
				return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(uri), new ByteArrayInputStream(data), data.length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
	}
}
