package Venus;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

/** Debian's snmpd with stubs/snmpd/snmpd.conf on a free port of 127.0.0.1: the UPS agent the tests poll. */
public final class SnmpAgent {

    public final int port;
    private final File dir;
    /**
     * Replaced by each start; stop needs start to have run.
     */
    private Process process;

    public SnmpAgent() throws Exception {
        // The port comes from a UDP socket bound on loopback and closed again before snmpd binds
        // it.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        dir = Files.createTempDirectory("snmpd").toFile();
        start();
    }

    /** Starts snmpd on the port and waits until it answers. */
    public void start() throws Exception {
        File conf = null;
        // Walks from basedir, or user.dir when basedir is unset, up to the file system root,
        // stopping at the first folder that holds the config.
        for (File d = new File(System.getProperty("basedir", System.getProperty("user.dir"))).getAbsoluteFile(); d != null && conf == null; d = d.getParentFile())
            if (new File(d, "stubs/snmpd/snmpd.conf").isFile())
                conf = new File(d, "stubs/snmpd/snmpd.conf");
        if (conf == null)
            throw new AssertionError("no stubs/snmpd/snmpd.conf above " + System.getProperty("user.dir"));
        // -f keeps snmpd in the foreground so this Process is the daemon and stop's destroy
        // reaches it; -C skips the default config files, and -M /dev/null with an empty -m loads
        // no MIB files.
        ProcessBuilder pb = new ProcessBuilder("snmpd", "-f", "-Lo", "-C", "-M", "/dev/null", "-m", "", "-c", conf.getPath(), "udp:127.0.0.1:" + port);
        pb.environment().put("SNMP_PERSISTENT_DIR", dir.getPath());
        pb.redirectErrorStream(true).redirectOutput(new File(dir, "snmpd.log"));
        process = pb.start();
        // Polls every 100 ms for up to 40 seconds until the agent answers 3 for this OID; each
        // snmpget waits 1 second with no retry.
        for (long end = System.currentTimeMillis() + 40000; !value("1.3.6.1.2.1.33.1.4.3.0").equals("3"); Thread.sleep(100))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("snmpd not answering on " + port);
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** The value the agent holds, read with Debian's snmpget. */
    public String value(String oid) throws Exception {
        // -Oqv prints the value alone; stderr is merged in, so an error message comes back as the
        // value instead of an exception.
        Process p = new ProcessBuilder("snmpget", "-v1", "-c", "public", "-Oqv", "-t", "1", "-r", "0", "127.0.0.1:" + port, oid).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        // Quotes are removed so string values compare bare.
        return out.replace("\"", "");
    }
}
