/*
 * SNMP agent for a UPS that runs as a thread, answering UDP requests on port 161 and sending traps
 * to a list of managers. Each datagram is decoded as an ASN.1 SNMP message, and each varbind OID
 * is turned into a MIB object name through UpsMib. The request is then sent by PDU type to a
 * handler that calls getter or setter methods on this class by reflection, and the encoded
 * response goes back to the sender. Alarm codes are kept in a list so that raising or clearing one
 * sends at most one trap per change. The delay counters are shared with DeathThread, which counts
 * them down once a second.
 */
package com.galberio.SNMP;

import com.galberio.UPSMib.UpsMib;
import com.galberio.server.RielloServer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class SnmpServer extends Thread implements RielloServer {
    /**
     * Fixed at 161 by the constructor and used only to bind the receiving socket.
     */
    private int port = 161;
    /**
     * Agent address placed in every trap, filled from the local host's dotted address just before
     * each trap is built.
     */
    private int[] localAddress = {0,0,0,0};
    /**
     * Trap destinations that sendTrap walks; the constructor starts it empty.
     */
    private Vector<Peer> managers;
    /**
     * Set by open to the current milliseconds truncated to int, so it can be negative.
     */
    private long upTime;

    @Override
    public void run() {
        try {
            System.out.println("Starting SNMP agent on port " + this.port + "...");
            // Binding failure here drops to the outer catch and ends the thread; errors per
            // datagram are caught inside the loop and serving goes on.
            DatagramSocket socket = new DatagramSocket(this.port);

            // One buffer is reused for every datagram, so each request must be fully decoded
            // before the next receive overwrites it.
            byte[] buffer = new byte[65535];

            while (true) {
                try {

                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                socket.receive(packet);

                InetAddress address = packet.getAddress();
                // Sender's port, not the agent's, so the reply goes back to where the request came
                // from.
                int port = packet.getPort();

                Peer peer = new Peer("", address, port);
                Session session = new Session(socket, peer, buffer, packet);

                DatagramPacket message = packet;

                // Limited to the received length so that leftover bytes from a longer earlier
                // datagram are not decoded.
                ByteArrayInputStream encodedRequest = new ByteArrayInputStream(message.getData(), 0, message.getLength());
                Asn1Value fetchedContent = Asn1Value.decode(encodedRequest);
                SnmpPdu unsolicitedPdu = new SnmpPdu();
                SnmpMessage decodedData = new SnmpMessage(SMI.PUBLIC_COMMUNITY, unsolicitedPdu);

                SnmpMessage fetchedPDU = SnmpMessage.decode(fetchedContent);

                SnmpPdu pdu = new SnmpPdu();

                Varbind[] varbinds = fetchedPDU.pdu.getVarbinds();

                String[] newOids = new String[varbinds.length];

                // translate each requested OID into its MIB object name
                for (int i = 0; i < varbinds.length; i++)
                {
                    String temp = varbinds[i].oid.content.toString();
                    newOids[i] = UpsMib.oidToName(temp);
                }

                switch (fetchedPDU.pdu.type) {
                    case 160: // get
                        pdu = handleGet(fetchedPDU, newOids, varbinds);
                        break;
                    case 161: // get-next
                        pdu = handleGetNext(fetchedPDU, newOids, varbinds);
                        break;
                    case 163: // set, only with the write community
                        if (!SMI.PRIVATE_COMMUNITY.equals(fetchedPDU.community)) {
                            // A set with any other community gets no reply at all, not even an
                            // error PDU.
                            continue;
                        }
                        pdu = handleSet(fetchedPDU, newOids, varbinds);
                        break;
                    default:
                        // Other PDU types fall through with the empty SnmpPdu created above, and
                        // that is still encoded and sent.
                        break;
                }

                // The reply echoes the request's community string.
                SnmpMessage RespMessage = new SnmpMessage(fetchedPDU.community, pdu);
                Asn1Value val2 = RespMessage.encodePdu();
                session.prepareSendPacket(val2.encode());
                session.send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delays use -1 as idle; DeathThread decrements a positive value once a second and acts when
     * it reaches 0.
     */
    int shutdownDelay = -1;
    int startupDelay = -1;
    int rebootDelay = -1;

    /**
     * Builds a get response with one varbind per requested OID, each carrying the value returned
     * by the matching get method.
     */
    private SnmpPdu handleGet(SnmpMessage message, String[] fixedoids, Varbind[] varbinds) {
        Object[] returnedValues;
        returnedValues = new Object[fixedoids.length];
        String baseMethodString;
        String trailerString;
        for (int i = 0; i < fixedoids.length; i++) {
            String o = fixedoids[i];

            baseMethodString = "get";
            baseMethodString += o;

            trailerString = "";
            if (!baseMethodString.endsWith("0")) {
                trailerString = baseMethodString.substring(baseMethodString.length() - 1);
            }
            // Example: "upsIdentName.0" becomes "getupsIdentName.0", which ends in "0", so the
            // last two characters are dropped to give "getupsIdentName"; "upsFoo.1" keeps its
            // trailing "1" and gives "getupsFoo1".
            baseMethodString = baseMethodString.substring(0, baseMethodString.length() - 2) + trailerString;


            // A trailing dot remains when the name ends in a two-character index such as ".10",
            // which gives "getupsFoo."; the reply then holds only this one varbind and the other
            // requested OIDs are left out.
            if (baseMethodString.endsWith(".")) {
                // 162: response PDU, 6: OID, 2: integer
                SnmpPdu unsupportedEntryPdu = new SnmpPdu(162, message.pdu.requestId, 0, 0, null);
                Asn1Value unsupportedOid = new Asn1Value(6, varbinds[i].oid.content);
                Asn1Value errorValue = new Asn1Value(2, 0x00);
                Varbind v = new Varbind(unsupportedOid, errorValue);
                unsupportedEntryPdu.varbinds.addElement(v);
                return unsupportedEntryPdu;
            }

            try {
                // The method object we are looking for...
                Method m = this.getClass().getMethod(baseMethodString);

                // Invoke the method
                returnedValues[i] = m.invoke(this);

            } catch (Exception e) {
                // When lookup or invocation fails the slot stays null, so asnType gives type 4 and
                // the varbind carries a null value.
                e.printStackTrace();
            }
        }

        // build the response PDU
        SnmpPdu responsePdu = new SnmpPdu(162, message.pdu.requestId, 0, 0, null);
        int[] type = new int[fixedoids.length];
        for (int i = 0; i < fixedoids.length; i++) {
            type[i] = asnType(returnedValues[i]);
        }
        for (int i = 0; i < fixedoids.length; i++) {
            Asn1Value oid = new Asn1Value(6, varbinds[i].oid.content);
            Asn1Value value = new Asn1Value(type[i], returnedValues[i]);
            Varbind v = new Varbind(oid, value);
            responsePdu.varbinds.addElement(v);

        }
        return responsePdu;
    }

    /**
     * Builds a get-next reply: each name is moved on to its successor with UpsMib.nextName, and
     * the method name is derived as in handleGet.
     */
    private SnmpPdu handleGetNext(SnmpMessage message, String[] fixedoids, Varbind[] varbinds) {
        Object[] returnedValues;
        returnedValues = new Object[fixedoids.length];
        String baseMethodString;
        String trailerString;
        for (int i = 0; i < fixedoids.length; i++) {
            String o = fixedoids[i];

            baseMethodString = "get";
            baseMethodString += UpsMib.nextName(o);

            trailerString = "";
            if (!baseMethodString.endsWith("0")) {
                trailerString = baseMethodString.substring(baseMethodString.length() - 1);
            }
            baseMethodString = baseMethodString.substring(0, baseMethodString.length() - 2) + trailerString;

            try {
                // The method object we are looking for...
                Method m = this.getClass().getMethod(baseMethodString);
                // Invoke the method
                returnedValues[i] = m.invoke(this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // build the response PDU, reporting the next OID of each varbind
        SnmpPdu responsePdu = new SnmpPdu(162, message.pdu.requestId, 0, 0, null);
        int[] type = new int[fixedoids.length];
        for (int i = 0; i < fixedoids.length; i++) {
            type[i] = asnType(returnedValues[i]);
        }
        for (int i = 0; i < fixedoids.length; i++) {
            // The returned OID comes from UpsMib.nextOid on the requested OID, not from the name
            // used to pick the getter, so the two must advance in step.
            Asn1Value oid = new Asn1Value(6, new OID(UpsMib.nextOid(varbinds[i].oid.content.toString())));
            Asn1Value value = new Asn1Value(type[i], returnedValues[i]);
            Varbind v = new Varbind(oid, value);
            responsePdu.varbinds.addElement(v);
        }
        return responsePdu;
    }


    private SnmpPdu handleSet(SnmpMessage message, String[] fixedoids, Varbind[] varbinds) {
        Object[] returnedValues;
        String baseMethodString;
        returnedValues = new Object[fixedoids.length];
        // Setters are looked up with a single Object parameter, so each must be declared as
        // set<name>(Object).
        Class[] acceptedHeterogeneousTypes = {new Object().getClass()};


        Object[] acceptedFields=new Object[varbinds.length];
        for (int i=0; i<varbinds.length; i++) acceptedFields[i]=varbinds[i].value.content;

        //if SET on UPSMIB
        String firstOid = fixedoids.length > 0 ? fixedoids[0] : "";
        System.out.println(firstOid);
        // Only the first name is checked against the writable list; once it passes, every varbind
        // in the request is applied. An empty request also passes and gets an empty reply.
        if (fixedoids.length == 0 ||
                firstOid.equals("upsIdentName.0") ||
                firstOid.equals("upsIdentAttachedDevices.0") ||
                firstOid.equals("upsShutdownType.0") ||
                firstOid.equals("upsShutdownAfterDelay.0") ||
                firstOid.equals("upsStartupAfterDelay.0") ||
                firstOid.equals("upsRebootWithDuration.0") ||
                firstOid.equals("upsAutoRestart.0") ||
                firstOid.equals("upsConfigInputVoltage.0") ||
                firstOid.equals("upsConfigInputFreq.0") ||
                firstOid.equals("upsConfigOutputVoltage.0") ||
                firstOid.equals("upsConfigOutputFreq.0") ||
                firstOid.equals("upsConfigLowBattTime.0") ||
                firstOid.equals("upsConfigAudibleStatus.0") ||
                firstOid.equals("upsConfigLowVoltageTrasferPoint.0") ||
                firstOid.equals("upsConfigHighVoltageTrasferPoint.0")) {



            for (int i = 0; i < fixedoids.length; i++) {
                String o = fixedoids[i];

                baseMethodString = "set";
                baseMethodString += o;

                // Example: "upsShutdownAfterDelay.0" gives "setupsShutdownAfterDelay"; unlike the
                // get path, the last two characters are always dropped.
                baseMethodString = baseMethodString.substring(0, baseMethodString.length() - 2) ;

                try {
                    // The method object we are looking for...
                    Method m = this.getClass().getMethod(baseMethodString, acceptedHeterogeneousTypes);
                    // Invoke the method
                    returnedValues[i]=acceptedFields[i];
                    // The value is recorded before the call, so the reply echoes it even when the
                    // setter is missing or throws.
                    m.invoke(this, new Object[]{acceptedFields[i]});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // build the response PDU echoing the values that were set
            SnmpPdu responsePdu = new SnmpPdu(162, message.pdu.requestId, 0, 0, null);
            int[] type = new int[fixedoids.length];
            for (int i = 0; i < fixedoids.length; i++) {
                type[i] = asnType(returnedValues[i]);
            }
            for (int i = 0; i < fixedoids.length; i++) {
                Asn1Value oid = new Asn1Value(6, varbinds[i].oid.content);
                Asn1Value value = new Asn1Value(type[i], returnedValues[i]);
                Varbind v = new Varbind(oid, value);
                responsePdu.varbinds.addElement(v);

            }
            return responsePdu;
        }
        // error status 4, error index 1
        SnmpPdu unsupportedEntryPdu = new SnmpPdu(162, message.pdu.requestId, 4, 1, null);
        // Safe here because an empty request has already returned through the branch above, so at
        // least one varbind exists.
        Asn1Value unsupportedOid = varbinds[0].oid;
        Varbind v = new Varbind(unsupportedOid, null);
        unsupportedEntryPdu.addAnyVarbinds(v);
        return unsupportedEntryPdu;

    }

    // 2: integer, 4: octet string
    private static int asnType(Object object) {
        // Only Long maps to integer; Integer values, null and all other objects fall through to
        // octet string.
        if (object instanceof Long) {
            return 2;
        } else if (object instanceof String) {
            return 4;
        } else {
            return 4;
        }
    }


    /**
     * Sends one enterprise-specific trap (generic type 6) to each manager, passing trapNumber as
     * the specific code; the specific parameter is not read.
     */
    private void sendTrap(int specific, int trapNumber, int readKv2) throws Exception {
        InetAddress addr = InetAddress.getLocalHost();

        // Get the local address
        String hostname = InetAddress.getLocalHost().getHostAddress();
        StringTokenizer tokens = new StringTokenizer(hostname, ".");
        Vector<Integer> v = new Vector<Integer>();
        while (tokens.hasMoreTokens()) {
            try {
                String num = tokens.nextToken();
                v.addElement(new Integer(num));
            } catch (NumberFormatException n) {
            }
        }
        setLocalAddress(v);


        OID enterprise = new OID("1.3.6.1.2.1.33.2");
        // One trap object is built and sent unchanged to every manager.
        SnmpPduTrap newTrap = new SnmpPduTrap(enterprise, localAddress, 6, trapNumber, readKv2, null);
        // All the stored managers

        Enumeration enumU = this.managers.elements();
        while (enumU.hasMoreElements()) {
            Peer manager = (Peer) enumU.nextElement();
            System.out.println("Spedisco la trap al manager " + manager.community + "," + manager.address);
            Peer t = manager;
            SnmpPduTrap trap = newTrap;
            try {
                byte[] buffer = new byte[256];

                // Each manager gets its own unbound socket; a failure for one manager is printed
                // and the loop moves on to the next.
                DatagramSocket ds = new DatagramSocket();
                DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
                Session session = new Session(ds, t, buffer, dp);
                session.sendTrap(trap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Copies as many entries as the vector holds, so it needs at most four; with fewer than four,
     * the remaining slots keep their earlier values.
     */
    private void setLocalAddress(Vector<Integer> v) {
        for (int i = 0; i < v.size(); i++) {
            this.localAddress[i] = v.elementAt(i).intValue();
        }
    }


    /**
     * Public entry point; it sets up the same state as the private constructor.
     */
    public SnmpServer() {
        this(161);
    }

    /**
     * Create a server. The given port is ignored; the server always uses 161.
     */
    private SnmpServer(int port) {
        this.port = 161;

        // Create our managers
        this.managers = new Vector<Peer>();

    }

    /**
     * Alarms are matched by code alone; the constructor keeps nothing but the code.
     */
    class Alarm {
        int code;

        Alarm(int code) {
            super();
            this.code = code;
            GregorianCalendar tnow = new GregorianCalendar();
            int tempcode = (int) tnow.getTime().getTime();
        }

    }

    /**
     * Active alarm codes, holding each code at most once because raiseAlarm returns early on a
     * duplicate.
     */
    private Vector<Alarm> alarms = new Vector<Alarm>();


    /**
     * Scans for the code; if it is already active nothing happens. Otherwise it is added and,
     * unless the code is 2, specific trap 3 is sent with the current milliseconds truncated to
     * int.
     */
    private void raiseAlarm(int code) {

        GregorianCalendar tnow = new GregorianCalendar();
        int tempcode = (int) tnow.getTime().getTime();
        Alarm current = new Alarm(code);
        boolean trovato = false;
        Iterator<Alarm> srcA = alarms.iterator();
        while (srcA.hasNext() && !trovato) {
            current = (Alarm) srcA.next();
            if (current.code == code) {
                trovato = true;
            }
        }
        if (trovato) return;
        alarms.add(new Alarm(code));

        try {
            if (code != 2) sendTrap(6, 3, tempcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first alarm with the code and sends specific trap 4; if the code is not active,
     * nothing is sent.
     */
    private void clearAlarm(int code) {

        GregorianCalendar tnow = new GregorianCalendar();
        int tempcode = (int) tnow.getTime().getTime();
        Alarm current;
        Iterator<Alarm> srcA = alarms.iterator();
        current = new Alarm(code);
        boolean trovato = false;
        // Because trovato is set, the loop stops right after the removal, so the iterator never
        // advances over the changed vector.
        while (srcA.hasNext() && !trovato) {
            current = (Alarm) srcA.next();
            if (current.code == code) {
                trovato = true;
            }
            if (trovato) {
                alarms.remove(current);
                try {
                    sendTrap(6, 4, tempcode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Sends specific trap 1 with the start time, then raises alarm 2, which is recorded without a
     * trap.
     */
    public final void open() {

        GregorianCalendar tnow = new GregorianCalendar();
        this.upTime = (int) tnow.getTime().getTime();
        try {
            sendTrap(6, 1, (int) this.upTime);
            raiseAlarm(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing alarm 2 sends specific trap 4 only if open raised it before.
     */
    public final void close() {
        GregorianCalendar tnow = new GregorianCalendar();
        int tempcode = (int) tnow.getTime().getTime();
        try {
            clearAlarm(2);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * True raises and false clears, so a repeated true or a false for an inactive code sends no
     * trap.
     */
    private void setAlarm(boolean param, int code) {

        GregorianCalendar tnow = new GregorianCalendar();
        int tempcode = (int) tnow.getTime().getTime();
        try {
            if (param) {
                raiseAlarm(code);

            } else {
                clearAlarm(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed alarm codes: 4 for a general alarm, 8 for charging, 9 for bypass.
     */
    public final void setAlarm(boolean param) {
        setAlarm(param, 4);
    }

    public final void setCharging(boolean param) {
        setAlarm(param, 8);
    }

    public final void setBypass(boolean param) {
        setAlarm(param, 9);
    }

    public final void setPowerOn(boolean param) {

    }

    /**
     * Counts the agent's delay fields down once a second and reports when one reaches 0.
     */
    class DeathThread extends Thread {

        @Override
        public void run() {
            try {
                while (true) {
                    // Prints on every tick while a reboot countdown is running, in addition to the
                    // message at zero.
                    if (server.rebootDelay >= 0) {
                        System.out.println("Shutdown ignored!");
                    }
                    sleep(1000);
                    server.shutdownDelay--;
                    server.startupDelay--;
                    server.rebootDelay--;
                    // Clamping keeps idle counters at -1. Example: shutdownDelay 3 reaches 0 after
                    // three ticks, prints, then returns to -1 on the fourth tick.
                    if (server.shutdownDelay < -1) {
                        server.shutdownDelay = -1;
                    }
                    if (server.startupDelay < -1) {
                        server.startupDelay = -1;
                    }
                    if (server.rebootDelay < -1) {
                        server.rebootDelay = -1;
                    }
                    if (server.shutdownDelay == 0) {
                        System.out.println("Shutdown ignored!");
                    }
                    if (server.startupDelay == 0) {
                        System.out.println("Startup ignored!");
                    }
                    if (server.rebootDelay == 0) {
                        System.out.println("Reboot ignored!");
                        // Reset right away so the reboot message prints only once.
                        server.rebootDelay = -1;
                    }

                }
            } catch (Exception ex) {

            }
        }

        /**
         * The agent whose delay fields this thread reads and decrements.
         */
        private SnmpServer server;
    }

}
