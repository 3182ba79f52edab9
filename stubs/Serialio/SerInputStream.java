package Serialio;

import java.io.FilterInputStream;

/**
 * Stand-in for Serialio.SerInputStream (commercial SerialPort library, not served): the input of
 * an open SerialPortLocal; a read returns the bytes already there (waits at most 100 ms for one).
 */
public class SerInputStream extends FilterInputStream {
    public SerInputStream(SerialPort port) {
        super(((SerialPortLocal) port).port.getInputStreamWithSuppressedTimeoutExceptions());
    }
}
