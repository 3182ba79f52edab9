/*
 * Runs a blocking accept loop on a TCP port and hands each accepted socket to the subclass's
 * handleConnection on the same thread, so the next accept waits until that call returns.
 */
package com.galberio.server.web;

import Venus.UPSnmp;

import com.lanrotor.util.ConfigFile;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public abstract class BaseServer {

	public static int port = 80;

	private ServerSocket serverSocket;
	private Socket clientSocket;

	protected abstract void handleConnection(Socket clientSocket);

	public void start() {
		try {
			// init http server port
			ConfigFile cfg = new ConfigFile("jupsmon.ini");
			// An empty WEBPort entry keeps the port at its current value, which starts at 80.
			if (!cfg.getString("Network", "WEBPort").equals("")) {
				port = Integer.parseInt(cfg.getString("Network", "WEBPort"));
			}

			serverSocket = new ServerSocket(port);
			while (true) {
				System.gc();
				clientSocket = serverSocket.accept();
				handleConnection(clientSocket);
			}
		} catch (SocketException se) {
			UPSnmp.setStatus("PowerNETGuard", "Failed to initialize HTTP service!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
