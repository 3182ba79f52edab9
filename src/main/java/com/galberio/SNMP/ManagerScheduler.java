/*
 * Runs one background thread that sends SNMP traffic to one connected device at a time. Each pass
 * picks, in this order of priority, a queued alarm walk, a newly selected device, a queued ping
 * and then periodic polling. The public schedule methods only record work in the shared fields
 * pending, pingQueue and trapQueue. The run loop consumes that work: it calls connectDevice to
 * point the single Session at the chosen device, sends GETs or walks, then busy-waits in 50 ms
 * steps until idle turns true. The outlet command methods wait for current to reach the wanted
 * device and then send an SNMP SET, using the caller's password as community.
 */
package com.galberio.SNMP;

import Io.ConfigConnection;
import Io.IRMSNMPManager;
import Io.IRMSTools;

import Venus.UPSnmp;
import Venus.manager.RespHandler;
import Venus.manager.SnmpTreeNode;

import com.galberio.UPSMib.UpsMib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Each instance starts its own worker thread at the end of either constructor and creates one
 * session on first use; the constructor used decides between UPSnmp mode, with GUI hooks and UPS
 * lists, and IRMSTools mode.
 */
public class ManagerScheduler implements IdleSnmpListener, Runnable
{
    /**
     * Null until the first connectDevice builds it; later connects only change its peer, so code
     * that resets it outside polling checks for null first.
     */
    private Session           session;
    /**
     * Single slot filled by scheduleDevice; a later call overwrites a device not yet taken, and
     * run clears it only if it still equals polled after the walk.
     */
    private SnmpMonitorable   pending;
    /**
     * Device read again on each polling pass; set from pending in run and kept until the next
     * scheduled device is taken.
     */
    private SnmpMonitorable   polled;
    /**
     * Device the session points at now; assigned only at the end of a successful connectDevice,
     * and watched by the request and send wait loops.
     */
    public SnmpMonitorable    current;
    /**
     * Created together with the session: a RespHandler on the manager GUI in UPSnmp mode, an
     * IRMSNMPManager on the tools window otherwise.
     */
    private SnmpRespHandler   respHandler;
    private IRMSTools         tools;
    private UPSnmp            upsSnmp;
    /**
     * Loop guard for run; cleared by stop.
     */
    private boolean             running;
    /**
     * Whether each pass polls the polled device; configurePolling stores it negated.
     */
    private boolean             polling;
    private Vector<Object>          eatonOids;
    /**
     * GET list for UPS nodes during polling; only the UPSnmp constructor builds it, and run
     * reaches it only when upsSnmp is non-null.
     */
    private Vector<Object>          upsOids;
    /**
     * GET list for non-UPS polling; the UPSnmp constructor fills 30 OIDs, the IRMSTools
     * constructor 22, leaving out the 6.1 entries.
     */
    private Vector<Object>          liebertOids;
    /**
     * Milliseconds slept at the end of each pass that does not end early with continue; stays 0
     * until configurePolling is called.
     */
    private int                 pollDelay;
    /**
     * Handshake flag: set true by onIdle, scheduleDevice and handleCommLost, set false by run and
     * performWalk just before a request, then checked every 50 ms.
     */
    public boolean             idle;
    /**
     * Devices waiting for a ping GET; the head is served once per pass and removed only after its
     * wait ends.
     */
    private Vector<SnmpMonitorable> pingQueue;
    /**
     * Devices whose alarms must be walked; this queue beats every other kind of work, and one
     * device may appear in it more than once.
     */
    private Vector<SnmpMonitorable> trapQueue;
    /**
     * Address given to the latest request or send call; cleared after each send that ends without
     * a propagated exception.
     */
    public String          currentAddress;
    
    /**
     * Builds the four GET lists for UPSnmp mode, then starts the worker thread on this object.
     */
    public ManagerScheduler(UPSnmp upsSnmp) {
        this.running = true;
        this.polled = null;
        this.pingQueue = new Vector<SnmpMonitorable>();
        this.trapQueue = new Vector<SnmpMonitorable>();
        this.upsSnmp = upsSnmp;
        // An exception while building any OID goes to the catch below, and then the thread is
        // never started.
        try {
            (this.upsOids = new Vector<Object>()).addElement(new OID(UpsMib.toOid("upsOutputPercentLoad.1")));
            this.upsOids.addElement(new OID(UpsMib.toOid("upsOutputPercentLoad.2")));
            this.upsOids.addElement(new OID(UpsMib.toOid("upsOutputPercentLoad.3")));
            this.upsOids.addElement(new OID(UpsMib.toOid("upsInputVoltage.1")));
            this.upsOids.addElement(new OID(UpsMib.toOid("upsInputVoltage.2")));
            this.upsOids.addElement(new OID(UpsMib.toOid("upsInputVoltage.3")));
            this.upsOids.addElement(new OID(UpsMib.toOid("upsInputFrequency.1")));
            this.upsOids.addElement(new OID(UpsMib.toOid("upsOutputVoltage.1")));
            this.upsOids.addElement(new OID(UpsMib.toOid("upsOutputVoltage.2")));
            this.upsOids.addElement(new OID(UpsMib.toOid("upsOutputVoltage.3")));
            this.upsOids.addElement(new OID(UpsMib.toOid("upsOutputFrequency.0")));
            this.upsOids.addElement(new OID(UpsMib.toOid("upsBatteryVoltage.0")));
            (this.liebertOids = new Vector<Object>()).addElement(new OID("1.3.6.1.4.1.5491.5.1.1.7.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.1.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.2.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.5.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.6.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.7.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.1"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.2"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.3"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.4"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.5"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.6"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.7"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.8"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.1"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.2"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.3"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.4"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.5"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.6"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.7"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.8"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.1"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.2"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.3"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.4"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.5"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.6"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.7"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.8"));
            (this.eatonOids = new Vector<Object>()).addElement(new OID("1.3.6.1.4.1.534.1.4.1.0"));
            this.eatonOids.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.1"));
            this.eatonOids.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.2"));
            this.eatonOids.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.3"));
            this.eatonOids.addElement(new OID("1.3.6.1.4.1.534.1.3.1.0"));
            this.eatonOids.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.1"));
            this.eatonOids.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.2"));
            this.eatonOids.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.3"));
            this.eatonOids.addElement(new OID("1.3.6.1.4.1.534.1.4.2.0"));
            this.eatonOids.addElement(new OID("1.3.6.1.4.1.534.1.2.2.0"));
            // The thread starts only after the lists are filled, so run never sees one of them
            // still null.
            final Thread thread = new Thread(this);
            thread.start();
            // Passing false turns polling on, because configurePolling negates the flag; the delay
            // is read from the UI in seconds and multiplied to milliseconds. The thread may
            // already be running, but polled is still null, so no polling pass can happen yet.
            this.configurePolling(false, UPSnmp.managerUi.delay);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * IRMSTools mode: upsSnmp stays null, so every GUI hook in run, onIdleTick and connectDevice
     * is skipped. configurePolling is not called here, so polling stays false and pollDelay 0
     * until a caller sets them.
     */
    public ManagerScheduler(final IRMSTools tools) {
        this.running = true;
        this.polled = null;
        this.pingQueue = new Vector<SnmpMonitorable>();
        this.trapQueue = new Vector<SnmpMonitorable>();
        this.tools = tools;
        try {
            (this.liebertOids = new Vector<Object>()).addElement(new OID("1.3.6.1.4.1.5491.5.1.1.7.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.1.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.2.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.5.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.6.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.7.0"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.1"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.2"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.3"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.4"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.5"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.6"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.7"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.8"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.1"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.2"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.3"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.4"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.5"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.6"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.7"));
            this.liebertOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.8"));
            final Thread thread = new Thread(this);
            thread.start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sends the full read for one device type without waiting; callers wait on idle afterwards.
     * Type 10 walks the whole UpsMib range and type 12 sends single GETs. Any other value takes
     * the last branch, including the 11 that run passes in IRMSTools mode.
     */
    private void sendWalkForType(final int deviceType) {
        if (deviceType == 10) {
            this.session.walk(UpsMib.firstObject(), UpsMib.lastObject());
        }
        else if (deviceType == 12) {
            // Each OID goes out in its own one-element list, so this branch makes 40 separate
            // getAsync calls.
            Vector<Object> vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.1.1.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.1.2.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.1.3.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.1.4.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.2.1.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.2.2.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.2.3.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.2.4.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.2.5.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.2.6.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.1.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.2.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.3.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.1"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.2"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.3"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.3.1"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.3.2"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.3.3"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.4.1"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.4.2"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.4.3"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.3.5.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.1.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.2.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.3.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.1"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.2"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.3"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.3.1"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.3.2"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.3.3"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.4.1"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.4.2"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.4.3"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.4.5.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID("1.3.6.1.4.1.534.1.5.1.0"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID(".1.3.6.1.4.1.534.1.5.3.1.2.1"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID(".1.3.6.1.4.1.534.1.5.3.1.2.2"));
            this.session.getAsync(vector);
            vector = new Vector<Object>();
            vector.addElement(new OID(".1.3.6.1.4.1.534.1.5.3.1.2.3"));
            this.session.getAsync(vector);
        }
        else {
            // walking is cleared while these GETs are sent and restored at the end; the restore
            // sits after the catch, so it also runs after a caught exception.
            this.session.walking = false;
            try {
                Vector<Object> vector = new Vector<Object>();
                // The eight 6.6 OIDs go out one per call, then the remaining 30 OIDs go out
                // together in one call.
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.1"));
                this.session.getAsync(vector);
                vector = new Vector<Object>();
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.2"));
                this.session.getAsync(vector);
                vector = new Vector<Object>();
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.3"));
                this.session.getAsync(vector);
                vector = new Vector<Object>();
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.4"));
                this.session.getAsync(vector);
                vector = new Vector<Object>();
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.5"));
                this.session.getAsync(vector);
                vector = new Vector<Object>();
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.6"));
                this.session.getAsync(vector);
                vector = new Vector<Object>();
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.7"));
                this.session.getAsync(vector);
                vector = new Vector<Object>();
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.8"));
                this.session.getAsync(vector);
                vector = new Vector<Object>();
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.1.3.0"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.1.0"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.2.0"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.5.0"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.6.0"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.7.0"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.1"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.2"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.3"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.4"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.5"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.6"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.7"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.8"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.1"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.2"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.3"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.4"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.5"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.6"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.7"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.8"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.1"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.2"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.3"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.4"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.5"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.6"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.7"));
                vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.8"));
                this.session.getAsync(vector);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            this.session.walking = true;
        }
    }
    
    /**
     * Listener callback that releases the wait loops in run and performWalk; connectDevice passes
     * this object to the session as its listener.
     */
    @Override
    public final void onIdle() {
        this.idle = true;
    }
    
    /**
     * True while a request is outstanding, that is while idle is false.
     */
    @Override
    public final boolean isReady() {
        if (!this.idle) {
            return true;
        }
        return false;
    }
    
    /**
     * Acts only in UPSnmp mode, moving current's tree node position and the progress value. With
     * integer division, tick 53 gives (107 - 53) * 100 / 107 = 5400 / 107 = 50; tick 0 gives 100
     * and tick 107 gives 0.
     */
    @Override
    public final void onIdleTick(final int tick) {
        if (this.upsSnmp != null) {
            final SnmpMonitorable current = this.current;
            // the countdown runs over 107 ticks; converted to a percentage
            int position = (107 - tick) * 100 / 107;
            // A node that is neither active nor hidden shows position 0 whatever the tick.
            if (!current.active && !current.treeNode.hidden) {
                position = 0;
            }
            current.treeNode.setPosition(position);
            // At 100 an active node is hidden and deactivated unless scheduleAlarm has flagged it,
            // so flagged nodes stay visible.
            if (position == 100 && !current.flagged && current.active) {
                current.treeNode.hidden = true;
                current.active = false;
            }
            // Same formula as the position, but without the override for inactive nodes.
            UPSnmp.managerUi.loadProgress = (107 - tick) * 100 / 107;
        }
    }
    
    /**
     * Size check on the shared Vector; true when it is empty.
     */
    public final boolean isPingQueueEmpty() {
        if (this.pingQueue.size() <= 0) {
            return true;
        }
        return false;
    }
    
    public final SnmpMonitorable getPolledDevice() {
        return this.polled;
    }
    
    /**
     * A trap or a pending device ends the pass with continue, so that pass has no ping, polling or
     * sleep. A ping falls through to polling and the sleep. Any exception in a pass is printed and
     * the loop goes on.
     */
    @Override
    public void run() {
        while (this.running) {
            try {
                if (!this.trapQueue.isEmpty()) {
                    // Resets the session before switching to the alarm device; the session is
                    // still null on the very first use.
                    if (this.session != null) {
                        this.session.reset();
                    }
                    try {
                        this.connectDevice(this.trapQueue.firstElement());
                        UPSnmp.getManagerGui().showMessage(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap1"));
                        // idle is cleared before the walk, so the wait below ends on an idle event
                        // that comes after this request, not an earlier one.
                        this.idle = false;
                        this.respHandler.onTimeout();
                        // Walks by object name from upsAlarmTable to upsShutdownType.0 whatever
                        // the device type.
                        this.session.walk("upsAlarmTable", "upsShutdownType.0");
                        try {
                            // An interrupt ends the wait early; the finally still removes the
                            // entry.
                            while (!this.idle) {
                                Thread.sleep(50L);
                            }
                        }
                        catch (InterruptedException ex) {}
                    }
                    finally {
                        // The alarm entry is removed only after the walk has gone idle, or when
                        // the alarm could not be handled. If scheduleAlarm adds the same device
                        // again meanwhile, it is walked again.
                        this.trapQueue.remove(0);
                    }
                    continue;
                }
                // pending is read several times below while scheduleDevice may replace it from
                // another thread.
                if (this.pending != null) {
                    if (this.session != null) {
                        // Refreshes the tree node of the device being left, then resets the
                        // session, before switching.
                        this.current.treeNode.refresh();
                        this.session.reset();
                    }
                    // polled is set before connecting, so the comparison at the end and every
                    // later polling pass use this device.
                    this.polled = this.pending;
                    this.connectDevice(this.pending);
                    if (this.upsSnmp != null) {
                        this.upsSnmp.onTrap(this.pending.treeNode);
                    }
                    // A hidden node is walked only when it was scheduled with enabled true.
                    if (!this.pending.treeNode.hidden || this.pending.enabled) {
                        if (this.upsSnmp != null) {
                            // The walk type comes from the node selected in the GUI, not from
                            // pending itself.
                            this.performWalk(UPSnmp.getSelectedNode().nodeType);
                        }
                        else {
                            this.performWalk(11);
                        }
                    }
                    // If scheduleDevice stored another device during the walk, pending no longer
                    // equals polled and is kept for the next pass.
                    if (this.pending == this.polled) {
                        this.pending = null;
                    }
                    continue;
                }
                if (!this.pingQueue.isEmpty()) {
                    final SnmpMonitorable firstElement = this.pingQueue.firstElement();
                    // Reconnects only when the head is not already the connected object; the check
                    // compares identity.
                    if (firstElement != this.current) {
                        if (this.session != null) {
                            this.current.treeNode.refresh();
                            this.session.reset();
                        }
                        this.connectDevice(firstElement);
                    }
                    if (!firstElement.treeNode.hidden || firstElement.enabled) {
                        // The UPS check again reads the GUI selection; in IRMSTools mode upsNode
                        // is always false.
                        final boolean upsNode = this.upsSnmp != null && UPSnmp.getSelectedNode().isUpsNode();
                        try {
                            System.out.println("managerscheduler: eseguo ping");
                            this.idle = false;
                            this.current.setTimestamp(new Date());
                            // UPS nodes are pinged with a one-OID GET, other nodes with a two-OID
                            // GET from the same tree as liebertOids.
                            if (upsNode) {
                                final Vector<Object> vector = new Vector<Object>();
                                vector.addElement(new OID("1.3.6.1.2.1.33.1.6.1.0"));
                                this.session.getAsync(vector);
                            }
                            else {
                                final Vector<Object> vector2 = new Vector<Object>();
                                vector2.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.1.0"));
                                vector2.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.2.0"));
                                this.session.getAsync(vector2);
                            }
                            // Waits until onIdle, handleCommLost or scheduleDevice sets idle.
                            while (!this.idle) {
                                Thread.sleep(50L);
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The head is removed even when the ping was skipped or failed, so each queued
                    // entry is tried exactly once.
                    this.pingQueue.remove(0);
                }
                // Polling can run after a ping in the same pass, and it reconnects to polled
                // because the ping may have moved the session to another device.
                if (this.polling && this.polled != null) {
                    System.out.println("Polling di 1\u00c2\u00b0 livello");
                    this.current.treeNode.refresh();
                    this.session.reset();
                    this.connectDevice(this.polled);
                    if (this.upsSnmp != null && UPSnmp.getSelectedNode().isUpsNode()) {
                        // Extended polling first sends GETs that depend on the type, then waits 5
                        // s before the regular upsOids request.
                        if (this.extendedPolling) {
                            final int nodeType = UPSnmp.getSelectedNode().nodeType;
                            if (nodeType == 10) {
                                // Type 10: 36 single-OID GETs, in two runs of 18.
                                Vector<Object> vector = new Vector<Object>();
                                vector.addElement(new OID("1.3.6.1.2.1.99.1.1.1.1.1"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.2"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.3"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.4"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.5"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.6"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.7"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.8"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.9"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.10"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.11"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.12"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.13"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.14"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.15"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.16"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.17"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.18"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID("1.3.6.1.2.1.99.1.1.1.4.1"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.2"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.3"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.4"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.5"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.6"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.7"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.8"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.9"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.10"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.11"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.12"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.13"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.14"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.15"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.16"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.17"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.18"));
                                this.session.getAsync(vector);
                            }
                            else if (nodeType == 12) {
                                // Type 12: eight single-OID GETs; any other type sends nothing
                                // extra but still sleeps below.
                                Vector<Object> vector = new Vector<Object>();
                                vector.addElement(new OID("1.3.6.1.4.1.534.1.6.1.0"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID("1.3.6.1.4.1.534.1.6.4.0"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID("1.3.6.1.4.1.534.1.6.5.0"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID("1.3.6.1.4.1.534.1.6.6.0"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID("1.3.6.1.4.1.534.1.6.8.1.3.1"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID("1.3.6.1.4.1.534.1.6.8.1.3.2"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID("1.3.6.1.4.1.534.1.6.8.1.3.3"));
                                this.session.getAsync(vector);
                                vector = new Vector<Object>();
                                vector.addElement(new OID("1.3.6.1.4.1.534.1.6.8.1.3.4"));
                                this.session.getAsync(vector);
                            }
                            Thread.sleep(5000L);
                        }
                        // No wait on idle here: the GET is sent and the pass goes straight to the
                        // poll sleep.
                        this.session.getAsync(this.upsOids);
                    }
                    else {
                        // Non-UPS selections use liebertOids.
                        this.session.getAsync(this.liebertOids);
                    }
                }
                // sleeping is true during the delay, and the send wait loops stop waiting as soon
                // as they see it.
                this.sleeping = true;
                Thread.sleep(this.pollDelay);
                this.sleeping = false;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * delay is in seconds: 3 becomes 3000 ms. The product is an int, so any delay above 2147483
     * overflows. A negative result makes Thread.sleep throw, and the catch in run prints that on
     * every pass.
     */
    public final void configurePolling(final boolean polling, final int delay) {
        // The flag is stored negated: false turns polling on, true turns it off.
        this.polling = !polling;
        this.pollDelay = delay * 1000;
    }
    
    /**
     * Points the session at current.name; the first call also builds the session and the handler.
     * If the name does not resolve in IRMSTools mode, it shows an error dialog and the connection
     * dialog, then returns. In UPSnmp mode the second lookup throws again and its catch prints the
     * error. In both cases current and the peer stay unchanged.
     */
    private void connectDevice(final SnmpMonitorable current) {
        try {
            InetAddress.getByName(current.name);
        }
        catch (UnknownHostException ex) {
            if (this.tools != null) {
                JOptionPane.showMessageDialog(this.tools, current.name + " doesn't exists. Please check your connection settings.", "IRMSTools", JOptionPane.ERROR_MESSAGE);
                new ConfigConnection(this.tools).setVisible(true);
                return;
            }
        }
        try {
            final Peer peer = new Peer(InetAddress.getByName(current.name), current.nodeId);
            if (this.session == null) {
                // The session receives this object as its idle listener.
                this.session = new Session(peer, this);
                if (this.upsSnmp != null) {
                    this.respHandler = new RespHandler(UPSnmp.getManagerGui());
                }
                else {
                    this.respHandler = new IRMSNMPManager(this.tools);
                }
                this.session.addResponseHandler(this.respHandler);
            }
            else {
                this.session.setPeer(peer);
                this.respHandler.onTimeout();
            }
            // The community strings are static fields of SMI, so they apply to every later request
            // until the next connect.
            SMI.PUBLIC_COMMUNITY = current.treeNode.readCommunity;
            SMI.PRIVATE_COMMUNITY = current.treeNode.writeCommunity;
            // current is assigned last, after the peer and communities, so a wait loop that sees
            // the new name finds the session already switched.
            this.current = current;
            if (this.upsSnmp != null) {
                UPSnmp.repaintUi();
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    /**
     * The loop ends after its current pass, including any sleep in progress, while reset runs at
     * once on the caller's thread.
     */
    public final void stop() {
        this.running = false;
        if (this.session != null) {
            this.session.reset();
        }
    }
    
    /**
     * Read by run only for UPS nodes in UPSnmp mode; false by default.
     */
    private boolean extendedPolling;
    
    public final void enableExtendedPolling() {
        this.extendedPolling = true;
    }
    
    public final void disableExtendedPolling() {
        this.extendedPolling = false;
    }
    
    /**
     * Takes effect on the next pass of run. Setting idle releases any wait the loop is in, so the
     * switch happens promptly. enabled lets a hidden node still be walked.
     */
    public final void scheduleDevice(final SnmpMonitorable pending, final boolean enabled) {
        this.pending = pending;
        pending.enabled = enabled;
        this.idle = true;
    }
    
    /**
     * Appends, so duplicates are allowed and each one gets its own ping; enabled has the same
     * meaning as in scheduleDevice.
     */
    public final void schedulePing(final SnmpMonitorable snmpMonitorable, final boolean enabled) {
        System.out.println("managerscheduler: " + snmpMonitorable.name + " scheduled for ping");
        this.pingQueue.add(snmpMonitorable);
        snmpMonitorable.enabled = enabled;
    }
    
    /**
     * flagged stops onIdleTick from hiding the node once its progress reaches 100.
     */
    public final void scheduleAlarm(final SnmpMonitorable snmpMonitorable) {
        snmpMonitorable.flagged = true;
        this.trapQueue.add(snmpMonitorable);
    }
    
    /**
     * Marks current active and timestamps it, sends the read for the type, then blocks the worker
     * thread until idle.
     */
    private void performWalk(final int n) {
        try {
            System.out.println("walk");
            this.idle = false;
            this.current.active = true;
            this.current.setTimestamp(new Date());
            this.sendWalkForType(n);
            while (!this.idle) {
                Thread.sleep(50L);
            }
            // Reached only after idle; an exception skips stopLoading.
            UPSnmp.managerUi.stopLoading();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sends a SET of the given list on the current session, with null as the second argument;
     * unlike the send methods it does not wait on current or sleeping.
     */
    public final void sendOids(final Vector<Object> oids) throws Exception {
        this.session.setAsync(oids, null);
    }
    
    /**
     * Marks as monitored every tree node that scanDevice returns for the address. It resets the
     * session only when alarm or ping work is queued, and sets idle so that any wait in run
     * continues.
     */
    public final void handleCommLost(final InetAddress inetAddr) {
        for (final Iterator<?> iterator = UPSnmp.managerUi.scanDevice(inetAddr).iterator(); iterator.hasNext();) {
            final SnmpTreeNode snmpTreeNode = (SnmpTreeNode) iterator.next();
            snmpTreeNode.setMonitored(true);
        }
        System.out.println("managerscheduler: comm lost with device. Unreachable, wrong IP or powered off.");
        if (!this.trapQueue.isEmpty() || !this.pingQueue.isEmpty()) {
            this.session.reset();
        }
        this.idle = true;
        UPSnmp.managerUi.loadFailed = true;
    }
    
    /**
     * Outlet commands of the IRMS pane for the current device: off sets the outlet's delay object
     * to 1, on A / on B pick the line and clear it, reset starts the outlet test.
     */
    public final void turnOff(final UPSnmp upsSnmp, final int outlet, final String password) throws SnmpResponseException {
        // Passes current.name itself, so the wait in requestSwitchOn ends at once unless the
        // worker switches device first; the result is a SET of 6.3.outlet to 1.
        this.requestSwitchOn(this.current.name, outlet, password);
    }

    /**
     * Two SETs in order: 6.4.outlet to 0, then 6.3.outlet to 0.
     */
    public final void turnOnA(final UPSnmp upsSnmp, final int outlet, final String password) throws SnmpResponseException {
        this.requestDisableOption(this.current.name, outlet, password);
        this.requestSwitchOff(this.current.name, outlet, password);
    }

    /**
     * Like turnOnA, except that 6.4.outlet is set to 1 first.
     */
    public final void turnOnB(final UPSnmp upsSnmp, final int outlet, final String password) throws SnmpResponseException {
        this.requestEnableOption(this.current.name, outlet, password);
        this.requestSwitchOff(this.current.name, outlet, password);
    }

    /**
     * A single SET of 6.7.outlet to 1.
     */
    public final void reset(final UPSnmp upsSnmp, final int outlet, final String password) throws SnmpResponseException {
        this.requestEnableTest(this.current.name, outlet, password);
    }

    /** Reads the outlet's line and state objects back; the reply updates the pane. */
    public final void queryStatus(final UPSnmp upsSnmp, final int outlet, final String password) throws SnmpResponseException {
        // Example: outlet 2 reads 1.3.6.1.4.1.5491.5.1.2.6.3.2 and 1.3.6.1.4.1.5491.5.1.2.6.4.2 in
        // one request; the password is not used for this read.
        final Vector<Object> vector = new Vector<Object>();
        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3." + outlet));
        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4." + outlet));
        this.session.getAsync(vector);
    }

    /**
     * Starts true; run clears it right after the poll sleep and sets it again just before the next
     * one, so it is false while a pass is doing its work.
     */
    private boolean sleeping = true;
    
    /**
     * Waits with no timeout until current.name is the same String object as the argument, because
     * != on strings compares references, then calls the matching send method. Called on the worker
     * thread with a different device, it would never return.
     */
    public final void requestSwitchOn(final String currentAddress, final int n, final String s) throws SnmpResponseException {
        this.currentAddress = currentAddress;
        while (this.current.name != currentAddress) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
        this.sendSwitchOn(currentAddress, n, s);
    }
    
    /**
     * Same wait, then sendEnableTest.
     */
    public final void requestEnableTest(final String currentAddress, final int n, final String s) throws SnmpResponseException {
        this.currentAddress = currentAddress;
        while (this.current.name != currentAddress) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
        this.sendEnableTest(currentAddress, n, s);
    }
    
    /**
     * Same wait, then sendEnableOption.
     */
    public final void requestEnableOption(final String currentAddress, final int n, final String s) throws SnmpResponseException {
        this.currentAddress = currentAddress;
        while (this.current.name != currentAddress) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
        this.sendEnableOption(currentAddress, n, s);
    }
    
    /**
     * Same wait, then sendDisableOption.
     */
    public final void requestDisableOption(final String currentAddress, final int n, final String s) throws SnmpResponseException {
        this.currentAddress = currentAddress;
        while (this.current.name != currentAddress) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
        this.sendDisableOption(currentAddress, n, s);
    }
    
    /**
     * Same wait, then sendSwitchOff.
     */
    public final void requestSwitchOff(final String currentAddress, final int n, final String s) throws SnmpResponseException {
        this.currentAddress = currentAddress;
        while (this.current.name != currentAddress) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
        this.sendSwitchOff(currentAddress, n, s);
    }
    
    public final void sendSwitchOn(final String s, final int n, final String s2) throws SnmpResponseException {
        this.currentAddress = s;
        // This wait ends when current.name is the same reference as s or when run is in its poll
        // sleep.
        while (this.current.name != s && !this.sleeping) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
        System.out.println("Via libera " + this.current.name);
        final Vector<Varbind> vector = new Vector<Varbind>();
        // Example: n = 4 gives 1.3.6.1.4.1.5491.5.1.2.6.3.4, set to integer 1.
        final String string = "1.3.6.1.4.1.5491.5.1.2.6.3." + n;
        vector.addElement(new Varbind(new Asn1Value(new OID(string)), new Asn1Value(1L)));
        try {
            // The caller's password s2 is the community for this SET. IO and decode errors are
            // printed; an SnmpResponseException propagates and skips clearing currentAddress.
            this.session.setWithCommunity(vector, s2);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (SnmpDecodeException ex2) {
            ex2.printStackTrace();
        }
        this.currentAddress = null;
    }
    
    /**
     * Same pattern as sendSwitchOn, writing 1 to 6.7.n.
     */
    public final void sendEnableTest(final String s, final int n, final String s2) throws SnmpResponseException {
        this.currentAddress = s;
        while (this.current.name != s && !this.sleeping) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
        final Vector<Varbind> vector = new Vector<Varbind>();
        final String string = "1.3.6.1.4.1.5491.5.1.2.6.7." + n;
        vector.addElement(new Varbind(new Asn1Value(new OID(string)), new Asn1Value(1L)));
        try {
            this.session.setWithCommunity(vector, s2);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (SnmpDecodeException ex2) {
            ex2.printStackTrace();
        }
        this.currentAddress = null;
    }
    
    /**
     * Counterpart of sendSwitchOn: writes 0 to 6.3.n.
     */
    public final void sendSwitchOff(final String s, final int n, final String s2) throws SnmpResponseException {
        this.currentAddress = s;
        while (this.current.name != s && !this.sleeping) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
        final Vector<Varbind> vector = new Vector<Varbind>();
        final String string = "1.3.6.1.4.1.5491.5.1.2.6.3." + n;
        vector.addElement(new Varbind(new Asn1Value(new OID(string)), new Asn1Value(0L)));
        try {
            this.session.setWithCommunity(vector, s2);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (SnmpDecodeException ex2) {
            ex2.printStackTrace();
        }
        this.currentAddress = null;
    }
    
    /**
     * Writes 1 to 6.4.n, with the same wait and error handling as sendSwitchOn.
     */
    public final void sendEnableOption(final String s, final int n, final String s2) throws SnmpResponseException {
        this.currentAddress = s;
        while (this.current.name != s && !this.sleeping) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
        final Vector<Varbind> vector = new Vector<Varbind>();
        final String string = "1.3.6.1.4.1.5491.5.1.2.6.4." + n;
        vector.addElement(new Varbind(new Asn1Value(new OID(string)), new Asn1Value(1L)));
        try {
            this.session.setWithCommunity(vector, s2);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (SnmpDecodeException ex2) {
            ex2.printStackTrace();
        }
        this.currentAddress = null;
    }
    
    /**
     * Writes 0 to 6.4.n, the counterpart of sendEnableOption.
     */
    public final void sendDisableOption(final String s, final int n, final String s2) throws SnmpResponseException {
        this.currentAddress = s;
        while (this.current.name != s && !this.sleeping) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
        final Vector<Varbind> vector = new Vector<Varbind>();
        final String string = "1.3.6.1.4.1.5491.5.1.2.6.4." + n;
        vector.addElement(new Varbind(new Asn1Value(new OID(string)), new Asn1Value(0L)));
        try {
            this.session.setWithCommunity(vector, s2);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (SnmpDecodeException ex2) {
            ex2.printStackTrace();
        }
        this.currentAddress = null;
    }
}
