/*
 * Declares the operations a manager window offers to the rest of the program. These cover setting
 * outlet state, delay, name and limit; reading and replacing the SNMP device tree; writing and
 * clearing the log; scanning addresses for devices; and connecting or disconnecting. They also
 * cover setting device details and measured values, adding samples, switching panes and logging a
 * user in. Only signatures are given, so the meaning and range of each int argument is fixed by
 * the implementation.
 */
package Venus.manager;

import Io.IRMSComponent;

import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.graph.StandardPane2;
import com.galberio.swing.LoginUser;

import java.net.InetAddress;
import java.util.Vector;

public interface ManagerGui
{

    /**
     * Outlets are identified by int. IRMSStandardPane indexes them from zero but sends one-based
     * numbers in commands, so callers and implementations must agree on which convention they use.
     */
    public abstract void setOutletState(int i, int j);

    public abstract void setOutletDelay(int i, int j);

    public abstract void setOutletName(int i, String s);

    public abstract void setOutletLimit(int i, int j);

    public abstract void selectOutlet(int i);

    public abstract SnmpTreeNode getTreeRoot();

    public abstract void refreshTree();

    public abstract void setTreeRoot(SnmpTreeNode snmptreenode);

    public abstract void showMessage(String s);

    public abstract void clearLog();

    /**
     * Both scans return the devices found as tree nodes. scanDevices takes an int in addition to
     * the address.
     */
    public abstract Vector<SnmpTreeNode> scanDevices(InetAddress inetaddress, int i);

    public abstract Vector<SnmpTreeNode> scanDevice(InetAddress inetaddress);

    public abstract void disconnect();

    public abstract void connect();

    public abstract void setFlags(boolean flags[]);

    public abstract SnmpMonitorable getMonitor();

    public abstract boolean isOutletOn(int i);

    public abstract boolean checkFlags(boolean flags[], int i);

    public abstract void setDeviceName(String s);

    public abstract void setLocation(String s);

    public abstract void setContact(String s);

    public abstract void setModel(String s);

    public abstract void setSerial(String s);

    public abstract void setFirmware(String s);

    public abstract void setPollInterval(int i);

    public abstract void setRetryCount(int i);

    public abstract void setTimeout(int i);

    public abstract void setPort(int i);

    public abstract void setPriority(int i);

    public abstract void setThreshold(float f);

    public abstract void setMode(int i);

    public abstract void setVoltage(float f);

    public abstract void setVoltageAt(float f, int i);

    public abstract void setLimit(int i);

    public abstract void setCurrent(float f);

    public abstract void setColor(int i, int j, int k);

    public abstract void setSchedule(int i, int j, int k);

    public abstract void setWindow(int i, int j, int k);

    public abstract void setFrequency(float f);

    public abstract void setRange(int i, int j, int k);

    public abstract void setBank(int i);

    public abstract void setChannel(int i);

    public abstract void setPair(int i, int j);

    public abstract void setLevel(int i);

    public abstract void setGain(int i);

    public abstract void setOffset(int i);

    public abstract void setCount(int i);

    public abstract void setFlag(int i);

    public abstract void addSample(String s, Number first, Number second);

    public abstract void setLabelText(String s);

    public abstract void setCaption(String s);

    public abstract void showPane(StandardPane2.Type type);

    /**
     * Exposes the IRMSComponent whose outlets and selectedOutlet IRMSStandardPane reads.
     */
    public abstract IRMSComponent getIrmsComponent();

    public abstract SnmpTreeNode getSelectedNode();

    public abstract void setStatus(String s);

    public abstract void setEnabledAt(int i, int j, boolean flag);

    public abstract void setSpan(int i, int j);

    /**
     * Receives a LoginUser of the kind EditUser builds from its form.
     */
    public abstract void login(LoginUser loginuser);

    public abstract void updateSamples(int first[], int second[]);

    public abstract void setSamples(int values[]);
}
