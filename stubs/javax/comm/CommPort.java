package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for javax.comm.CommPort (Java Communications API, not served): an open port of
 * jSerialComm; its streams are the library's.
 */
public class CommPort {
    protected final com.fazecast.jSerialComm.SerialPort port;

    CommPort(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    public InputStream getInputStream() throws IOException {
        return port.getInputStreamWithSuppressedTimeoutExceptions();
    }

    public OutputStream getOutputStream() throws IOException {
        return port.getOutputStream();
    }

    public String getName() {
        return port.getSystemPortName();
    }

    public void close() {
        port.closePort();
    }
}
