/*
 * Decodes SNMP replies for the manager window and turns them into GUI updates. onResponseFromPeer
 * walks each varbind of a reply, matches its OID against fixed strings from the standard UPS tree,
 * a vendor UPS tree and an outlet tree, parses the value and hands it to a ManagerGui setter.
 * Per-phase readings, battery and sensor samples and the alarm numbers seen so far are cached in
 * fields, so one varbind can resend a whole group. Alarm-type varbinds feed handledCount and
 * handledIndices until onTimeout clears them, and refreshNodes turns those flags into a severity
 * that it sets on the peer's tree nodes. onTrap and onResponseFromAddress mark the link as down,
 * and the latter also tells the scheduler that communication was lost.
 */
package Venus.manager;

import Io.IRMSComponent;

import Venus.UPSnmp;

import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.SNMP.Varbind;
import com.galberio.UPSMib.UpsMib;
import com.galberio.graph.StandardPane2;
import com.galberio.swing.ActionHandler;
import com.galberio.util.UpsApp;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Phase flags and cached readings persist across replies and across peers; only the alarm
 * bookkeeping is cleared, and only by onTimeout.
 */
public class RespHandler implements SnmpRespHandler {
    /**
     * Flags for alarm numbers seen since the last onTimeout, indexed by the number parsed from an
     * alarm-type value. The 25 slots hold numbers 0-24; the alarm-end loop scans 0-24, while
     * refreshNodes scans only 1-24.
     */
    private boolean[] handledIndices = new boolean[25];
    /**
     * Counts alarm-type varbinds since the last onTimeout, both empty and real ones; empty entries
     * only trigger alarm-end handling once this reaches 8.
     */
    private int handledCount = 0;
    private ManagerGui gui;
    /**
     * True only when the input line count equals 3; updatePaneType combines it with
     * outputThreePhase to pick the pane layout.
     */
    private boolean inputThreePhase = false;
    private boolean outputThreePhase = false;
    /**
     * Last value seen for each output phase. Each GUI setter takes all three phases at once, so
     * this cache lets a single-phase varbind refresh the display while keeping the other two;
     * phases not yet received stay 0.
     */
    private int outputLoad1;
    private int outputLoad2;
    private int outputLoad3;
    private int outputVoltage1;
    private int outputVoltage2;
    private int outputVoltage3;
    private int outputCurrent1;
    private int outputCurrent2;
    private int outputCurrent3;
    /**
     * Same per-phase cache for bypass voltages, which are sent together to setRange.
     */
    private int bypassVoltage1;
    private int bypassVoltage2;
    private int bypassVoltage3;
    /**
     * Written by the vendor battery OIDs (slots 0-7) and by the sensor-table .4 branch (slots
     * 0-17), so both sources can overwrite the same slots; the whole array goes to the GUI after
     * each write.
     */
    private int[] batteryValues = new int[18];
    /**
     * Sensor-table .1 readings by zero-based row index; 18 slots match the index arithmetic in
     * that branch.
     */
    private int[] sensorValues = new int[18];

    /**
     * The GUI receives every decoded value and also supplies the node tree, monitor and component
     * that the alarm logic reads.
     */
    public RespHandler(ManagerGui gui) {
        this.gui = gui;
    }

    public final void onTrap(int errorStatus, int errorIndex, InetAddress address) {
        // A trap callback only logs its error fields and marks the GUI disconnected; the address
        // argument is not used.
        System.out.println("err status " + errorStatus);
        System.out.println("err index " + errorIndex);
        this.gui.disconnect();
    }

    /**
     * Each varbind is decoded inside its own try, so a malformed value or a short OID is printed
     * and the loop moves on to the next one. The alarm-type branch differs: its return statements
     * leave the whole method, so later varbinds in that reply are never decoded.
     */
    public final void onResponseFromPeer(SnmpMessage message, Peer peer) {
        System.out.println("RICEVUTO:" + peer.address);
        // Any reply from the peer marks the link as up, before a single varbind is examined.
        this.gui.connect();
        Iterator iterator = message.pdu.varbinds.iterator();

        while(iterator.hasNext()) {
            Varbind varbind = (Varbind)iterator.next();

            try {
                // The OID text drives all matching below; nothing looks at the varbind's type,
                // only at its value's text form.
                String fullOid = varbind.oid.getOid().toString();
                // OID without its two-character instance suffix
                String baseOid = fullOid.substring(0, fullOid.length() - 2);
                int index;
                long parsedValue;
                String text;
                IRMSComponent component;
                // First chain: at most one branch runs per varbind, and an OID matching none of
                // them passes on silently to the checks after the chain.
                if (baseOid.equals("1.3.6.1.2.1.33.1.1.1")) {
                    this.gui.setDeviceName(varbind.value.content.toString());
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.1.2")) {
                    this.gui.setLocation(varbind.value.content.toString());
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.1.3")) {
                    this.gui.setContact(varbind.value.content.toString());
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.1.4")) {
                    this.gui.setModel(varbind.value.content.toString());
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.1.5")) {
                    this.gui.setSerial(varbind.value.content.toString());
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.1.6")) {
                    this.gui.setFirmware(varbind.value.content.toString());
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.2.1")) {
                    // Integer values are parsed as long and then cast to int, so a number beyond
                    // int range wraps instead of failing; non-numeric text throws
                    // NumberFormatException, which the catch reports.
                    this.gui.setPollInterval((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.2.2")) {
                    this.gui.setRetryCount((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.2.3")) {
                    this.gui.setTimeout((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.2.4")) {
                    this.gui.setPort((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.2.5")) {
                    this.gui.setPriority((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.2.6")) {
                    // Decimal values go through Float.parseFloat, so text such as "49.9" is
                    // accepted here, while the integer branches would reject it.
                    this.gui.setThreshold(Float.parseFloat(varbind.value.content.toString()));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.2.7")) {
                    this.gui.setMode((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.3.2")) {
                    // Only a line count of exactly 3 counts as three-phase; 1 or any other value
                    // selects the single-phase layout.
                    if ((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())) == 3) {
                        this.inputThreePhase = true;
                    } else {
                        this.inputThreePhase = false;
                    }

                    // Runs after each phase-count update, so the pane reflects whichever of input
                    // and output has arrived. An output count not yet received is still false.
                    this.updatePaneType();
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.3.3.1.2.1")) {
                    this.gui.setVoltage(Float.parseFloat(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.3.3.1.3.1")) {
                    // Row numbers 1-3 of the input table become zero-based phase indices 0-2 for
                    // the GUI.
                    this.gui.setPair((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), 0);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.3.3.1.3.2")) {
                    this.gui.setPair((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), 1);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.3.3.1.3.3")) {
                    this.gui.setPair((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), 2);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.3.3.1.4.1")) {
                    this.gui.setVoltageAt(Float.parseFloat(varbind.value.content.toString()), 0);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.3.3.1.4.2")) {
                    this.gui.setVoltageAt(Float.parseFloat(varbind.value.content.toString()), 1);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.3.3.1.4.3")) {
                    this.gui.setVoltageAt(Float.parseFloat(varbind.value.content.toString()), 2);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.3.3.1.5.1")) {
                    this.gui.setLimit((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.4.3")) {
                    if ((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())) == 3) {
                        this.outputThreePhase = true;
                    } else {
                        this.outputThreePhase = false;
                    }

                    this.updatePaneType();
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.4.2")) {
                    this.gui.setCurrent(Float.parseFloat(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.4.4.1.2.1")) {
                    // The new phase-1 value is stored in its field inside the argument list and
                    // sent with the cached phases 2 and 3. For example, after .2.1=230 and
                    // .2.2=231 the GUI gets (230, 231, 0) until phase 3 arrives.
                    this.gui.setColor(this.outputVoltage1 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.outputVoltage2, this.outputVoltage3);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.4.4.1.2.2")) {
                    this.gui.setColor(this.outputVoltage1, this.outputVoltage2 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.outputVoltage3);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.4.4.1.2.3")) {
                    this.gui.setColor(this.outputVoltage1, this.outputVoltage2, this.outputVoltage3 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.4.4.1.3.1")) {
                    this.gui.setSchedule(this.outputCurrent1 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.outputCurrent2, this.outputCurrent3);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.4.4.1.3.2")) {
                    this.gui.setSchedule(this.outputCurrent1, this.outputCurrent2 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.outputCurrent3);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.4.4.1.3.3")) {
                    this.gui.setSchedule(this.outputCurrent1, this.outputCurrent2, this.outputCurrent3 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.4.4.1.5.1")) {
                    this.gui.setWindow(this.outputLoad1 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.outputLoad2, this.outputLoad3);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.4.4.1.5.2")) {
                    this.gui.setWindow(this.outputLoad1, this.outputLoad2 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.outputLoad3);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.4.4.1.5.3")) {
                    this.gui.setWindow(this.outputLoad1, this.outputLoad2, this.outputLoad3 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.5.1")) {
                    // Frequency is matched on the base OID, so any one-digit instance gives the
                    // same update.
                    this.gui.setFrequency(Float.parseFloat(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.5.3.1.2.1")) {
                    this.gui.setRange(this.bypassVoltage1 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.bypassVoltage2, this.bypassVoltage3);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.5.3.1.2.2")) {
                    this.gui.setRange(this.bypassVoltage1, this.bypassVoltage2 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.bypassVoltage3);
                } else if (fullOid.equals("1.3.6.1.2.1.33.1.5.3.1.2.3")) {
                    this.gui.setRange(this.bypassVoltage1, this.bypassVoltage2, this.bypassVoltage3 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.8.1")) {
                    // These scalars are passed straight through as ints with no scaling.
                    this.gui.setLevel((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.8.2")) {
                    this.gui.setGain((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.8.3")) {
                    this.gui.setOffset((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.8.4")) {
                    this.gui.setCount((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.8.5")) {
                    this.gui.setFlag((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.9.5")) {
                    this.gui.setBank((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.9.6")) {
                    this.gui.setChannel((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.6.1")) {
                    // A status of 0 re-queries the node only if it still shows an alarm; any other
                    // value re-queries it unconditionally.
                    if ((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())) == 0) {
                        if (this.getFirstNode(peer.address, peer.port).hasAnyAlarm()) {
                            UPSnmp.queryNode(this.getFirstNode(peer.address, peer.port));
                        }
                    } else {
                        UPSnmp.queryNode(this.getFirstNode(peer.address, peer.port));
                    }
                } else if (baseOid.equals("1.3.6.1.2.1.33.1.6.2.1.2")) {
                    // An all-zero OID value marks an empty alarm-type entry.
                    if ((text = varbind.value.content.toString()).equals("0.0.0.0.0.0.0.0.0.0.0")) {
                        // While fewer than eight alarm-type entries have been counted since
                        // onTimeout, an empty one only bumps the counter and abandons the rest of
                        // this reply.
                        if (this.handledCount < 8) {
                            ++this.handledCount;
                            return;
                        }

                        // For each of the 25 slots for which gui.checkFlags returns true, an
                        // alarm-end action is sent for the peer's first node.
                        for(index = 0; index < 25; ++index) {
                            if (this.gui.checkFlags(this.handledIndices, index)) {
                                UPSnmp.runAlarmEnd(this.getFirstNode(peer.address, peer.port), index);
                            }
                        }

                        // The flags and the recomputed severity are pushed out before returning.
                        // handledIndices is not cleared here, so the same alarms stay flagged
                        // until onTimeout.
                        this.refreshNodes(peer);
                        return;
                    }

                    // alarm number is the last arc of the alarm type OID
                    int alarmIndex = Integer.parseInt(text.substring(21));
                    // For example, if the value's text from position 21 onward is "4", alarmIndex
                    // is 4, and the action runs only if gui.isOutletOn(4) returns true.
                    if (this.gui.isOutletOn(alarmIndex)) {
                        UPSnmp.runAlarmAction(this.getFirstNode(peer.address, peer.port), alarmIndex, false);
                    }

                    // The flag is set even when no action ran, so refreshNodes counts the alarm
                    // toward severity. An alarm number of 25 or more throws here after the action
                    // call, and the catch reports it.
                    this.handledIndices[alarmIndex] = true;
                    ++this.handledCount;
                    this.refreshNodes(peer);
                } else if (baseOid.equals("1.3.6.1.4.1.534.1.1.1")) {
                    // The vendor tree reuses the same GUI setters as the standard tree, so
                    // whichever OID arrives last wins.
                    this.gui.setDeviceName(varbind.value.content.toString());
                } else if (baseOid.equals("1.3.6.1.4.1.534.1.1.2")) {
                    this.gui.setLocation(varbind.value.content.toString());
                } else if (baseOid.equals("1.3.6.1.4.1.534.1.1.3")) {
                    this.gui.setContact(varbind.value.content.toString());
                } else if (baseOid.equals("1.3.6.1.4.1.534.1.2.1")) {
                    // The raw value is divided by 60 using integer division before display, so 300
                    // becomes 5 and 59 becomes 0.
                    this.gui.setTimeout((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())) / 60);
                } else if (baseOid.equals("1.3.6.1.4.1.534.1.2.4")) {
                    this.gui.setPort((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.4.1.534.1.2.2")) {
                    this.gui.setPriority((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.4.1.534.1.2.3")) {
                    this.gui.setThreshold(Float.parseFloat(varbind.value.content.toString()));
                } else if (baseOid.equals("1.3.6.1.4.1.534.1.3.3")) {
                    if ((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())) == 3) {
                        this.inputThreePhase = true;
                    } else {
                        this.inputThreePhase = false;
                    }

                    this.updatePaneType();
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.3.1.0")) {
                    this.gui.setVoltage(Float.parseFloat(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.3.4.1.2.1")) {
                    // Vendor input table rows 1-3 map to phase indices 0-2, as in the standard
                    // branch.
                    this.gui.setPair((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), 0);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.3.4.1.2.2")) {
                    this.gui.setPair((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), 1);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.3.4.1.2.3")) {
                    this.gui.setPair((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), 2);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.3.4.1.3.1")) {
                    this.gui.setVoltageAt(Float.parseFloat(varbind.value.content.toString()), 0);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.3.4.1.3.2")) {
                    this.gui.setVoltageAt(Float.parseFloat(varbind.value.content.toString()), 1);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.3.4.1.3.3")) {
                    this.gui.setVoltageAt(Float.parseFloat(varbind.value.content.toString()), 2);
                } else if (baseOid.equals("1.3.6.1.4.1.534.1.4.3")) {
                    if ((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())) == 3) {
                        this.outputThreePhase = true;
                    } else {
                        this.outputThreePhase = false;
                    }

                    this.updatePaneType();
                } else if (baseOid.equals("1.3.6.1.4.1.534.1.4.2")) {
                    this.gui.setCurrent(Float.parseFloat(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.4.4.1.2.1")) {
                    this.gui.setColor(this.outputVoltage1 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.outputVoltage2, this.outputVoltage3);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.4.4.1.2.2")) {
                    this.gui.setColor(this.outputVoltage1, this.outputVoltage2 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.outputVoltage3);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.4.4.1.2.3")) {
                    this.gui.setColor(this.outputVoltage1, this.outputVoltage2, this.outputVoltage3 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.4.4.1.3.1")) {
                    this.gui.setSchedule(this.outputCurrent1 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.outputCurrent2, this.outputCurrent3);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.4.4.1.3.2")) {
                    this.gui.setSchedule(this.outputCurrent1, this.outputCurrent2 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.outputCurrent3);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.4.4.1.3.3")) {
                    this.gui.setSchedule(this.outputCurrent1, this.outputCurrent2, this.outputCurrent3 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.4.1.0")) {
                    // A single value is parsed three times and passed as all three phases; the
                    // outputLoad cache is not touched.
                    this.gui.setWindow((int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (baseOid.equals("1.3.6.1.4.1.534.1.5.1")) {
                    this.gui.setFrequency(Float.parseFloat(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.5.3.1.2.1")) {
                    this.gui.setRange(this.bypassVoltage1 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.bypassVoltage2, this.bypassVoltage3);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.5.3.1.2.2")) {
                    this.gui.setRange(this.bypassVoltage1, this.bypassVoltage2 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())), this.bypassVoltage3);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.5.3.1.2.3")) {
                    this.gui.setRange(this.bypassVoltage1, this.bypassVoltage2, this.bypassVoltage3 = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString())));
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.6.1.0")) {
                    // Vendor battery scalars fill fixed slots 0-3 and table rows 1-4 fill slots
                    // 4-7; the full array is resent after each write.
                    this.batteryValues[0] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    this.gui.setSamples(this.batteryValues);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.6.4.0")) {
                    this.batteryValues[1] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    this.gui.setSamples(this.batteryValues);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.6.5.0")) {
                    this.batteryValues[2] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    this.gui.setSamples(this.batteryValues);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.6.6.0")) {
                    this.batteryValues[3] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    this.gui.setSamples(this.batteryValues);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.6.8.1.3.1")) {
                    this.batteryValues[4] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    this.gui.setSamples(this.batteryValues);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.6.8.1.3.2")) {
                    this.batteryValues[5] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    this.gui.setSamples(this.batteryValues);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.6.8.1.3.3")) {
                    this.batteryValues[6] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    this.gui.setSamples(this.batteryValues);
                } else if (fullOid.equals("1.3.6.1.4.1.534.1.6.8.1.3.4")) {
                    this.batteryValues[7] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    this.gui.setSamples(this.batteryValues);
                }

                (component = this.gui.getIrmsComponent()).updated = true;
                // If the identification text lacks "Network card", the pane is unlocked with the
                // selected node's write community. If the text contains it, the pane is unlocked
                // without one only when secureSnmp is off, and otherwise it stays as it was.
                if (fullOid.equals("1.3.6.1.4.1.5491.5.1.1.3.0")) {
                    if ((text = varbind.value.content.toString()).indexOf("Network card") == -1) {
                        ((IRMSStandardPane)component.getParent().getParent()).unlockWithPassword(this.gui.getSelectedNode().writeCommunity);
                    } else if (!UpsApp.secureSnmp) {
                        ((IRMSStandardPane)component.getParent().getParent()).unlock();
                    }

                    // The identification text is shown as the status in every case.
                    this.gui.setStatus(text);
                }

                if (fullOid.equals("1.3.6.1.4.1.5491.5.1.1.6.0")) {
                    // Values here go through Integer.parseInt, so a number outside int range
                    // throws instead of wrapping as in the long-based branches.
                    component.identityCode = Integer.parseInt(varbind.value.content.toString());
                }

                // In the last chain, the final else prints every OID it does not match, including
                // OIDs already handled by the first chain.
                if (fullOid.equals("1.3.6.1.4.1.5491.5.1.1.7.0")) {
                    component.identityVersion = Integer.parseInt(varbind.value.content.toString());
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.5.1.0")) {
                    // A value of 1 calls selectOutlet(1). A value of 0 switches back to 0 only if
                    // component.status is 1, so it does not undo a different selection. Other
                    // values leave the selection alone, but refreshNodes still runs.
                    if (Integer.parseInt(varbind.value.content.toString()) == 1) {
                        this.gui.selectOutlet(1);
                    }

                    if (Integer.parseInt(varbind.value.content.toString()) == 0 && component.status == 1) {
                        this.gui.selectOutlet(0);
                    }

                    this.refreshNodes(peer);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.5.2.0")) {
                    // Same pattern as the first flag, tied to selection 2.
                    if (Integer.parseInt(varbind.value.content.toString()) == 1) {
                        this.gui.selectOutlet(2);
                    }

                    if (Integer.parseInt(varbind.value.content.toString()) == 0 && component.status == 2) {
                        this.gui.selectOutlet(0);
                    }

                    this.refreshNodes(peer);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.5.5.0")) {
                    // The value is divided by 10 with integer division, so 235 gives 23.
                    this.gui.setEnabledAt(Integer.parseInt(varbind.value.content.toString()) / 10, 0, true);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.5.6.0")) {
                    this.gui.setEnabledAt(Integer.parseInt(varbind.value.content.toString()) / 10, 1, true);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.5.7.0")) {
                    // Above 100 selects 3 only from status 0, and below 100 returns to 0 only from
                    // status 3; exactly 100 changes nothing.
                    if (Integer.parseInt(varbind.value.content.toString()) > 100 && component.status == 0) {
                        this.gui.selectOutlet(3);
                    } else if (Integer.parseInt(varbind.value.content.toString()) < 100 && component.status == 3) {
                        this.gui.selectOutlet(0);
                    }

                    this.refreshNodes(peer);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1")) {
                    // Rows 1-8 map to outlet indices 0-7. The span is the limit times 10, divided
                    // by 3 with truncation, so 30 gives 100 and 10 gives 33.
                    this.gui.setOutletLimit(0, Integer.parseInt(varbind.value.content.toString()));
                    this.gui.setSpan(Integer.parseInt(varbind.value.content.toString()) * 10 / 3, 0);
                    this.refreshNodes(peer);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.2")) {
                    this.gui.setOutletLimit(1, Integer.parseInt(varbind.value.content.toString()));
                    this.gui.setSpan(Integer.parseInt(varbind.value.content.toString()) * 10 / 3, 1);
                    this.refreshNodes(peer);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.3")) {
                    this.gui.setOutletLimit(2, Integer.parseInt(varbind.value.content.toString()));
                    this.gui.setSpan(Integer.parseInt(varbind.value.content.toString()) * 10 / 3, 2);
                    this.refreshNodes(peer);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.4")) {
                    this.gui.setOutletLimit(3, Integer.parseInt(varbind.value.content.toString()));
                    this.gui.setSpan(Integer.parseInt(varbind.value.content.toString()) * 10 / 3, 3);
                    this.refreshNodes(peer);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.5")) {
                    this.gui.setOutletLimit(4, Integer.parseInt(varbind.value.content.toString()));
                    this.gui.setSpan(Integer.parseInt(varbind.value.content.toString()) * 10 / 3, 4);
                    this.refreshNodes(peer);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.6")) {
                    this.gui.setOutletLimit(5, Integer.parseInt(varbind.value.content.toString()));
                    this.gui.setSpan(Integer.parseInt(varbind.value.content.toString()) * 10 / 3, 5);
                    this.refreshNodes(peer);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.7")) {
                    this.gui.setOutletLimit(6, Integer.parseInt(varbind.value.content.toString()));
                    this.gui.setSpan(Integer.parseInt(varbind.value.content.toString()) * 10 / 3, 6);
                    this.refreshNodes(peer);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.8")) {
                    this.gui.setOutletLimit(7, Integer.parseInt(varbind.value.content.toString()));
                    this.gui.setSpan(Integer.parseInt(varbind.value.content.toString()) * 10 / 3, 7);
                    this.refreshNodes(peer);
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.3.1")) {
                    // Delay, state and name rows use the same row-to-index mapping (1-8 to 0-7)
                    // but do not refresh the nodes.
                    this.gui.setOutletDelay(0, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.3.2")) {
                    this.gui.setOutletDelay(1, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.3.3")) {
                    this.gui.setOutletDelay(2, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.3.4")) {
                    this.gui.setOutletDelay(3, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.3.5")) {
                    this.gui.setOutletDelay(4, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.3.6")) {
                    this.gui.setOutletDelay(5, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.3.7")) {
                    this.gui.setOutletDelay(6, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.3.8")) {
                    this.gui.setOutletDelay(7, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.4.1")) {
                    this.gui.setOutletState(0, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.4.2")) {
                    this.gui.setOutletState(1, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.4.3")) {
                    this.gui.setOutletState(2, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.4.4")) {
                    this.gui.setOutletState(3, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.4.5")) {
                    this.gui.setOutletState(4, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.4.6")) {
                    this.gui.setOutletState(5, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.4.7")) {
                    this.gui.setOutletState(6, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.4.8")) {
                    this.gui.setOutletState(7, Integer.parseInt(varbind.value.content.toString()));
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.1")) {
                    // Names are passed as the value's text, with no parsing.
                    this.gui.setOutletName(0, varbind.value.content.toString());
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.2")) {
                    this.gui.setOutletName(1, varbind.value.content.toString());
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.3")) {
                    this.gui.setOutletName(2, varbind.value.content.toString());
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.4")) {
                    this.gui.setOutletName(3, varbind.value.content.toString());
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.5")) {
                    this.gui.setOutletName(4, varbind.value.content.toString());
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.6")) {
                    this.gui.setOutletName(5, varbind.value.content.toString());
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.7")) {
                    this.gui.setOutletName(6, varbind.value.content.toString());
                } else if (fullOid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.8")) {
                    this.gui.setOutletName(7, varbind.value.content.toString());
                } else if (fullOid.startsWith("1.3.6.1.2.1.99.1.1.1.1")) {
                    // zero-based sensor index from the one- or two-digit last arc of the OID
                    if (fullOid.length() == 25) {
                        // The prefix is 22 characters followed by a dot, so a one-digit row's last
                        // character sits at position 23 (length 24), and a two-digit row's last
                        // character sits at position 24 (length 25). For one digit, '1' is 49, so
                        // rows 1-9 give 0-8. For two digits, only the last digit is read and 39 is
                        // subtracted, so row 10 ('0' is 48) gives 9 and row 18 ('8' is 56) gives
                        // 17.
                        this.sensorValues[fullOid.charAt(24) - 39] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    } else {
                        this.sensorValues[fullOid.charAt(23) - 49] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    }

                    // Both arrays are resent together after each single reading.
                    this.gui.updateSamples(this.sensorValues, this.batteryValues);
                } else if (fullOid.startsWith("1.3.6.1.2.1.99.1.1.1.4")) {
                    if (fullOid.length() == 25) {
                        this.batteryValues[fullOid.charAt(24) - 39] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    } else {
                        this.batteryValues[fullOid.charAt(23) - 49] = (int)(parsedValue = Long.parseLong(text = varbind.value.content.toString()));
                    }

                    this.gui.updateSamples(this.sensorValues, this.batteryValues);
                } else {
                    // Prints the value together with a MIB lookup of the OID joined to itself with
                    // "#".
                    System.out.println("Da fare: " + varbind.value.content.toString() + "@" + UpsMib.lookup(varbind.oid.getOid().toString() + "#" + varbind.oid.getOid().toString()));
                }
            } catch (Exception exception) {
                System.out.println("Resphandler:");
                exception.printStackTrace();
            }
        }
    }

    /**
     * Treats the message as a communication loss: the GUI is marked disconnected, a timestamped
     * note with the request id is shown, the scheduler is told about the address, and then each
     * varbind's name is listed.
     */
    public final void onResponseFromAddress(SnmpMessage message, InetAddress address) {
        this.gui.disconnect();
        this.gui.showMessage(DateFormat.getDateTimeInstance().format(new Date()));
        // The bundle is looked up for each message; the request id sits between two localized
        // fragments.
        this.gui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap5") + " " + message.pdu.requestId + " " + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap6"));
        // The scheduler is told about the address here, before any varbind is listed.
        UPSnmp.scheduler.handleCommLost(address);
        Iterator iterator = message.pdu.varbinds.iterator();

        while(iterator.hasNext()) {
            Varbind varbind = (Varbind)iterator.next();

            try {
                String oidText = varbind.oid.getOid().toString();
                // Each OID is shown both as its MIB name and in numeric form.
                this.gui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap7") + " " + UpsMib.lookup(oidText) + " / " + varbind.oid.getOid());
            } catch (Exception exception) {
                Exception caught = exception;
                exception.printStackTrace();
            }
        }
    }

    /**
     * Clears the alarm bookkeeping, so the next alarm poll starts with no flags and with the
     * eight-entry count reset.
     */
    public final void onTimeout() {
        this.handledIndices = new boolean[25];
        this.handledCount = 0;
    }

    /**
     * Flags are sent to the monitor view only if its name equals the peer's address text. Then a
     * severity is computed, set on every tree node that scanDevices returns for the peer's address
     * and port, and the log is cleared.
     */
    private void refreshNodes(Peer peer) {
        if (this.gui.getMonitor() != null && this.gui.getMonitor().name.equals(peer.address.getHostAddress())) {
            this.gui.setFlags(this.handledIndices);
        }

        InetAddress address = peer.address;
        int port = peer.port;
        RespHandler handler = this;
        int severity;
        // Order of precedence: a monitored selected node gives 9 regardless of alarms; otherwise
        // node type 11 with a component alarm gives 3; otherwise the alarm flags decide. These
        // first two tests read the selected node, not the peer's node.
        if (this.gui.getSelectedNode().monitored) {
            severity = 9;
        } else if (handler.gui.getSelectedNode().nodeType == 11 && handler.gui.getIrmsComponent().hasAlarm()) {
            severity = 3;
        } else {
            severity = 1;

            // Starts at 1 and rises to the largest severity among flagged slots 1-24; slot 0 is
            // never consulted. Subtraction binds tighter than the shift, so slot 5 asks for
            // alarmSeverity(8).
            for(int index = 1; index < 25; ++index) {
                if (handler.handledIndices[index]) {
                    severity = Math.max(ActionHandler.alarmSeverity(index - 1 << 1), severity);
                }
            }
        }

        int nodeStatus = severity;
        int nodePort = port;
        InetAddress nodeAddress = address;
        handler = this;
        // Every node matching the address and port gets the same status.
        Iterator iterator = this.gui.scanDevices(nodeAddress, nodePort).iterator();

        while(iterator.hasNext()) {
            SnmpTreeNode node;
            (node = (SnmpTreeNode)iterator.next()).setStatus(nodeStatus);
        }

        handler.gui.clearLog();
    }

    /**
     * Returns the first node that scanDevices reports for the peer; the alarm branches use it for
     * the node they re-query or act on.
     */
    private SnmpTreeNode getFirstNode(InetAddress address, int port) {
        return (SnmpTreeNode)this.gui.scanDevices(address, port).firstElement();
    }

    /**
     * There are only three layouts: three-phase output with single-phase input falls through to
     * MONOMONO, just like the all-single-phase case.
     */
    private void updatePaneType() {
        if (this.inputThreePhase && this.outputThreePhase) {
            this.gui.showPane(StandardPane2.Type.TRITRI);
        } else if (this.inputThreePhase && !this.outputThreePhase) {
            this.gui.showPane(StandardPane2.Type.TRIMONO);
        } else {
            this.gui.showPane(StandardPane2.Type.MONOMONO);
        }

    }
}
