package uk.co.ixralin.tini.wap;

import com.galberio.VirtualUps;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import uk.co.ixralin.tini.wap.waplet.AlarmsWaplet;
import uk.co.ixralin.tini.wap.waplet.GeneralWaplet;
import uk.co.ixralin.tini.wap.waplet.MainWaplet;
import uk.co.ixralin.tini.wap.waplet.MeasuresWaplet;
import uk.co.ixralin.tini.wap.waplet.SnmpListWaplet2;
import uk.co.ixralin.tini.wap.waplet.SnmpWaplet;
import uk.co.ixralin.tini.wap.waplet.StatusWaplet;

/**
 * WAP server on UDP. Options: -p port, -d web root (compiled WML files and templates),
 * -t 1 for WSP over WTP (connection mode), 0 for connectionless WSP.
 */
public final class WAPServer
{
    /** Period of the session janitor, ms. */
    static long cleanupInterval = 60000L;
    /** Idle time after which a session is dropped, ms. */
    static long sessionTimeout = 600000L;
    /** When set, the first request of a new session gets index.wmlc. */
    boolean forceHomepage;

    private final DatagramSocket socket;
    private final String webRoot;
    private final byte version;

    WAPServer(int port, String webRoot, byte version) throws SocketException
    {
        socket = new DatagramSocket(port);
        // Ends in "/" so file names can be appended directly.
        this.webRoot = webRoot.endsWith("/") ? webRoot : webRoot + "/";
        this.version = version;
    }

    /**
     * Serves the SNMP tree: the list of UPS in alarm as home page, the alarms of one UPS as "snmp".
     */
    public static void start2(String[] args, Object ups)
    {
        // Registers first, then serves. start does not return while the socket is open.
        TiniWapletRegister.register("index.wmlc", new SnmpListWaplet2());
        TiniWapletRegister.register("snmp", new SnmpWaplet());
        start(args);
    }

    /**
     * Serves the pages of one VirtualUps.
     */
    public static void a(String[] args, VirtualUps ups)
    {
        // Every page serves the same VirtualUps. As in start2, this call does not return while the
        // server runs.
        TiniWapletRegister.register("main", new MainWaplet(ups));
        TiniWapletRegister.register("status", new StatusWaplet(ups));
        TiniWapletRegister.register("alarms", new AlarmsWaplet(ups));
        TiniWapletRegister.register("measures", new MeasuresWaplet(ups));
        TiniWapletRegister.register("general", new GeneralWaplet(ups));
        start(args);
    }

    private static void start(String[] args)
    {
        int port = 9200;
        String root = ".";
        byte version = 1;
        // Options are read in pairs. Unknown flags and a trailing odd argument are skipped. A
        // non-numeric port or version throws NumberFormatException. Defaults are port 9200, root
        // "." and version 1.
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            if (args[i].equals("-p"))
                port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("-d"))
                root = args[i + 1];
            else if (args[i].equals("-t"))
                version = Byte.parseByte(args[i + 1]);
        }
        try
        {
            // A port that can't be bound is printed and start returns.
            new WAPServer(port, root, version).run();
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Receives datagrams until the socket closes; each one is a new request.
     */
    private void run()
    {
        // forceHomepage is read once here; changing it later has no effect.
        WspHandler wsp = new WspHandler(this, forceHomepage);
        ProtocolHandler handler = wsp;
        // Version 1 puts WTP in front of WSP. Any other value serves connectionless WSP.
        if (version == 1)
        {
            WtpHandler wtp = new WtpHandler(this, wsp);
            // The two handlers reference each other, so WSP replies go through the WTP layer.
            wsp.setWtpHandler(wtp);
            handler = wtp;
        }
        while (!socket.isClosed())
        {
            // A fresh request per datagram, so a handler that keeps a request is not overwritten
            // by the next receive.
            WAPRequest request = new WAPRequest(this, version);
            try
            {
                socket.receive(request.packet);
                handler.handle(request);
            }
            catch (Throwable t)
            {
                // A failure on one request is printed and the loop goes on to the next datagram.
                t.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so handlers send one packet at a time on the shared socket.
     */
    synchronized void send(DatagramPacket packet)
    {
        try
        {
            socket.send(packet);
        }
        catch (IOException e)
        {
            // Logged at FINE, so it is quiet by default; the reply is lost.
            WAPUtils.log(this, "Send failed: " + e);
        }
    }

    TiniWaplet getWaplet(String name)
    {
        return TiniWapletRegister.get(name);
    }

    String getWebRoot()
    {
        return webRoot;
    }
}
