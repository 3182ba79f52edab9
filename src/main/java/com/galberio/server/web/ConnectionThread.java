/*
 * Answers one HTTP connection: it reads the path from the request line, picks an answer, writes it
 * and closes the socket; init must run before run. The decoded path goes one of four ways: to
 * content generated by the server, to a login check against UPSnmp.loginUsers, to a command on an
 * SNMP tree node when it holds a colon, or to a file under the html directory. sendFile and reply
 * write to the same socket, and every answer goes out through reply.
 */
package com.galberio.server.web;

import Venus.UPSnmp;
import Venus.manager.SnmpTreeNode;

import com.galberio.server.HttpResponse;
import com.galberio.server.MimeHeader;
import com.galberio.swing.LoginUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConnectionThread implements Runnable {
	private Socket socket;
	private HttpServer server;
	private InputStream input;
	/**
	 * Caps the path at 256 bytes, and longer paths are cut there.
	 */
	private byte[] buffer = new byte[256];
	private byte[] request;
	private byte[] defaultPage = "index.htm".getBytes();

	public final void init(Socket socket, HttpServer server) {
		this.socket = socket;
		this.server = server;
	}

	public synchronized void run() {
		try {
			int i, j = 0, c;

			input = socket.getInputStream();
			// drop the request method prefix (e.g. "GET /")
			input.read();
			input.read();
			input.read();
			input.read();
			input.read();
			// Copies bytes up to and including the first space or newline, so "GET /a.htm
			// HTTP/1.1" leaves "a.htm ".
			while (j < buffer.length && (c = input.read()) != -1) {
				buffer[j++] = (byte) c;
				if (c == ' ' || c == '\n') {
					break;
				}
			}
			// If the stream ends at once, j is 0, and indexing request below throws; the catch
			// then closes the socket.
			request = new byte[j];
			System.arraycopy(buffer, 0, request, 0, j);
			i = 0;
			// discard the rest of the request
			while (input.available() > 0) {
				input.read();
			}
			// retrieve requested file from http file repository
			// if the request line is empty, empty file name -> retrieve default file from
			// repository
			if (request[i] == 32 || request[i] == 47) {
				request = defaultPage;
			}
			String temp = new String(request);

			// Drops the terminating space: "a.htm " becomes "a.htm".
			j = temp.indexOf(' ');
			if (j != -1) {
				temp = temp.substring(0, j);
			}
			// login requests carry the password, so only their name is printed
			System.out.println(temp.startsWith("login") ? "login" : temp);

			// Login fields are split on the raw text and decoded one by one, so an encoded & or =
			// inside a value does not split it.
			String raw = temp;
			temp = URLDecoder.decode(temp, server.charEncoding);
			boolean validLogin = false;

			if (temp.startsWith("login")) {
				// "login?user=u1&pass=p1" yields login, user, u1, pass, p1; the second and fourth
				// tokens are field names.
				StringTokenizer st = new StringTokenizer(raw, "?=&");
				st.nextToken();
				st.nextToken(); // useless
				String userName = URLDecoder.decode(st.nextToken(), server.charEncoding);
				st.nextToken(); // useless
				String userPass = "";
				if (st.hasMoreTokens()) {
					userPass = URLDecoder.decode(st.nextToken(), server.charEncoding);
				}
				// Checks every user, and any enabled user whose name and password match sets
				// validLogin.
				for (LoginUser o : UPSnmp.loginUsers) {
					LoginUser u = o;
					if (u.name.equals(userName) && (new String(u.password)).equals(userPass) && u.enabled) {
						validLogin = true;
					}
				}
				if (validLogin) {
					if (HttpServer.version == 2) {
						temp = "v3/login.htm";
					} else {
						temp = "login.htm";
					}
				} else {
					// A failed login gets the default page.
					temp = new String(defaultPage);
				}
			}
			if (temp.equals("tree_nodes.js")) {
				reply(200, "OK", temp, server.getTreeNodes());
			} else if (temp.equals("v3/header.htm")) {
				reply(200, "OK", temp, server.getHeader());
			} else if (temp.indexOf(':') != -1) {
				// skip the fixed-length prefix in front of the node path
				temp = temp.substring(8);
				// For "a/b?cmd=view" the first token is the path "a/b", and the next two are the
				// parameter name and the command.
				StringTokenizer st = new StringTokenizer(temp, "?=");
				StringTokenizer pathTokens = new StringTokenizer(st.nextToken(), "/");
				SnmpTreeNode node = server.getTree();
				SnmpTreeNode root = null;
				String current = null;

				// Walks the path from the tree root and stops at an unknown segment, leaving root
				// as the last node searched and current as the last segment tried.
				while (pathTokens.hasMoreTokens() && node != null) {
					current = pathTokens.nextToken();
					root = node;
					node = node.findChild(current);
				}
				// Looks up current again among root's real children by user-object text, and the
				// last match wins.
				Vector vector = root.getRealChildren();
				Iterator iterator = vector.iterator();
				node = null;
				while (iterator.hasNext()) {
					SnmpTreeNode k = (SnmpTreeNode) iterator.next();
					if (current.equals(k.getUserObject().toString())) {
						node = k;
					}
				}
				if (node == null) {
					sendFile("404.htm");
				} else if (node.isUpsNode()) {
					// Skips the parameter name.
					st.nextToken();
					String command = st.nextToken();
					if (command.equals("view")) {
						if (node.type == null) {
							sendFile("monitor.htm");
						} else {
							reply(200, "OK", "view.htm", server.getNodeView(node));
						}
					} else if (command.equals("viewStatus")) {
						if (node.type == null) {
							sendFile("monitor.htm");
						} else {
							reply(200, "OK", "view.htm", server.getNodeStatus(node));
						}
					} else if (command.equals("viewLog")) {
						sendFile("../event.log");
					} else if (command.equals("requestRefresh")) {
						// false asks for a refresh and true forces it.
						UPSnmp.selectNode(node, false);
						sendFile("requestSubmitted.htm");
					} else if (command.startsWith("forceRefresh")) {
						UPSnmp.selectNode(node, true);
						sendFile("requestSubmitted.htm");
					}
				} else {
					sendFile("403.htm");
				}
			} else if (isInsideRepository(temp) && (validLogin || !new File(temp).getName().equals("login.htm"))) {
				// the pages behind the login are served only as the answer to a valid login
				sendFile(temp);
			} else {
				sendFile("404.htm");
			}
		} catch (Exception exception) {
			System.out.println("ConnectionThread");
			System.out.println("Some error occurred");
			exception.printStackTrace();
		} finally {
			try {
				// Runs after every path, even a failed one, and errors on close are ignored.
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private boolean isInsideRepository(String name) throws IOException {
		// Canonical paths resolve ".." and links, so "../x" lands outside html and fails the
		// prefix test.
		File base = new File("html").getCanonicalFile();
		File target = new File("html/" + name).getCanonicalFile();
		return target.toPath().startsWith(base.toPath());
	}

	private void sendFile(String name) throws IOException {
		FileInputStream fin;

		try {
			// A file that cannot be opened is replaced by html/404.htm.
			fin = new FileInputStream("html/" + name);
		} catch (Exception exception) {
			fin = new FileInputStream("html/404.htm");
			name = "404.htm";
		}
		byte buf[] = fin.readAllBytes();
		fin.close();
		// The status comes from the name alone, so asking for "404.htm" directly also answers 404.
		if (name.equals("404.htm")) {
			reply(404, "Not Found", name, buf);
		} else if (name.equals("403.htm")) {
			reply(403, "Forbidden", name, buf);
		} else {
			reply(200, "OK", name, buf);
		}
	}

	// status line and headers in front of the page, as HTTP clients expect
	private void reply(int status, String reason, String name, byte[] body) throws IOException {
		MimeHeader headers = new MimeHeader();
		// The type is guessed from the name's extension, with text/plain when it is unknown.
		String type = URLConnection.guessContentTypeFromName(name);
		headers.setHeader("Content-Type", type == null ? "text/plain" : type);
		headers.setHeader("Content-Length", "" + body.length);
		OutputStream out = socket.getOutputStream();
		// Headers go out first, then the body, whose byte count was set as Content-Length.
		out.write(new HttpResponse(status, reason, headers).toString().getBytes());
		out.write(body);
	}

}
