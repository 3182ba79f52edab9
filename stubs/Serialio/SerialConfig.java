package Serialio;

/**
 * Stand-in for Serialio.SerialConfig (commercial SerialPort library, not served): the port name and
 * line settings as that library's index codes (bit rate 4 = 1200, 8 = 19200; data bits 3 = 8;
 * stop bits 0 = 1; parity 0 = none), read by SerialPortLocal.
 */
public class SerialConfig {
    private static final int[] BIT_RATES = {110, 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};

    final String port;
    int bitRate = 9600;
    int dataBits = 8;
    int stopBits = 1;
    int parity = 0;

    public SerialConfig(String port) {
        this.port = port;
    }

    public void setBitRate(int code) {
        bitRate = BIT_RATES[code];
    }

    public void setDataBits(int code) {
        dataBits = 5 + code;
    }

    public void setStopBits(int code) {
        stopBits = code == 0 ? 1 : 3;
    }

    public void setParity(int code) {
        parity = code;
    }
}
