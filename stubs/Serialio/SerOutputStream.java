package Serialio;

import java.io.FilterOutputStream;
import java.io.IOException;

/** Stand-in for Serialio.SerOutputStream (commercial SerialPort library, not served): the output of an open SerialPortLocal. */
public class SerOutputStream extends FilterOutputStream {
    public SerOutputStream(SerialPort port) {
        super(((SerialPortLocal) port).port.getOutputStream());
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
