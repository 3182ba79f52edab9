package Serialio;

import java.io.IOException;

/** Stand-in for Serialio.SerialPort (commercial SerialPort library, not served): the calls made on an open port. */
public interface SerialPort {
    void setRTS(boolean on) throws IOException;

    void setDTR(boolean on) throws IOException;

    void close() throws IOException;

    void putString(String s) throws IOException;
}
