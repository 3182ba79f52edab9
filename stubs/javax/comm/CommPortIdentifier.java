package javax.comm;

/**
 * Stand-in for javax.comm.CommPortIdentifier (Java Communications API, not served): finds a port
 * by its system name and opens it through jSerialComm (a real port or a pty).
 */
public class CommPortIdentifier {
    private final com.fazecast.jSerialComm.SerialPort port;
    private final String name;

    private CommPortIdentifier(String name, com.fazecast.jSerialComm.SerialPort port) {
        this.name = name;
        this.port = port;
    }

    public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
        try {
            return new CommPortIdentifier(name, com.fazecast.jSerialComm.SerialPort.getCommPort(name));
        } catch (RuntimeException e) {
            throw new NoSuchPortException(name);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Ignores owner and timeoutMs; javax.comm waits timeoutMs while the port is held.
     */
    public CommPort open(String owner, int timeoutMs) throws PortInUseException {
        if (!port.openPort())
            throw new PortInUseException(name);
        port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
        return new SerialPort(port);
    }
}
