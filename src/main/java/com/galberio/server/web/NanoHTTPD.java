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

	public static int port() {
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
		String type = getMimeTypeForFile(uri);
		byte[] data = null;
		if (uri.equals("/") || uri.equals("/index.htm")) {
			type = MIME_HTML;
			data = PAGE.getBytes();
		} else {
			try (InputStream in = UPSnmp.class.getClassLoader().getResourceAsStream(uri.substring(1))) {
				if (in != null) {
					data = in.readAllBytes();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Response.Status status = Response.Status.OK;
		if (data == null) {
			status = Response.Status.NOT_FOUND;
			type = MIME_PLAINTEXT;
			data = "Not found".getBytes();
		}
		if (session.getMethod() == Method.HEAD) {
			// no body after a HEAD (the class loader asks with HEAD; the base class would send one)
			data = new byte[0];
		}
		return newFixedLengthResponse(status, type, new ByteArrayInputStream(data), data.length);
	}
}
