package Io;

/**
 * Readings of the rack unit (address 0xD2) of an IRMS serial line, and the line switches of its
 * configuration panel.
 */
public class IRACKComponent {
    /**
     * One shared instance. The line switches are static, shared by all code that reads them.
     */
    public static IRACKComponent instance = new IRACKComponent();
    public static boolean lineAEnabled = true;
    public static boolean lineBEnabled = true;

    public boolean connected;
    public int inputVoltage, inputCurrent, outputVoltage, outputCurrent, load;
    public boolean lineAFault, lineBFault, outputFaultA, outputFaultB;
    public int statusCode;
}
