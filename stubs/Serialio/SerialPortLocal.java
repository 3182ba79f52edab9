package Serialio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Serialio.SerialPortLocal (commercial SerialPort library, not served): opens the
 * configured port through jSerialComm (a real port or a pty).
 */
public class SerialPortLocal implements SerialPort {
    final com.fazecast.jSerialComm.SerialPort port;

    public SerialPortLocal(SerialConfig config) throws IOException {
        try {
            port = com.fazecast.jSerialComm.SerialPort.getCommPort(config.port);
        } catch (RuntimeException e) {
            throw new IOException("No such port " + config.port, e);
        }
        if (!port.openPort())
            throw new IOException("Can't open port " + config.port);
        port.setComPortParameters(config.bitRate, config.dataBits, config.stopBits, config.parity);
        port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
    }

    /** A pty has no modem lines: there the call does nothing. */
    public void setRTS(boolean on) {
        if (on) port.setRTS(); else port.clearRTS();
    }

    public void setDTR(boolean on) {
        if (on) port.setDTR(); else port.clearDTR();
    }

    public void close() throws IOException {
        if (!port.closePort()) throw new IOException("close");
    }

    public void putString(String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        if (port.writeBytes(b, b.length) != b.length) throw new IOException("write");
    }
}
