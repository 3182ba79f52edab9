/*
 * Starts and runs the UPS monitoring application. main checks the license, reads ConfigGeneral.xml
 * and jupsmon.ini, and logs a user in. It then starts the optional WAP, web and RMI services, the
 * email reporter, the trap dispatcher, the polling scheduler, the license checker and the
 * auto-walk thread, and waits until stop is called. Static helpers pass selection, ping, alarm and
 * SNMP set requests from the GUI to the shared static scheduler and ManagerUI, so the scheduler
 * must exist before any of them runs. Recording goes through toggleLog and writeRecord into a
 * binary file made of a 200-byte header and 20-byte records, which showRecordChart reads back into
 * charts.
 */
package Venus;

import Venus.manager.ManagerGui;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;
import Venus.manager.TrapListener;

import com.galberio.SNMP.Asn1Value;
import com.galberio.SNMP.ManagerScheduler;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.SMI;
import com.galberio.SNMP.SnmpEventReportDispatcher;
import com.galberio.SNMP.Varbind;
import com.galberio.UPSMib.UpsMib;
import com.galberio.activation.RegistrationDialog2;
import com.galberio.awt.Framer;
import com.galberio.email.EmailReport;
import com.galberio.graph.UPSConf;
import com.galberio.server.web.HttpServer;
import com.galberio.server.web.NanoHTTPD;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.LoginUser;
import com.galberio.swing.PNGLoginService;
import com.galberio.swing.UserAdmin;
import com.galberio.util.EventLog;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.PremiumLicense;
import com.lanrotor.util.ConfigFile;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Toolkit;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import org.jdesktop.swingx.JXLoginPane;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.SeriesException;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import uk.co.ixralin.tini.wap.WAPServer;
import uk.co.ixralin.tini.wap.waplet.SnmpListWaplet2;

/*
SNMP manager for UPS devices. The entry point starts the GUI, the trap dispatcher,
the polling scheduler and, depending on jupsmon.ini, the WAP, web and RMI services.
 */
public class UPSnmp implements RemoteInterface {

//Native library used on Windows
    static {
        // The library is loaded only when os.name starts with Windows; an Exception raised here is
        // swallowed, so startup goes on.
        try {
            String n =  System.getProperty ("os.name");
            if ( n.startsWith ("Windows")) {
                System.loadLibrary("extmapi");
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * The standard SNMP trap port; main passes it to the SnmpEventReportDispatcher.
     */
    private int trapPort = 162;
    /**
     * Shared by all the static relays below; it stays null until main creates it, after the trap
     * dispatcher thread has started.
     */
    public static ManagerScheduler scheduler;
    /**
     * Created when the class loads, before main runs, so main, the relays and the RMI methods all
     * work on this one window.
     */
    public static ManagerUI managerUi = new ManagerUI();
    public static Vector<LoginUser> loginUsers;
    public static FileChannel logChannel;
    /**
     * Holds up to 240 records of 20 bytes each (int id, long time, long value); writeRecord
     * flushes it exactly when it fills.
     */
    private static ByteBuffer recordBuffer = ByteBuffer.allocate(4800);
    /**
     * Set by toggleLog once a log file is open; while it is false, writeRecord drops every record.
     */
    private static boolean recording = false;    
   
    /**
     * Read from ConfigGeneral.xml; when true, main skips the login dialog and logs in the default
     * user.
     */
    public static boolean autoLogin = false;
    /**
     * Cleared by a first argument of -nogui; the window is still built, but it is made visible
     * with this value, so it stays hidden.
     */
    public static boolean runAsApp = true;
    /**
     * Read from ConfigGeneral.xml; main starts the EmailReport thread only when this is true.
     */
    public static boolean emailEnabled;

    
    public static ActionHandler actionHandler = new ActionHandler("PowerNETGuard");
    /**
     * Created in main after the services start; toggleLog calls stop on it when closing with
     * openClose set.
     */
    public static EventLog eventLog;

    /** Repaints the main window. */
    public static void repaintUi() {
        managerUi.repaint();
    }
    /**
     * Returns the gui panel
     * @return guiPanel
     */
    public static ManagerGui getManagerGui(){
        // Returns the same static window that repaintUi and the relays use.
        return managerUi;
    }

    /**
     * Returns the tree model of the managed devices.
     * @return DefaultTreeModel
     */
    public DefaultTreeModel getTreeModel(){
       // Returns ManagerUI's static tree model, not one owned by this instance.
       return ManagerUI.getTreeModel();
    }

     /**
     * Return the node of the SnmpTreeNode.
     * @param position
     * @return SnmpTreeNode
     */
    public SnmpTreeNode getSnmpTreeNode(int position){
        // position indexes the list returned by ManagerUI.getAllLeaves; a position outside that
        // list throws from elementAt.
        return (SnmpTreeNode) ManagerUI.getAllLeaves().elementAt(position);
    }


    /**
     * Return the login users.
     * @return Vector<LoginUser>
     */
    public Vector<LoginUser> getLoginUsers() {
        // Returns the list that main loads; it is null if called before main has loaded it.
        return loginUsers;
    }

    /**
     * Returns whether there's a communication loss.
     */
    public boolean getCommlost () throws RemoteException {
        // Served through RemoteInterface; it reports the window's loadFailed flag as the
        // communication-lost state.
        return managerUi.loadFailed;
    }

    /**
     * Returns loading progress.
     */
    public int getLoadingProgress () throws RemoteException {
         return managerUi.loadProgress;
    }

    /**
     * Returns timeout.
     */
    public int getTimeout () throws RemoteException {
         // Reports ManagerUI.connectAttempts as the timeout value.
         return ManagerUI.connectAttempts;
    }

    /** Starts the bean */
    public static void main(String chains[]) {

        // The stored license is read first, so the validity check and the vendor parse below both
        // use it.
        ManagerUI.license = UserAdmin.getLicense(); //retrives stored license.
        //Check license
        try {
            String license = ManagerUI.license;
            String name = UserAdmin.getLicensedUser();
            String organization = UserAdmin.getLicensedCompany();

            // The serial is checked against the stored user name and company together.
            boolean validLicense = PremiumLicense.isValidSerial(name, organization, license);
            if(!validLicense) {
                new RegistrationDialog2(
                    LicenseChecker.manager, LicenseChecker.manager, true);

                // The registration dialog stores the key it accepts; it is read back and checked again.
                ManagerUI.license = UserAdmin.getLicense();
                validLicense = PremiumLicense.isValidSerial(UserAdmin.getLicensedUser(), UserAdmin.getLicensedCompany(), ManagerUI.license);
                if(!validLicense) {
                    // A key that still fails after the dialog closes ends the program.
                    System.exit(0);
                }
            }
        } catch (Exception ex) {
            // Any exception during the check, including one from the dialog, is treated as a bad
            // license: the error dialog is shown and the program exits.
            ex.printStackTrace();
                JOptionPane.showMessageDialog(null,"Wrong license","Error",JOptionPane.ERROR_MESSAGE);
                System.exit(0);
        }

        //Parse license
        ManagerUI.setVendor(UPSConf.parseModeCode(ManagerUI.license.charAt(0)));

        // Only the first argument is used. It is offered as a look-and-feel choice and then tested
        // for -nogui, so -nogui is also passed to isLookAndFeelSupported.
        try {
            if (chains.length > 0)
                managerUi.isLookAndFeelSupported(chains [0]);
        }
        catch (IOException e) {
            e.printStackTrace ();
        }

        // With -nogui the window is still created and wired up, but it is never shown; the
        // services keep running.
        if (chains.length > 0)
            if (chains [0].equals("-nogui"))
                runAsApp = false;

        // Set general parameters previously configures
        //Interval of val. and startup auto connect
        XMLDecoder d;
        try {
            // A missing or malformed ConfigGeneral.xml throws here. Values read before the failure
            // keep their new settings and the rest keep their field defaults, for example
            // autoLogin false and email off.
            d = new XMLDecoder(new BufferedInputStream(new FileInputStream("ConfigGeneral.xml")));
            // The reads follow PrefService.apply: the alert mode is written only when one of its
            // radios is selected.
            autoLogin = (Boolean) d.readObject();
            // Example: a file holding true, 2, true, false, 8, 30 sets the alert mode to 2 and
            // then reads active as true; without the Integer, the second object is taken as active
            // directly.
            Object o = d.readObject();
            if (o instanceof Integer) {
                ManagerUI.setAlertMode((Integer) o);
                o = d.readObject();
            }
            ManagerUI.active = (Boolean) o;
            //Email
            emailEnabled= (Boolean) d.readObject();
            EmailReport.h = (Integer) d.readObject();
            EmailReport.min = (Integer) d.readObject();
        }
        catch (Exception ex) {
            ex.printStackTrace();

            //use defaults
        }

        //Setup Users
        loginUsers = UserAdmin.getLoginUsers();

        //Start listening for incoming connections ONLY if its enabled on jupsmon.ini
        //Check if WAP Support is enabled
        try {
            // Any exception in this block skips the rest of startup and falls through to the wait
            // loop at the end of main.
            ConfigFile iniConfig = new ConfigFile("jupsmon.ini");

            //check if WAP is enabled
            if (iniConfig.getString("Network", "WAP").equals("1")){
                // The WAP server is started on its own thread, and SnmpListWaplet2 is given the
                // manager before start2 runs.
                Thread t = new Thread(new Runnable(){

                    public void run() {
                        System.out.println("Starting wap server...");

                        // Port 9200 and the other options are fixed here rather than read from
                        // jupsmon.ini.
                        String[] argv = new String[] {"-p", "9200", "-d", "./wap/compilati", "-t", "1"};
                        SnmpListWaplet2.setManager(managerUi);
                        WAPServer.start2(argv, null);
                    }

                });
                t.start();
            }

            //Initialize JAAS LoginService
            if (!autoLogin) {
                // main sleeps in 100 ms steps while this frame is visible, so nothing after the
                // loop starts until the frame is hidden.
                JXLoginPane.JXLoginFrame frame = JXLoginPane.showLoginFrame(new PNGLoginService(loginUsers, managerUi));
                JXLoginPane panel = frame.getPanel();
                panel.setMessage("Welcome to PowerNETGuard");
                panel.setSaveMode(JXLoginPane.SaveMode.BOTH);
                // The name field is prefilled with the root user's name.
                panel.setUserName(UserAdmin.root.name);
                frame.setIconImage (Toolkit.getDefaultToolkit ().getImage (UPSnmp.class.getResource("img/UPSnmp.gif")));
                frame.setTitle("PowerNETGuard 4.1");
                frame.setVisible(true);

                while (frame.isVisible()) {
                    Thread.sleep(100);
                }

            }
            else {
                // With autoLogin the default user is logged in directly, without any prompt.
                managerUi.login(UserAdmin.getDefaultUser());
            }


            // If no user is logged in after the dialog or the default login, the program exits
            // before the RMI, web, trap and polling services start.
            if (ManagerUI.currentUser == null){
                System.exit(0);
            }

            // This single instance is shared by the RMI registry, the web servers, the trap
            // dispatcher, the scheduler and Walker.
            UPSnmp upsmon = new UPSnmp();

            //check if and which RMI support is enabled
                if(iniConfig.getString("Network", "WEB").equals("1")){

                    //Start RMI server
                    try {
                        // createRegistry fails when a registry already runs on the port;
                        // getRegistry then attaches to that one instead.
                        upsmon.registry = LocateRegistry.createRegistry(rmiPort);
                    } catch (RemoteException e1) {
                        //Reusing existing registry
                        try {
                            upsmon.registry = LocateRegistry.getRegistry(rmiPort);
                        } catch (RemoteException e2) {
                            System.out.println("Error creating RMI registry");
                            // Returning here leaves main before the email, trap, scheduler,
                            // license and walker threads start, and before the wait loop.
                            return;
                        }
                    }

                    // WEBType 1 selects NanoHTTPD, which is only constructed here; any other
                    // number goes to HttpServer, which is started explicitly. A value that is not
                    // a number throws into the outer catch.
                    int type = Integer.parseInt(iniConfig.getString("Network", "WEBType"));

                    switch(type) {
                        case 1:
                                NanoHTTPD nano = new NanoHTTPD(upsmon);
                                break;

                        default:
                                HttpServer httpServer = new HttpServer(upsmon,type);
                                httpServer.start();

                                System.out.println("Web server started.");
                                break;
                    }


                }

                //Start the EmailReporter thread
            if (emailEnabled){
                Thread t = new Thread(new EmailReport(managerUi));
                t.start();
            }

          // eventLog must exist before toggleLog closes a log with openClose set, because that
          // path calls eventLog.stop.
          eventLog = new EventLog("", ManagerUI.eventLog2);
          // The window is given this instance before it becomes visible.
          managerUi.setSnmp(upsmon);

          managerUi.setSize(900, 760);

          managerUi.setLocationRelativeTo(null);

          // Visibility is switched on the event dispatch thread; with runAsApp false this keeps
          // the window hidden.
          SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                System.out.println("Running as application: " + runAsApp);
                managerUi.setVisible(runAsApp);
            } });

          SnmpEventReportDispatcher trapDispatcher;
          // Traps are received on port 162 on a separate thread, and each one goes to a
          // TrapListener that holds the window.
          trapDispatcher = new SnmpEventReportDispatcher(upsmon.trapPort);
          trapDispatcher.addListener(new TrapListener(managerUi));
          Thread th = new Thread(trapDispatcher);
          th.start();

          // The scheduler is created only after the trap thread is running; until this line, the
          // static relays see scheduler as null.
          scheduler = new ManagerScheduler(upsmon);

            // Add the License Checker
            Thread t = new Thread(new LicenseChecker(actionHandler, managerUi));
            t.start();

            // Walker is an inner class, so it is created through this instance.
            Walker walkerr = upsmon.new Walker();
            Thread walker = new Thread(walkerr);
            walker.start();

        }
        catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

        // main waits here, checking running every 100 ms; stop clears it and then waits for
        // stopped, which is set only after this loop ends.
        while (running) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stopped = true;
    }

    public static void stop() {
        // Any open log is flushed and closed first, and because openClose is true, eventLog is
        // stopped too.
        toggleLog(false, null, 0, true);
        running = false;
        while (!stopped) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ex) {
                Logger.getLogger(UPSnmp.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /** Mostra allerta in un dialogo. */
    public static void setStatus(String title, String message) {
        // Passes title and message unchanged to the window's alert.
        managerUi.showAlert(title, message);
    }

    /** Relays the command to start polling to the scheduler */
    public static void schedulePoll(boolean active, int timeout) {
        // Forwards the polling switch and timeout unchanged; scheduler must already exist.
        scheduler.configurePolling(active, timeout);
    }

    /** Relays the command to select device to the scheduler */
    public void select (int row) {
         // The row is resolved through the tree's displayed paths, so it counts visible rows; the
         // second argument is false only when the node's position is 100.
         SnmpTreeNode node = (SnmpTreeNode) managerUi.tree.getPathForRow(row).
                        getLastPathComponent();
            scheduler.scheduleDevice(node.monitor, (node.position!=100));
    }

    public static void selectNode(SnmpTreeNode node, boolean notify) {
        // Users without canOperate get an error dialog, and nothing is scheduled or selected.
        if (!ManagerUI.currentUser.canOperate){
            JOptionPane.showMessageDialog(null,ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),"PowerNETGuard",JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The flag is true when notify is set or the position is not 100; for example, notify
        // false with position 100 gives false. The tree selection moves to the node after
        // scheduling.
        scheduler.scheduleDevice(node.monitor, (notify || node.position != 100));
        managerUi.tree.setSelectionPath(node.getTreePath());
    }

    /** Relays a ping request for the node to the scheduler */
    public static void pollNode(SnmpTreeNode node, boolean notify) {
         // Uses the same flag rule as selectNode, but has no permission check and does not change
         // the tree selection.
         scheduler.schedulePing(node.monitor, (notify || node.position != 100));
    }

    /** Refreshes the panels for the node that raised a trap. */
    public final void onTrap(SnmpTreeNode currentNode) {
            // Writes the time and the trap source to the message area before refreshing.
            managerUi.showMessage(DateFormat.getDateTimeInstance().format(
                        new Date()));
            managerUi.showMessage("\n" +
                        ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap3") + " " + currentNode.host);
            managerUi.clearPanels();
            // Sets the global SMI community strings from this node before it is refreshed; they
            // stay set for later requests too.
            SMI.PUBLIC_COMMUNITY = currentNode.readCommunity;
            SMI.PRIVATE_COMMUNITY = currentNode.writeCommunity;
            managerUi.updateTabs(currentNode);
            managerUi.setTreeRoot(currentNode);
            currentNode.refresh();
            managerUi.setTreeRoot(currentNode);
            currentNode.pushToGui (managerUi, true);
            managerUi.refreshTree();
    }

    public static SnmpTreeNode getSelectedNode() {
        // Returns null when the scheduler has no current device.
        if (scheduler.current == null) {
            return null;
        }
        return scheduler.current.treeNode;
    }

    public static boolean isPolling() {
        // Returns the scheduler's idle flag as it is.
        return scheduler.idle;
    }

    public static void queryNode(SnmpTreeNode node) {
        try {
            // Errors from scheduling the alarm query are printed and not passed on.
            scheduler.scheduleAlarm(node.monitor);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Runs actions that are associated with an event. */
    public static void runAlarmAction (SnmpTreeNode node, int n, boolean trapOn) {
        // Trap actions use n unchanged, while event actions use 2*(n-1): event n=3 gives code 4
        // and its end in runAlarmEnd gives 5, so the start and end codes of one event are
        // adjacent.
        System.out.println("azione associata all'allarme: " + n);
        if (trapOn)
            //esegui azione per il trap, codice n.
            actionHandler.dispatchTrap(node, n, managerUi, trapOn);
        else
            //esegui azione per l'evento, codice n.
            actionHandler.dispatchTrap(node, 2 * (n - 1), managerUi, trapOn);//2 * n - 2;
    }

    /** Runs actions that are associated with the end of an event. */
    public static void runAlarmEnd (SnmpTreeNode node, int n) {
        // End codes are odd, 2n-1: n=1 gives 1 and n=3 gives 5, each one above its start code.
        System.out.println ("azione associata alla fine allarme: " + n);
        //esegui azione per la fine dell'evento, codice n.
        actionHandler.dispatchTrap(node, 2 * n - 1, managerUi, false);//2 * n - 1;
    }

    /**
     * Polls every leaf in a loop when enableAW is 1 in the System section of jupsmon.ini; both
     * settings are read once, when the thread starts.
     */
    class Walker implements Runnable {
        public void run () {
            try {
                ConfigFile iniConfig = new ConfigFile("jupsmon.ini");

                // autowalk is the pause given to Thread.sleep, in milliseconds; 0 becomes 10000. A
                // value that is not a number ends the thread through the catch.
                int autowalk = Integer.parseInt(iniConfig.getString("System", "autowalk"));
                if (autowalk == 0)
                    autowalk = 10000;

                boolean enableAW = iniConfig.getString("System", "enableAW").equals("1");
                // enableAW never changes inside the loop, so once started, the walk runs until the
                // thread is interrupted or an exception occurs.
                while (enableAW) {
                    System.out.println("autowalk: nuovo ciclo interrogazione");
                    managerUi.pollAllLeaves(true);

                    Thread.sleep(autowalk); //waittime
                    // After the pause, the next round waits until the scheduler's ping queue is
                    // empty, so rounds do not pile up on a busy queue.
                    while (!scheduler.isPingQueueEmpty()) {
                        Thread.sleep(100);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets UPS name.
     */
    public static void setUpsIdentName(String name) {
         try {
            Vector val = new Vector();
            // The MIB name is resolved to an OID and sent through the scheduler as a one-element
            // varbind list; errors are only printed.
            OID oid = new OID(UpsMib.lookup("upsIdentName.0"));
            Asn1Value des = new Asn1Value(oid);
            Asn1Value value = new Asn1Value(name);
            val.addElement(new Varbind(des, value));
	    scheduler.sendOids(val);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets Number of Attached Devices.
     */
    public static void setAttachedDevices(String name) {
         try {
            Vector val = new Vector();
            OID oid = new OID(UpsMib.lookup("upsIdentAttachedDevices.0"));
            Asn1Value des = new Asn1Value(oid);
            // The count is sent as the given string, not as an integer.
            Asn1Value value = new Asn1Value(name);
            val.addElement(new Varbind(des, value));
	    scheduler.sendOids(val);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets shutdown delay.
     */
    public static void setShutdownDelay(int delay) {
         try {
            Vector val = new Vector();
            OID oid = new OID(UpsMib.lookup("upsShutdownAfterDelay.0"));
            Asn1Value des = new Asn1Value(oid);

            // Here the value is built from the int, unlike the two string setters above.
            Asn1Value value = new Asn1Value(delay);
            val.addElement(new Varbind(des, value));
	    scheduler.sendOids(val);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets reboot duration.
     */
    public static void setRebootDuration(int duration) {
         try {
            Vector val = new Vector();
            OID oid = new OID(UpsMib.lookup("upsRebootWithDuration.0"));
            Asn1Value des = new Asn1Value(oid);

            Asn1Value value = new Asn1Value(duration);
            val.addElement(new Varbind(des, value));
	    scheduler.sendOids(val);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once the object is bound, so later calls to exportRemote do nothing.
     */
    private boolean exported = false;

    /**
     * stop clears running and main sets stopped after its wait loop; together they make the
     * shutdown handshake.
     */
    private static boolean running = true;
    private static boolean stopped = false;

    /**
     * Set in main only when WEB is 1; exportRemote binds into it.
     */
    private Registry registry;

    /**
     * Must be set before exportRemote, which puts it into java.rmi.server.hostname; while it is
     * null, setProperty throws and the exception is only logged.
     */
    public static String hostname = null;
    /**
     * 1099 is the default RMI registry port; exportPort is the port the exported object listens
     * on.
     */
    private static int rmiPort = 1099;
    private static int exportPort = 1098;

    //Export remote objects using RMI
    public final void exportRemote() {
        try {
            if (exported){
                return;
            }

            // The hostname property is set before exporting, so the stub carries that address.
            System.setProperty("java.rmi.server.hostname",hostname);

            //Export UPSnmp object as remote instance
            RemoteInterface stub = (RemoteInterface) UnicastRemoteObject.exportObject(this,exportPort);

            // Bound under the name PowerNETGuard; if that name is already bound, bind throws, the
            // error is logged and exported stays false.
            String service = "PowerNETGuard";
            registry.bind(service, stub);
            exported = true;
        } catch (Exception e) {
            Logger.getLogger(UPSnmp.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Path of the current log file; writeRecord uses it to show the file size.
     */
    private static String logFileName = null;
    /**
     * Keeps the first non-null label ever passed to toggleLog; later labels are ignored.
     */
    private static JLabel logLabel;

    /**
     * record true asks for a file and opens a new log; record false stops and closes the current
     * log. recordType is stored in the header and decides how showRecordChart reads the file;
     * openClose matters only when stopping.
     */
    public static void toggleLog(boolean record, JLabel label, int recordType, boolean openClose) {
        if (logLabel == null)
            logLabel = label;
        try{
            if (record) {
                JFileChooser fc = new JFileChooser();
                ExampleFileFilter filter = new ExampleFileFilter();
                filter.addExtension("log");
                filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upstree"));
                fc.setFileFilter(filter);
                // Cancelling the chooser returns before anything changes, so recording stays as it
                // was.
                int returnVal = fc.showOpenDialog(managerUi);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    logFileName = fc.getSelectedFile().getAbsolutePath();
                }
                else {
                    return;
                }
                // An existing file is truncated and rewritten from the start.
                FileOutputStream logFile = new FileOutputStream(logFileName);
                logChannel = logFile.getChannel();

                //initial buffer
                byte[] array = new byte[200];
                // The header needs a selected device; getSelectedNode returns null when no device
                // is current.
                SnmpTreeNode node = getSelectedNode();
                byte[] info = ("PowerNETGuard log file for object " + node.getUserObject ().toString() +
                        " for time " + new Date()).getBytes();
                // The text fills the start of a 200-byte header and the rest stays zero; putInt
                // then writes recordType at byte 100, where showRecordChart reads it, overwriting
                // any text that reaches that far.
                System.arraycopy(info, 0, array, 0, info.length);
                ByteBuffer header = ByteBuffer.wrap(array);
                header.putInt (100, recordType);
                // The header is written before recording is switched on, so records always start
                // at byte 200.
                logChannel.write(header);

                recording = true;
            }
            else {
                // Recording stops first, so writeRecord adds no more data to a channel that is
                // closing; the records still in the buffer are written before it closes.
                recording = false;
                if (openClose)
                    eventLog.stop();

                // If no log was ever opened, or it is already closed, nothing is written.
                if (logChannel != null && logChannel.isOpen()) {
                    // flip limits the write to the records added since the last flush, and clear
                    // readies the buffer for the next log.
                    recordBuffer.flip();
                    logChannel.write(recordBuffer);
                    recordBuffer.clear();
                    logChannel.close();
                }
                }
            }
        catch (FileNotFoundException fnf){
            JOptionPane.showMessageDialog(managerUi, ResourceBundle.getBundle("i18n/ManagerBundle").getString("filenotfound") + " " + logFileName,"PowerNETGuard",JOptionPane.ERROR_MESSAGE );
            fnf.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

//Questo metodo viene chiamato con l'id dell'oggetto, l'ora della registrazione ed il suo valore.
    public final synchronized void writeRecord (int id, Date time, long aValue) {
        // Each record is 20 bytes in ByteBuffer's big-endian order: a 4-byte id, the 8-byte time
        // in milliseconds and the 8-byte value.
        if (recording) {
            try {
                // An empty buffer is replaced by a new 4800-byte one before the first record of
                // each batch.
                if (recordBuffer.position() == 0) {
                    recordBuffer = ByteBuffer.allocate (4800);
                }
                recordBuffer.putInt(id);
                recordBuffer.putLong(time.getTime());
                recordBuffer.putLong(aValue);
                // Records are written to disk when the buffer is full and when logging stops.
                if (recordBuffer.remaining() == 0) {
                    // With 4800 bytes the flush happens on every 240th record; force(true) pushes
                    // data and metadata to disk before the size is shown.
                    managerUi.showMessage(DateFormat.
                            getDateTimeInstance().
                            format(new Date()));
                    managerUi.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap4"));

                    recordBuffer.flip();
                    logChannel.write(recordBuffer);
                    logChannel.force (true);
                    recordBuffer.clear();
                    // The label shows the file length after the flush, so it grows in steps of
                    // 4800 bytes beyond the 200-byte header.
                    logLabel.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("recordlength") + " " +
                            (new File(logFileName)).length () + " bytes");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a vertical XY line chart with legend, tooltips and URLs switched on, on a cyclic
     * white-to-light-gray gradient background.
     */
    private static JFreeChart createChart(String title, String timeStamp,
                                                String gridName,
                                                XYSeriesCollection dataset) {
        JFreeChart chart = ChartFactory.createXYLineChart(title, timeStamp, gridName,
            dataset, PlotOrientation.VERTICAL, true, true, true);
        chart.setBackgroundPaint(new GradientPaint(0.0f, 0.0f, Color.white,
                                                   100.0f, 100.0f,
                                                   Color.lightGray, true));
        return chart;
    }

    /**
     * scnm and _scnm become the upper and lower range bounds; scnm 0 leaves the axis auto-ranged.
     * Each chart opens in its own frame, which Framer places in a grid.
     */
    private static void showChart (JFreeChart chart, int scnm, int _scnm) {
        XYPlot plot = chart.getXYPlot();
        NumberAxis range = (NumberAxis) plot.getRangeAxis();
        if (scnm != 0) {
            range.setUpperBound(scnm);
            range.setLowerBound(_scnm);
        }

        ChartFrame frame = new ChartFrame("", chart);
        Framer.placeInGrid(frame, 400, 200, 8);
        frame.setVisible(true);
    }

    /**
     * Reads a file written by toggleLog and writeRecord: the int at byte 100 picks the layout,
     * records start at byte 200, and each record is a 4-byte id, an 8-byte time and an 8-byte
     * value.
     */
    public final void showRecordChart (File file) {
        try {
            /*
             *    Map the record file to memory
             */
            FileInputStream recordFile = new FileInputStream(file);
            FileChannel recordChannel = recordFile.getChannel();
            // The whole file is mapped read-only, so its size bounds the reading loops below.
            ByteBuffer mb = recordChannel.map(FileChannel.MapMode.READ_ONLY, 0,
                recordChannel.size());

             /*
             *    Create empty series
             */
            Date first = null;
            Date last = null;
            // sampleCounter is the x value for every point; it moves forward only on one record
            // id, so the points read between two such records share one x.
            int sampleCounter = 0; //Campioni presi
            XYSeries batVoltage = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt"));
            XYSeries inputFrequency = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));

            XYSeries inputVoltage1 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));
            XYSeries inputVoltage2 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"));
            XYSeries inputVoltage3 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"));

            XYSeries outputFrequency = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));

            XYSeries outputVoltage1 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));
            XYSeries outputVoltage2 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"));
            XYSeries outputVoltage3 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"));

            XYSeries percentLoad1 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));
            XYSeries percentLoadLine2 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"));
            XYSeries percentLoadLine3 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"));

            XYSeries bypVolt1 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));
            XYSeries bypVolt2 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"));
            XYSeries bypVolt3 = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"));

            XYSeries bypFreq = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));

            XYSeries percentLoad2or3A = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("linea"));
            XYSeries percentLoad2B = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("lineb"));

            XYSeries[] percentLoad3 = new XYSeries[8];
            for (int i = 0; i < percentLoad3.length; i++) {
                percentLoad3[i] = new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line" + (i+1)));
            }

            // Type 10 is read into the per-id series below; any other type goes to the load-only
            // layout in the else branch.
            int id = mb.getInt(100);
            mb.position(200);
            if (id == 10) { //acquiring sinlge phase
                while (mb.hasRemaining()) {
                    int recordId = mb.getInt();
                    last = new Date(mb.getLong());
                    // first is overwritten on every record while sampleCounter is 0, so it ends as
                    // the time of the record that first advances the counter.
                    if (sampleCounter == 0) {
                        first = last;
                    }
                    long value = mb.getLong();
                    // A point the series refuses with SeriesException is dropped and reading
                    // continues; ids with no case are skipped.
                    try {
                        switch (recordId) {
                            case 0:
                                // Ids 0, 1, 5 and 15 are divided by 10 with integer division; for
                                // example, a stored 503 is plotted as 50.
                                batVoltage.add(sampleCounter, value / 10);
                                break;
                            case 1:
                                inputFrequency.add(sampleCounter, value / 10);
                                break;
                            case 2:
                                inputVoltage1.add(sampleCounter, value);
                                break;
                            case 3:
                                inputVoltage2.add(sampleCounter, value);
                                break;
                            case 4:
                                inputVoltage3.add(sampleCounter, value);
                                break;
                            case 5:
                                outputFrequency.add(sampleCounter, value / 10);
                                break;
                            case 6:
                                outputVoltage1.add(sampleCounter, value);
                                break;
                            case 7:
                                outputVoltage2.add(sampleCounter, value);
                                break;
                            case 8:
                                outputVoltage3.add(sampleCounter, value);
                                break;
                            case 9:
                                // Id 9 advances the counter before adding its own point, so it,
                                // ids 10 to 15 after it and ids 0 to 8 of the next round all share
                                // the new x.
                                sampleCounter++;
                                percentLoad1.add(sampleCounter, value);
                                break;
                            case 10:
                                percentLoadLine2.add(sampleCounter, value);
                                break;
                            case 11:
                                percentLoadLine3.add(sampleCounter, value);
                                break;
                            case 12:
                                bypVolt1.add(sampleCounter, value);
                                break;
                            case 13:
                                bypVolt2.add(sampleCounter, value);
                                break;
                            case 14:
                                bypVolt3.add(sampleCounter, value);
                                break;
                            case 15:
                                bypFreq.add(sampleCounter, value / 10);
                                break;
                        }
                    }
                    catch (SeriesException s) {
                    }
                }
                // The title gives the short time and date of the first and last record read; with
                // no records, first and last are null and formatting throws, which ends the method
                // in the outer catch.
                String title = "Record (Start: "+DateFormat.getTimeInstance(DateFormat.SHORT).format(first) + " " + DateFormat.getDateInstance(DateFormat.SHORT).format(first)+" Stop:"+DateFormat.getTimeInstance(DateFormat.SHORT).format(last) + " " + DateFormat.getDateInstance(DateFormat.SHORT).format(last)+")";

                XYSeriesCollection inputVoltagesSC = new XYSeriesCollection(inputVoltage1);
                inputVoltagesSC.addSeries(inputVoltage2);
                inputVoltagesSC.addSeries(inputVoltage3);
                // Voltage charts use a fixed range of 180 to 260, frequency charts 48 to 62 and
                // load 0 to 110; battery voltage passes 0 and is auto-ranged.
                showChart (createChart(
                           ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt"),  title,
                           ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt"), inputVoltagesSC),
                    260, 180);

                XYSeriesCollection inputFreqSC = new XYSeriesCollection(inputFrequency);
                showChart(createChart(
                          ResourceBundle.getBundle("i18n/ManagerBundle").getString("infreq"),  title,
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz"),
                            inputFreqSC), 62, 48);

                XYSeriesCollection outputVoltagesSC = new XYSeriesCollection(outputVoltage1);
                outputVoltagesSC.addSeries(outputVoltage2);
                outputVoltagesSC.addSeries(outputVoltage3);
                showChart(createChart(
                          ResourceBundle.getBundle("i18n/ManagerBundle").getString("outvolt"),  title,
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt"),
                            outputVoltagesSC), 260, 180);

                XYSeriesCollection outputFreqSC = new XYSeriesCollection(outputFrequency);
                showChart(createChart(
                          ResourceBundle.getBundle("i18n/ManagerBundle").getString("outfreq"),  title,
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz"),
                            outputFreqSC), 62, 48);

                XYSeriesCollection bypVoltagesSC = new XYSeriesCollection(bypVolt1);
                bypVoltagesSC.addSeries(bypVolt2);
                bypVoltagesSC.addSeries(bypVolt3);
                showChart(createChart(
                          ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypvolt"),  title,
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt"),
                            bypVoltagesSC), 260, 180);

                XYSeriesCollection bypFreqSC = new XYSeriesCollection(bypFreq);
                showChart(createChart(
                          ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypfreq"),  title,
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz"),
                            bypFreqSC), 62, 48);

                XYSeriesCollection percentLoadSC = new XYSeriesCollection(percentLoad1);
                percentLoadSC.addSeries(percentLoadLine2);
                percentLoadSC.addSeries(percentLoadLine3);
                showChart(createChart(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load"),  title, "%",
                            percentLoadSC), 110, 0);

                XYSeriesCollection batVoltageSC = new XYSeriesCollection(batVoltage);
                showChart(createChart(
                          ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt"),  title,
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt"),
                            batVoltageSC), 0, 0);
            }
            else {
                while (mb.hasRemaining()) {
                    int recordId = mb.getInt();
                    last = new Date(mb.getLong());
                    if (sampleCounter == 0) {
                        first = last;
                    }
                    long value = mb.getLong();
                    try {
                        switch(recordId) {
                        case 2:
                            percentLoad2or3A.add(sampleCounter, value);
                            break;
                        case 3:
                            percentLoad2B.add(sampleCounter, value);
                            break;
                        default:
                            // Ids 10 to 17 land in percentLoad3[0] to [7], so id 12 goes to index
                            // 2; only these ids and ids 2 and 3 have a series.
                            percentLoad3[recordId - 10].add(sampleCounter, value);
                        }
                        // The counter advances after id 17, the last load series, so one round of
                        // ids shares an x value.
                        if (recordId == 17)
                            sampleCounter++;
                    }
                    catch (SeriesException s) {
                    }
                }
                String title = "Record (Start: "+DateFormat.getTimeInstance(DateFormat.SHORT).format(first) + " " + DateFormat.getDateInstance(DateFormat.SHORT).format(first)+" Stop:"+DateFormat.getTimeInstance(DateFormat.SHORT).format(last) + " " + DateFormat.getDateInstance(DateFormat.SHORT).format(last)+")";

                // The A and B series are drawn under the input-voltage title and volt axis, with
                // the voltage range.
                XYSeriesCollection inputVoltagesSC = new XYSeriesCollection(percentLoad2or3A);
                inputVoltagesSC.addSeries(percentLoad2B);
                showChart(createChart(ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt"),  title,
                        ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt"), inputVoltagesSC), 260, 180);

                // All eight load series share one chart fixed at 0 to 110.
                XYSeriesCollection percentLoadSC = new XYSeriesCollection(percentLoad3[0]);
                for (int i = 1; i < percentLoad3.length; i++) {
                    percentLoadSC.addSeries(percentLoad3[i]);
                }
                showChart(createChart(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load"),  title, "%", percentLoadSC), 110, 0);
            }
        }
        catch (Exception e) {
            // Any read or format failure prints the trace; charts already shown stay open.
            e.printStackTrace();
        }
    }
}
