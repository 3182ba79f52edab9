package javax.comm;

/**
 * Stand-in for javax.comm.SerialPort (Java Communications API, not served): line settings and
 * modem lines handed on to jSerialComm. Data/stop/parity values equal jSerialComm's.
 */
public class SerialPort extends CommPort {
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    SerialPort(com.fazecast.jSerialComm.SerialPort port) {
        super(port);
    }

    public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        if (!port.setComPortParameters(baud, dataBits, stopBits, parity))
            throw new UnsupportedCommOperationException(baud + "," + dataBits + "," + stopBits + "," + parity);
    }

    public void setRTS(boolean on) {
        if (on) port.setRTS(); else port.clearRTS();
    }

    public void setDTR(boolean on) {
        if (on) port.setDTR(); else port.clearDTR();
    }
}
