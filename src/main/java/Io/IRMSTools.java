/*
 * Builds a desktop frame with eight IRMSComponent views in cascaded internal frames plus File,
 * Commands and Help menus, then reads ConfigIRMS.xml to choose between a serial link and SNMP
 * polling. In serial mode a background thread calls initialize on units 0 to 7 in turn. In SNMP
 * mode a ManagerScheduler is created and a thread schedules pings for the enabled hosts every
 * pollIntervalMs. UI actions reach selectSocket, setSocketState and sendCommand, which go to the
 * serial link when serial is set and to the scheduler otherwise. stop clears both polling flags,
 * waits for the thread, releases the link and reruns loadConfig, so the file is read again.
 */
package Io;

import Venus.manager.SnmpTreeNode;

import com.galberio.SNMP.ManagerScheduler;
import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.SNMP.SnmpResponseException;
import com.galberio.awt.Framer;
import com.galberio.awt.Splash;
import com.galberio.nsio.IRSER;
import com.galberio.nsio.SerialException;
import com.galberio.util.OsType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class IRMSTools extends JFrame
{
    /**
     * Non-null only while a serial connection is configured; setSocketState and sendCommand test
     * it to pick the serial path, and ShutRestore reads it through its owner.
     */
    IRSER serial;
    /**
     * Created on the first selectSocket call and reused afterwards.
     */
    private IRMSConfig config;
    private static String version = "1.5.1";
    private ManagerScheduler scheduler;
    /**
     * hosts, labels and enabled are parallel arrays indexed by unit 0 to 7, filled by loadConfig
     * in file order.
     */
    private String[] hosts = new String[8];
    private String[] labels = new String[8];
    private boolean[] enabled = new boolean[8];
    private int snmpRetries;
    /**
     * Stored in milliseconds; the file holds seconds.
     */
    private int pollIntervalMs;
    /**
     * The two polling flags are cleared by stop to end the running loop and set true again before
     * loadConfig starts a new thread.
     */
    private boolean snmpPolling = true;
    /**
     * The single poll thread started by loadConfig; stop waits until it has ended.
     */
    private Thread pollThread;
    private boolean serialPolling = true;
    static String community = "public";
    static String writeCommunity = "private";
    /**
     * Null until the secure-password prompt in setSocketState fills it; that thread sets it back
     * to null after 60 seconds.
     */
    static String password = null;
    /**
     * One view per unit, with the same index as hosts, labels and enabled.
     */
    public IRMSComponent[] components = new IRMSComponent[8];
    public static boolean debugEnabled = false;
    /**
     * Set by the constructor, so it refers to the most recently built frame.
     */
    public static IRMSTools instance;

    /**
     * Builds menus and views, then loads the configuration; the frame is not made visible here.
     */
    private IRMSTools()
    {
        super("IRMSTools " + version);
        instance = this;
        // Must be set before the menu bar is created to affect the macOS screen menu bar.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        Locale.setDefault(Locale.UK);
        // Tries the system look and feel, then the cross-platform one; if both fail the default
        // stays.
        try
        {
            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception e) {
          try
          {
            UIManager.setLookAndFeel(
            UIManager.getCrossPlatformLookAndFeelClassName());
          }
          catch(Exception e2) {
          }
        }
        // Hides the frame and ends the VM, which also ends the poll thread without calling stop.
        ActionListener closeCmd = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                /* Chiudiamo il tutto */
                setVisible(false);
                System.exit(0);
            }
        };
        ActionListener configCmd = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new ConfigConnection(IRMSTools.this).setVisible(true);
            }
        };

        JMenu fileMenu, helpMenu;
        JMenuItem item;

        fileMenu = new JMenu("File");
        helpMenu = new JMenu("Help");

        item = new JMenuItem("Setup");
        JMenuItem exitItem = new JMenuItem("Exit");

        item.addActionListener(configCmd);
        exitItem.addActionListener(closeCmd);

        fileMenu.add(item);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);

        JMenu commandsMenu = new JMenu("Commands");
        JMenu shutMenu = new JMenu("Shutdown and restore");
        // Each item copies its index into a final local so the listener can read it, and opens a
        // modal ShutRestore for that unit, centred at 400 by 290.
        for (int i = 0; i < 8; i++)
        {
            JMenuItem mii = new JMenuItem("IRMS " + i);
            final int unit = i;
            mii.addActionListener(new ActionListener()
                                  {
                                      public void actionPerformed(ActionEvent e)
                                      {
                                          ShutRestore dlg = new ShutRestore(IRMSTools.this, "IRMSTools", true, unit);
                                          Framer.centerWindow(dlg, 400, 290);
                                          dlg.setVisible(true);
                                      }
                                  }
            );
            shutMenu.add(mii);
        }
        commandsMenu.add(shutMenu);

        // The three "all" items send buildSetLimits for unit index 0; the second argument sits
        // where setSocketState passes getOffMask and the third where it passes getSourceBMask.
        // They do nothing without a serial link, and send errors are ignored.
        JMenuItem item1 = new JMenuItem("Turn all on A");
        item1.addActionListener(new ActionListener()
                                {

                                    public void actionPerformed(ActionEvent actionEvent)
                                    {
                                        if (serial != null)
                                            try
                                            {
                                                serial.send(serial.buildSetLimits(0, (byte) 0, (byte) 0));
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                    }
                                }
        );
        commandsMenu.add(item1);
        // Same as the previous item but with 0xFF in the third argument.
        item1 = new JMenuItem("Turn all on B");
        item1.addActionListener(new ActionListener()
                                {

                                    public void actionPerformed(ActionEvent actionEvent)
                                    {
                                        if (serial != null)
                                            try
                                            {
                                                serial.send(serial.buildSetLimits(0, (byte) 0, (byte) 0xFF));
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                    }
                                }
        );
        commandsMenu.add(item1);
        // 0xFF moves to the second argument and the third is 0.
        item1 = new JMenuItem("Turn all off");
        item1.addActionListener(new ActionListener()
                                {

                                    public void actionPerformed(ActionEvent actionEvent)
                                    {
                                        if (serial != null)
                                            try
                                            {
                                                serial.send(serial.buildSetLimits(0, (byte) 0xFF, (byte) 0));
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                    }
                                }
        );
        commandsMenu.add(item1);
        item = new JMenuItem("About");
        item.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                new Splash(IRMSTools.this, getClass().getResource("/img/splashirmstools.png"), 400, 256);
            }
        }
        );
        helpMenu.add(item);

        menuBar.add(helpMenu);
        setJMenuBar(menuBar);

        // Closing the window behaves like the Exit item.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                setVisible(false);
                System.exit(0);
            }
        }
        );
        JDesktopPane desktop;
        desktop = new JDesktopPane();

        // The views must exist before loadConfig, which calls applyThreshold and setCaption on
        // every entry.
        components[0] = new IRMSComponent(0);
        components[1] = new IRMSComponent(1);
        components[2] = new IRMSComponent(2);
        components[3] = new IRMSComponent(3);
        components[4] = new IRMSComponent(4);
        components[5] = new IRMSComponent(5);
        components[6] = new IRMSComponent(6);
        components[7] = new IRMSComponent(7);
        IRMSWindow win;
        // Window i is placed at (25i, 25i), so unit 3 sits at (75, 75); each is 660 by 130.
        for (int i = components.length - 1; i >= 0; i--)
        {
            win = new IRMSWindow(components[i]);
            win.setBounds(i * 25, i * 25, 660, 130);
            win.setVisible(true);
            win.setIconifiable(true);
            desktop.add(win);
        }
        setContentPane(desktop);
        // Runs after the content pane is set, so captions and thresholds apply to the views
        // already shown.
        loadConfig();
        repaint();
    }

    final void stop()
    {
        // Clearing both flags ends whichever loop is running; only one thread exists at a time.
        serialPolling = snmpPolling = false;
        // Busy-waits up to a full poll cycle; the SNMP loop can sleep pollIntervalMs several times
        // before it checks its flag. It is skipped if loadConfig never started a thread.
        while(pollThread != null && pollThread.isAlive())
        {
            try
            {
                Thread.sleep(20);
            } catch (InterruptedException e)
            {
            }   
        }
        System.out.println("Thread morto.");
        // Drops the serial reference so that later commands do not use the old link before
        // loadConfig replaces it.
        if (serial != null)
        {
            serial.flush();
            serial = null;
        }
        if (scheduler != null)
        {
            // Reconfigures polling with (true, 0) before stopping, the opposite of the (false, 3)
            // set in loadConfig.
            scheduler.configurePolling(true, 0);
            scheduler.stop();
            scheduler = null;
        }
        // Clears captions and connected state on every view, because loadConfig sets captions only
        // for units it uses.
        for(IRMSComponent c: components)
        {
            c.setCaption(null);
            c.connected = false;
        }
        // The flags must be true again before loadConfig, or the new thread's loop would end after
        // one pass or at once.
        serialPolling = snmpPolling = true;
        loadConfig();
    }

    /**
     * Reads values in a fixed order that must match the file: serial flag, port, retries, interval
     * in seconds, two community strings, eight hosts, eight labels, eight enabled flags, then the
     * threshold array. A missing file only prints a stack trace and starts no thread. Cast, parse
     * or end-of-stream errors propagate to the caller, and in that case the decoder is not closed.
     */
    private void loadConfig()
    {
        try
        {
            XMLDecoder decoder = new XMLDecoder (
                                    new BufferedInputStream(
                                        new FileInputStream("ConfigIRMS.xml")));
            boolean serialConnection = ((Boolean) decoder.readObject()).booleanValue();
            String port = (String) decoder.readObject();
            snmpRetries = Integer.parseInt((String) decoder.readObject());
            // The file value is in seconds, so "10" becomes 10000 ms.
            pollIntervalMs = Integer.parseInt((String) decoder.readObject())*1000;
            community = (String) decoder.readObject();
            writeCommunity = (String) decoder.readObject();
            hosts[0] = (String) decoder.readObject();
            hosts[1] = (String) decoder.readObject();
            hosts[2] = (String) decoder.readObject();
            hosts[3] = (String) decoder.readObject();
            hosts[4] = (String) decoder.readObject();
            hosts[5] = (String) decoder.readObject();
            hosts[6] = (String) decoder.readObject();
            hosts[7] = (String) decoder.readObject();
            labels[0] = (String) decoder.readObject();
            labels[1] = (String) decoder.readObject();
            labels[2] = (String) decoder.readObject();
            labels[3] = (String) decoder.readObject();
            labels[4] = (String) decoder.readObject();
            labels[5] = (String) decoder.readObject();
            labels[6] = (String) decoder.readObject();
            labels[7] = (String) decoder.readObject();
            // Unboxing means a null entry here throws NullPointerException.
            enabled[0] = (Boolean) decoder.readObject();    
            enabled[1] = (Boolean) decoder.readObject();
            enabled[2] = (Boolean) decoder.readObject();
            enabled[3] = (Boolean) decoder.readObject();            
            enabled[4] = (Boolean) decoder.readObject(); 
            enabled[5] = (Boolean) decoder.readObject();
            enabled[6] = (Boolean) decoder.readObject();
            enabled[7] = (Boolean) decoder.readObject();
            // The array must hold at least eight entries or the loop below throws
            // ArrayIndexOutOfBoundsException.
            IRMSComponent.ampereThresholds = (int[]) decoder.readObject();
            for(int i = 0; i < 8; i++)
            {
                System.out.println("Soglia ampere " + i + " " + IRMSComponent.ampereThresholds[i] + "A");
                components[i].applyThreshold();
            }
            if (serialConnection)
            {
                for (int i = 0; i < components.length; i++)
                    components[i].setCaption(labels[i] + " - " + port);
                try
                {
                    // The last argument is 1 on WinCE, 2 when os.name is exactly "Windows 98",
                    // else 0. serial is assigned before disconnect runs, so if disconnect throws,
                    // serial stays set but no poll thread starts.
                    serial = new IRSER(port, System.out, this, OsType.isWinCE() ? 1 : System.getProperty("os.name").equals("Windows 98") ? 2 : 0);
                    serial.disconnect();
                    pollThread = new Thread(new Runnable(){

                                                                 /**
                                                                  * Polling loop
                                                                  */
                                                                 public void run()
                                                                {
                                                                    // Disables SNMP on every view, then initializes
                                                                    // units 0 to 7 with a repaint before and after each
                                                                    // call and a 50 ms pause. The flag is checked only
                                                                    // after all eight, so one cycle takes at least 400
                                                                    // ms.
                                                                    for(IRMSComponent c: components)
                                                                        c.setSnmpEnabled(false);
                                                                    while(serialPolling)
                                                                    {
                                                                        for (int i = 0; i < 8; i++)
                                                                        {
                                                                            IRMSTools.this.repaint();
                                                                            serial.initialize(i);
                                                                            IRMSTools.this.repaint();
                                                                            try
                                                                            {
                                                                                Thread.sleep( 50 );
                                                                            }
                                                                            catch (Exception e)
                                                                            {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            });
                    pollThread.start();
                }
                catch (SerialException e2)
                {
                    // A failing constructor leaves serial null and starts no thread.
                    JOptionPane.showMessageDialog(IRMSTools.this, e2.getMessage(), "IRMSTools", JOptionPane.ERROR_MESSAGE);
                }
            }
            else
            {
                // Captions are set only for enabled units, but SNMP is switched on or off for
                // every unit.
                for (int i=0;i < components.length;i++)
                {
                    if (enabled[i])
                        components[i].setCaption(labels[i] + " - " + hosts[i]);
                    components[i].setSnmpEnabled(enabled[i]);
                }
                scheduler = new ManagerScheduler(this);
                scheduler.configurePolling(false, 3);
                // The do-while runs at least one pass even if the flag is cleared first. For each
                // enabled host it builds a fresh monitorable and schedules a ping when the
                // scheduler has no current address. When hosts[i] is the same String reference as
                // currentAddress, it pings only if the fresh node's status differs from the
                // scheduler's current one; any other host gets no ping. It sleeps once per enabled
                // unit and once more per pass, so three enabled units at 5000 ms take about 20 s
                // per pass.
                pollThread = new Thread(new Runnable(){
                              public void run()
                              {
                                  do
                                  {
                                      System.out.println("Polling di 2\u00ef\u00bf\u00bd livello");
                                      for(int i = 0; i < 8; i++)
                                      {
                                          if (enabled[i])
                                          {

                                              boolean doPing;
                                              SnmpMonitorable monitorable = new SnmpMonitorable(
                                                      new SnmpTreeNode("prova", hosts[i],
                                                                       snmpRetries, 162, null, null, 0, 0, 0, 0, 0, 0,
                                                                       community, writeCommunity, 11)
                                              );
                                              if( scheduler.currentAddress == null)
                                                  scheduler.schedulePing(monitorable, true);
                                              else if( hosts[i] == scheduler.currentAddress)
                                              {
                                                  SnmpMonitorable last = scheduler.current;
                                                  SnmpMonitorable current = monitorable;
                                                  doPing = current.treeNode.status == last.treeNode.status;
                                                  if(!doPing)
                                                      scheduler.schedulePing(monitorable, true);
                                              }

                                              try
                                              {
                                                  Thread.sleep(pollIntervalMs);
                                              }
                                              catch (InterruptedException e)
                                              {
                                              }
                                          }
                                      }
                                      try
                                      {
                                          Thread.sleep(pollIntervalMs);
                                      }
                                      catch (InterruptedException e)
                                      {
                                      }
                                  }
                                  while(snmpPolling);
                              }
                        });
                pollThread.start();
            }
            // Reached only after every value has been read.
            decoder.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Marks the given socket of a unit as selected and shows it in the config panel.
     */
    public final void selectSocket(int component, int socket)
    {
        if (config == null)
        {
            config = new IRMSConfig(component, socket, IRMSComponent.configModel);
            config.setBounds(580, 10, 200, 470);
            getContentPane().add(config);
        }
        else 
        {
            components[config.unitIndex].selected = false;
            config.unitIndex = component;
            config.socketIndex = socket;
        }
        components[component].selected = true;
        components[component].selectedOutlet = socket;
        IRMSTools.this.repaint();
    }

    /**
     * Sets the state of a socket, over the serial line or via SNMP.
     */
    public final void setSocketState(int component, int socket, int state)
    {
        System.out.println("New state for IRMS " + (component + 1) + " socket " + (socket + 1) + ": " + state);
        if (serial != null)
        {
            if(state == 3)
            {
                JOptionPane.showMessageDialog(this, "Reset supported only with SNMP", "IRMSTools", JOptionPane.ERROR_MESSAGE);
                return;
            }
            else
            {
                components[component].sockets[socket].state = state;
                byte mask = components[component].getOffMask(), mask2 = components[component].getSourceBMask();
                try
                {
                    serial.send(serial.buildSetLimits(component, mask, mask2));
                }
                catch (Exception e)
                {
                }
            }
        }
        else {
            socket++; //IRMSTools numera le prese a partire da 1
            try
            {
                switch (state)
                {
                    case 0:
                        scheduler.requestSwitchOn(hosts[component], socket, password);
                        break;
                    case 1:
                        scheduler.requestDisableOption(hosts[component], socket, password);
                        scheduler.requestSwitchOff(hosts[component], socket, password);
                        break;
                    case 2:
                        scheduler.requestEnableOption(hosts[component], socket, password);
                        scheduler.requestSwitchOff(hosts[component], socket, password);
                        break;
                    case 3:
                        scheduler.requestEnableTest(hosts[component], socket, password);
                        break;
                }
            }
            catch (SnmpResponseException response)
            {
                final IRMSComponent frame = components[component];
                if (response.errorStatus == 16)
                    new Thread(new Runnable(){

                        public void run()
                        {
                            password = JOptionPane.showInputDialog(frame, "Please input Secure SNMP password and repeat the command", "Password requested", JOptionPane.WARNING_MESSAGE);
                            try
                            {
                                Thread.sleep(60000);
                            }
                            catch (InterruptedException e1)
                            {
                            }
                            password = null;//il campo password e' a zero dopo un minuto
                        }
                    }).start();
            }
        }
        repaint();
    }

    /**
     * Sends a command byte to a unit over the serial line, if connected.
     */
    public final void sendCommand(int socket, int commmand)
    {
        try
        {
            if (serial != null)
                serial.send(serial.buildRequest(socket, (byte) commmand));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns the index of the unit with the given address, or 8 if none matches.
     */
    public final int indexOfHost(InetAddress host)
    {
        for (int i = 0; i < hosts.length; i++)
        {
            try
            {
                if (InetAddress.getByName(hosts[i]).equals(host))
                    return i;
            }
            catch (UnknownHostException e)
            {
            }
        }
        return 8;
    }

}
