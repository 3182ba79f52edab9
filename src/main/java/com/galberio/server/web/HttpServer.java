/*
 * Serves the monitor's web interface. start launches one background thread whose run enters the
 * inherited accept loop, and a single shared ConnectionThread object serves each connection in
 * turn. The static block reads page templates from the html directory when the class loads. The
 * header, tree listing and node pages are built on each call from the manager GUI's tree and an
 * Updater, and the static version field picks the tree format.
 */
package com.galberio.server.web;

import Venus.UPSnmp;
import Venus.manager.SnmpTreeNode;

import com.lanrotor.util.ConfigFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

public class HttpServer extends BaseServer implements Runnable {

	private Thread thread = null;
	private Updater updater;
	/**
	 * The static block replaces each default-sized buffer with one sized to its file; a buffer
	 * keeps its default only if loading throws before reaching it.
	 */
	public static byte[] mainPageMM = new byte[14576];
	public static byte[] mainPageTM = new byte[15806];
	public static byte[] mainPageTT = new byte[15863];
	public static byte[] nominalData = new byte[12841];
	UPSnmp monitor;
	String charEncoding;
	/**
	 * Every constructor call overwrites this shared value; 2 selects the HTML tree in
	 * getTreeNodes, and any other value selects the JavaScript tree.
	 */
	public static int version = 0;

	public final SnmpTreeNode getTree() {
		return UPSnmp.getManagerGui().getTreeRoot();
	}

	public final byte[] getTreeNodes() {
		if (HttpServer.version == 2) {
			return UPSnmp.getManagerGui().getTreeRoot().buildHtmlTree().getBytes();
		} else {
			return UPSnmp.getManagerGui().getTreeRoot().buildJsTree().getBytes();
		}
	}

	/**
	 * The three counts are read from the tree on every call, so the header shows current totals.
	 */
	public final byte[] getHeader() {
		return ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\"><title>"
				+ "PowerNETGuard welcome</title><style type = \"text/css\">td{border-style:ridge; border-width:0; "
				+ "background-repeat: repeat-x; background-position: center; }</style></head>" + "<body bgcolor=#FFFFFF><div align=center><p><h1>"
				+ "PowerNETGuard UPS online monitor</h1></p>" + "<table width=300><tr><td><img src=img/commlost.png> "
				+ UPSnmp.getManagerGui().getTreeRoot().countCommLost() + "</td><td><img src=img/emergency.png> "
				+ UPSnmp.getManagerGui().getTreeRoot().countEmergency() + "</td><td><img src=img/warning.png> "
				+ UPSnmp.getManagerGui().getTreeRoot().countWarning() + "</td></tr></table></body></html>").getBytes();
	}

	public final byte[] getNodeView(SnmpTreeNode node) {
		return updater.renderForModel(node);
	}

	public final byte[] getNodeStatus(SnmpTreeNode node) {
		return updater.renderPage(node);
	}

	public HttpServer(UPSnmp m, int vers) {
		HttpServer.version = vers;
		monitor = m;
		try {
			updater = new Updater();
			// init character encoding from config file
			ConfigFile cfg = new ConfigFile("jupsmon.ini");
			charEncoding = cfg.getString("Network", "WEBcharencoding");
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public final void start() {
		// Only the first call starts a thread, because thread is never reset to null.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/*
	 * Static block loads some varying static html pages into memory (MM, TM, TT,
	 * Nominal view).
	 */
	static {
		try {
			// main page MM
			FileInputStream fin = new FileInputStream("html/MainPageMM.htm");
			// The array is sized from the channel size and filled one byte at a time with a
			// running index.
			mainPageMM = new byte[(int) fin.getChannel().size()];
			byte b;
			int i = 0;
			while ((b = (byte) fin.read()) != -1) {
				mainPageMM[i] = b;
				i++;
			}
			fin.close();

			// main page TM
			i = 0;
			fin = new FileInputStream("html/MainPageTM.htm");
			mainPageTM = new byte[(int) fin.getChannel().size()];
			while ((b = (byte) fin.read()) != -1) {
				mainPageTM[i] = b;
				i++;
			}
			fin.close();

			// main page TT
			i = 0;
			fin = new FileInputStream("html/MainPageTT.htm");
			mainPageTT = new byte[(int) fin.getChannel().size()];
			while ((b = (byte) fin.read()) != -1) {
				mainPageTT[i] = b;
				i++;
			}
			fin.close();

			// nominal view
			i = 0;
			fin = new FileInputStream("html/NominalData.htm");
			nominalData = new byte[(int) fin.getChannel().size()];
			while ((b = (byte) fin.read()) != -1) {
				nominalData[i] = b;
				i++;
			}
			fin.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * The same instance serves every connection: init rebinds it to the new socket, and run is
	 * then called directly rather than on a new thread.
	 */
	private ConnectionThread connection = new ConnectionThread();

	@Override
	protected final void handleConnection(Socket socket) {
	
		connection.init(socket, this);
		connection.run();
		
	}

	@Override
	public synchronized void run() {
		super.start();
	}

}
