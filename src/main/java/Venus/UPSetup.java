/*
 * Builds a Swing setup window that edits the UPS monitor's configuration, kept in upsmon.ini,
 * jupsmon.ini, jobs.ini and the serialized groups.ser. The constructor creates every widget with
 * absolute bounds and wires the listeners. It then fills the widgets through loadSystemSettings,
 * loadUps, loadAcl, loadJobs, loadGroups and loadSchedules, in that order. Edits live in shared
 * in-memory state: the row Vector of upsModel, aclServers, groups, the scheduler model's Vector,
 * the Batch commands and the static options. The OK button and the File/Save item read that state
 * back, write all four files and dispose the window.
 */
package Venus;

import com.galberio.InstalledUps;
import com.galberio.awt.Framer;
import com.galberio.graph.AboutWindow;
import com.galberio.graph.AclDialog;
import com.galberio.graph.Batch;
import com.galberio.graph.ConfiGruppi;
import com.galberio.graph.Message;
import com.galberio.graph.ScheduleDialog;
import com.galberio.graph.SchedulerTableModel;
import com.galberio.graph.SnmpConfTM;
import com.galberio.graph.UPSConf;
import com.galberio.graph.UpsTableModel;
import com.galberio.util.FullCode;
import com.galberio.util.UpsApp;
import com.lanrotor.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Setup window of the UPS monitor.
 */
public class UPSetup extends UpsApp {

  /**
   * Fetched again in the constructor after the common settings are loaded, so the labels follow
   * the default locale in effect at that point rather than the one used for the title.
   */
  private ResourceBundle resources; //!< Resources bundle.
  private JMenuBar menuBar; //!< JMenuBar main Menubar.
  private JMenu fileMenu; //!< File commands
  private JMenuItem saveItem, exitItem;
  private JMenu helpMenu; //!< Help commands
  private JMenuItem contentsItem, aboutItem;
  /**
   * Tabs are added in a fixed order: 0 main, 1 devices, 2 SNMP, 3 actions, 4 email, 5 scheduler.
   * Index 2 is enabled or disabled by the SNMP checkbox and by loadSystemSettings.
   */
  private JTabbedPane tabs;
  private JPanel mainPanel;

  // Main tab
  private JLabel systemNameLabel, systemLocationLabel, systemContactLabel,
      languageLabel;
  private JCheckBox eventLogBox, dataLogBox;
  private JTextField systemNameField, systemLocationField, systemContactField;
  private JComboBox languageCombo;
  private JLabel logRateLabel;
  private JTextField logRateField;
  private JLabel logRateSecLabel, minSizeLabel;
  private JTextField minSizeField;
  private JLabel minSizeHourLabel, maxSizeLabel;
  private JTextField maxSizeField;
  private JLabel maxSizeHourLabel;
  private JPanel networkPanel;
  private JLabel checkRateLabel;
  private JTextField checkRateField;
  private JLabel checkRateSecLabel;
  private JLabel snmpWarningLabel;
  /**
   * loadSystemSettings selects serverEnabledBox whatever the stored value, and nothing in this
   * class clears it, so Network/Server follows that selection when saved.
   */
  private JCheckBox serverEnabledBox, udpEnabledBox, snmpEnabledBox;
  private JCheckBox httpEnabledBox, wapEnabledBox;

  private JPanel upsPanel;
  private JScrollPane devicesScroll, snmpScroll, scheduleScroll;
  private JTable upsTable, snmpTable, scheduleTable;
  private JButton addUpsButton, deleteUpsButton, editUpsButton;
  /**
   * Email tab panel; it is also passed to the Batch constructor when the actions tab is created.
   */
  private Message emailMessage;
  private JButton okButton, cancelButton;

  private JPanel snmpPanel;

  private JPanel schedulerPanel;

  /**
   * Created only when the actions tab is added; its commands array carries the jobs that loadJobs
   * fills and saveJobs writes.
   */
  private Batch batch;

  /**
   * Replaced by loadGroups from groups.ser and handed as the same instance to ConfiGruppi, so
   * edits made there are what the save handlers serialize back.
   */
  private Vector<Object> groups = new Vector<Object>();

  /**
   * Reference to the splash screen for when the window gets ready & visible
   */
  JWindow splashWindow = null;

  /**
   * Database of monitored UPSes.
   */
  UpsTableModel upsModel = new UpsTableModel();
  /**
   * Used as a cursor. checkSelection points it at the selected row, the save loops and loadUps
   * overwrite it while iterating, and updateUps uses it to locate the row to replace.
   */
  private InstalledUps selectedUps;
  /**
   * Holds either a copy of selectedUps given to the UPSConf dialog or, after a settled table
   * selection, the row object itself.
   */
  public InstalledUps editingUps;
  /**
   * Live list handed to AclDialog. loadAcl fills it from a '/'-separated string and saveAcl joins
   * it back the same way.
   */
  private Vector<String> aclServers = new Vector<String>();

  /**
   * Static, so every UPSetup shares the last instance built by setGroupOptions. ConfiGruppi gets
   * whichever instance is current when its button is pressed, and the save handlers read the three
   * flags from it.
   */
  public static ParallelBoolean options; // oggetto con le scelte per la
                                            // gestione dei gruppi

  public class ParallelBoolean { //!< Classe che contiene tutte le variabili booleane
                          // per le scelte dell'utilizzatore
    public boolean enabledGroups;
    public boolean deviceActions;
    public boolean lostCommAlarm;

    /**
     * As an inner class it needs an enclosing UPSetup, which setGroupOptions supplies implicitly.
     * The arguments map in order to enabledGroups, deviceActions and lostCommAlarm.
     */
    public ParallelBoolean(final boolean eg, final boolean da, final boolean la) {
      this.enabledGroups = eg;
      this.deviceActions = da;
      this.lostCommAlarm = la;
    }
  }

  /**
   * UPSetup (main program) class creator. Adds all the components like labels,
   * menu bar, edit boxes, buttons, combo boxes and check boxes to the window,
   * at its default position.
   */
  public UPSetup(final boolean os2) {
    // The title is looked up with the default locale as it stands before loadCommonSettings runs,
    // unlike every other label below.
    super(ResourceBundle.getBundle("i18n/ups", Locale.getDefault())
        .getString("title"));
    // SNMP model built but not kept
    new SnmpConfTM(upsModel);
    // Kept so the anonymous listeners can pass this window as the parent of their dialogs.
    final UPSetup frame = this;
    System.out.println("Checking OS: " + System.getProperty("os.name"));
    System.out.println("Checking version: " + System.getProperty("os.version"));
    System.out.println("Checking L&F: " + UIManager.getSystemLookAndFeelClassName());
        System.out.println("Loading common defaults...");
    // One try wraps the whole build and load. Any exception, for example a bad number in a UPS
    // section, is printed and skips the remaining steps, yet the window is still centered
    // afterwards.
    try {
      // cfg is read at the end by loadSystemSettings, loadUps and loadSchedules; jcfg by loadAcl
      // and jobf by loadJobs.
      ConfigFile cfg = new ConfigFile("upsmon.ini");
      ConfigFile jcfg = new ConfigFile("jupsmon.ini");
      ConfigFile jobf = new ConfigFile("jobs.ini");
      loadCommonSettings(jcfg);
      System.out.println("Locale setted: " + Locale.getDefault());

      resources = ResourceBundle.getBundle("i18n/ups", Locale.getDefault());

      // Falls back to the platform look-and-feel, and applies it, only when lookAndFeel is still
      // null after the common settings were loaded.
      if (lookAndFeel == null) {
        lookAndFeel = UIManager.getSystemLookAndFeelClassName();
        applyLookAndFeel();
      }

      menuBar = new JMenuBar();

      fileMenu = new JMenu();
      saveItem = new JMenuItem();
      exitItem = new JMenuItem();

      // menu and items built but not used
      new JMenu();
      new JMenuItem();
      new JMenuItem();
      new JMenuItem();
      new JMenuItem();

      helpMenu = new JMenu();
      contentsItem = new JMenuItem();
      aboutItem = new JMenuItem();
      tabs = new JTabbedPane();
      mainPanel = new JPanel();
      systemNameLabel = new JLabel();
      systemLocationLabel = new JLabel();
      systemContactLabel = new JLabel();
      languageLabel = new JLabel();
      eventLogBox = new JCheckBox();
      dataLogBox = new JCheckBox();
      systemNameField = new JTextField();
      systemLocationField = new JTextField();
      systemContactField = new JTextField();
      languageCombo = new JComboBox();
      logRateLabel = new JLabel();
      logRateField = new JTextField();
      logRateSecLabel = new JLabel();
      minSizeLabel = new JLabel();
      minSizeField = new JTextField();
      minSizeHourLabel = new JLabel();
      maxSizeLabel = new JLabel();
      maxSizeField = new JTextField();
      maxSizeHourLabel = new JLabel();
      networkPanel = new JPanel();
      snmpPanel = new JPanel();
      schedulerPanel = new JPanel();
      checkRateLabel = new JLabel();
      checkRateField = new JTextField();
      checkRateSecLabel = new JLabel();
      snmpWarningLabel = new JLabel();
      serverEnabledBox = new JCheckBox();
      udpEnabledBox = new JCheckBox();
      snmpEnabledBox = new JCheckBox();
      httpEnabledBox = new JCheckBox();
      wapEnabledBox = new JCheckBox();
      upsPanel = new JPanel();
      devicesScroll = new JScrollPane();
      snmpScroll = new JScrollPane();
      scheduleScroll = new JScrollPane();
      upsTable = new JTable();
      snmpTable = new JTable();
      scheduleTable = new JTable();
      addUpsButton = new JButton();
      deleteUpsButton = new JButton();
      editUpsButton = new JButton();
      // batch has not been created yet, so Message receives null here. loadJobs later assigns the
      // real Batch and refreshes the recipients.
      emailMessage = new Message(batch);
      okButton = new JButton();
      cancelButton = new JButton();

      fileMenu.setText(resources.getString("File"));
      saveItem.setText(resources.getString("Save"));
      // The body matches the OK button handler, so the two copies must be changed together,
      // including the pairing of ini keys and InstalledUps fields that loadUps reads back.
      saveItem.addActionListener(new ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          // Only YES saves. NO, CANCEL or closing the dialog leaves the files untouched and the
          // window open.
          if (JOptionPane.showConfirmDialog(frame, resources
              .getString("wantsave"), "Upsetup",
              JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            try {
              ConfigFile cfg = new ConfigFile("upsmon.ini");
              ConfigFile jcfg = new ConfigFile("jupsmon.ini");
              ConfigFile jobf = new ConfigFile("jobs.ini");
              saveCommonSettings(jcfg);

              // System section
              cfg.setString("System", "Name", systemNameField.getText());
              cfg.setString("System", "Location", systemLocationField.getText());
              cfg
                  .setString("System", "Contact", systemContactField.getText());
              cfg.setBoolean("System", "EventLog", eventLogBox.isSelected());
              cfg.setBoolean("System", "DataLog", dataLogBox.isSelected());

              // A blank or non-numeric field, such as "" or "10s", makes parseInt throw, and the
              // key is stored as 0 instead. The same rule applies to the other numeric fields
              // below.
              try {
                cfg.setInt("System", "DataLogRate", Integer
                    .parseInt(logRateField.getText()));
              } catch (Exception exception) {
                cfg.setInt("System", "DataLogRate", 0);
              }

              try {
                cfg.setInt("System", "DataLogMin", Integer
                    .parseInt(minSizeField.getText()));
              } catch (Exception exception) {
                cfg.setInt("System", "DataLogMin", 0);
              }

              try {
                cfg.setInt("System", "DataLogMax", Integer
                    .parseInt(maxSizeField.getText()));
              } catch (Exception exception) {
                cfg.setInt("System", "DataLogMax", 0);
              }

              // SaveFiles is always written as false. keyCode, serialNumber and licenceNumber are
              // not declared in this class; loadSystemSettings assigns them from the same file.
              cfg.setBoolean("System", "SaveFiles", false);
              cfg.setString("System", "KeyCode", keyCode);
              cfg.setString("System", "SerialNumber", serialNumber);
              cfg.setString("System", "LicenceNumber", licenceNumber);
              // options is the shared static object, possibly changed by the ConfiGruppi dialog
              // since loading.
              cfg.setBoolean("System", "EnabledGroups", options.enabledGroups);
              cfg.setBoolean("System", "DeviceActions", options.deviceActions);
              cfg
                  .setBoolean("System", "LostCommRaiseAlarm",
                      options.lostCommAlarm);

              // Network section
              try {
                cfg.setInt("Network", "CheckRate", Integer
                    .parseInt(checkRateField.getText()));
              } catch (Exception exception) {
                cfg.setInt("Network", "CheckRate", 0);
              }

              cfg.setBoolean("Network", "Server", serverEnabledBox.isSelected());
              cfg.setBoolean("Network", "UDP", udpEnabledBox.isSelected());
              cfg.setBoolean("Network", "SNMP", snmpEnabledBox.isSelected());
              cfg.setBoolean("Network", "HTTP", httpEnabledBox.isSelected());
              cfg.setBoolean("Network", "WAP", wapEnabledBox.isSelected());

              // UPS section
              cfg.removeSection("UPS_0");

              // Sections are named by appending the row index to "UPS_0": row 0 becomes UPS_00 and
              // row 12 becomes UPS_012, the names loadUps probes until the first gap. The loop
              // leaves selectedUps on the last row.
              Iterator<?> i = upsModel.rows.iterator();
              for (int j = 0; i.hasNext(); j++) {
                String section = "UPS_0" + j;
                selectedUps = (InstalledUps) i.next();
                // Each ini key is paired with a differently named InstalledUps field. loadUps
                // reverses exactly this pairing, so a change here must be mirrored there and in
                // the OK handler.
                cfg.setString(section, "Name", selectedUps.upsName);
                cfg.setString(section, "Type", selectedUps.model);
                cfg.setInt(section, "Connection", selectedUps.nominalVoltage);
                cfg.setString(section, "Port", selectedUps.firmwareVersion);
                cfg.setInt(section, "Address", selectedUps.nominalFrequency);
                cfg.setString(section, "IPAddress", selectedUps.serialNumber);
                // outputPower is an int written as a string; loadUps parses it back with parseInt,
                // so it must stay numeric.
                cfg.setString(section, "Device",
                    selectedUps.outputPower + "");
                cfg.setBoolean(section, "Message", selectedUps.enabled);
                cfg.setInt(section, "MessageDelay", selectedUps.batteryLevel);
                cfg.setInt(section, "MessageRate", selectedUps.loadPercent);
                cfg.setBoolean(section, "Broadcast", selectedUps.onBattery);
                cfg.setBoolean(section, "EmailMessage", selectedUps.alarmActive);
                cfg.setBoolean(section, "SystemShutdown",
                    selectedUps.bypassActive);
                cfg.setBoolean(section, "SystemShutdownDelayAllow",
                    selectedUps.overloaded);
                cfg.setInt(section, "SystemShutdownDelay",
                    selectedUps.inputVoltage);
                cfg.setInt(section, "SystemShutdownLead",
                    selectedUps.outputVoltage);
                cfg.setBoolean(section, "UPSShutdown",
                    selectedUps.selfTestRunning);
                cfg.setInt(section, "UPSShutdownDelay",
                    selectedUps.temperature);
                cfg.setBoolean(section, "UPSReboot", selectedUps.charging);
                cfg.setInt(section, "UPSRebootDelay",
                    selectedUps.runtimeMinutes);
                cfg.setInt(section, "Snmpport", selectedUps.inputFrequency);
                cfg.setInt(section, "Snmptrapport", selectedUps.status);
                cfg.setBoolean(section, "Window", selectedUps.connected);
              }

              // ACL
              saveAcl(jcfg);
              // Jobs go to jobs.ini. saveSchedules is given the upsmon.ini config, so the schedule
              // sections end up there.
              saveJobs(jobf);
              saveSchedules(cfg);

              // If anything above throws, none of the files is written and the window stays
              // open.
              cfg.save2("upsmon.ini", " Multi-platform section");
              jcfg.save2("jupsmon.ini", " Java section");
              jobf.save2("jobs.ini", " Job section");

              // Serialization errors are caught separately, so a failed groups.ser write still
              // shows the restart notice and disposes the window after the ini files were saved.
              try {
                ObjectOutput out = new ObjectOutputStream(
                    new FileOutputStream("groups.ser"));
                out.writeObject(groups);
                out.flush();
                out.close();
              } catch (Exception exception) {
                exception.printStackTrace();
              }

              // Only the files change; the values are not applied to anything running, hence the
              // notice before the window closes.
              JOptionPane.showMessageDialog(frame, resources
                  .getString("betterrestart"), "Upsetup", JOptionPane.WARNING_MESSAGE);
              dispose();
            } catch (Exception exception) {
              exception.printStackTrace();
            }
          }
        }
      });
      fileMenu.add(saveItem);

      exitItem.setText(resources.getString("Exit"));
      // Uses the same confirm-then-dispose rule as the window-close handler and the Cancel button.
      exitItem.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          if (JOptionPane.showConfirmDialog(frame, resources
              .getString("wantexit"), "Upsetup",
              JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
            dispose();
        }
      });
      fileMenu.add(exitItem);

      menuBar.add(fileMenu);

      helpMenu.setText(resources.getString("Help"));
      contentsItem.setText(resources.getString("Contents"));

      contentsItem.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          // Runs a command line through Runtime.exec; a failure to launch is only printed.
          Runtime rt = Runtime.getRuntime();
          try {
            rt.exec("start iexplore");
          } catch (Exception exception) {
            exception.printStackTrace();
          }
        }
      });

      helpMenu.add(contentsItem);

      aboutItem.setText(resources.getString("About"));
      aboutItem.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          (new AboutWindow(vendor, frame, "1.0", 1)).setVisible(true);
        }
      });

      helpMenu.add(aboutItem);

      menuBar.add(helpMenu);

      // Null layout: every component is placed with explicit setBounds, so moving or resizing one
      // means adjusting its neighbours and the 500x540 window size set at the end.
      getContentPane().setLayout(null);

      // The frame never closes on its own. The listener below disposes it only after a YES
      // confirmation.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      this.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(@SuppressWarnings("unused") WindowEvent ev) {
          if (JOptionPane.showConfirmDialog(frame, resources
              .getString("wantexit"), "Upsetup",
              JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
            dispose();
        }
      });

      // buildLookAndFeelMenu is not declared in this class; it adds to the same menu bar before
      // setJMenuBar installs it at the end of construction.
      buildLookAndFeelMenu(menuBar);

      mainPanel.setLayout(null);

      // Main panel
      systemNameLabel.setText(resources.getString("Systemname"));
      mainPanel.add(systemNameLabel);
      systemNameLabel.setBounds(10, 10, 150, 20);
      systemLocationLabel.setText(resources.getString("Systemlocation"));
      mainPanel.add(systemLocationLabel);
      systemLocationLabel.setBounds(10, 30, 150, 20);
      systemContactLabel.setText(resources.getString("systemcontact"));
      mainPanel.add(systemContactLabel);
      systemContactLabel.setBounds(10, 50, 150, 20);
      languageLabel.setText(resources.getString("Language"));
      mainPanel.add(languageLabel);
      languageLabel.setBounds(10, 80, 160, 20);
      eventLogBox.setText(resources.getString("eventlog"));
      mainPanel.add(eventLogBox);
      eventLogBox.setBounds(10, 110, 160, 20);
      dataLogBox.setText(resources.getString("datalog"));
      mainPanel.add(dataLogBox);
      dataLogBox.setBounds(10, 140, 160, 20);

      mainPanel.add(systemNameField);
      systemNameField.setBounds(180, 10, 170, 20);
      mainPanel.add(systemLocationField);
      systemLocationField.setBounds(180, 30, 170, 20);
      mainPanel.add(systemContactField);
      systemContactField.setBounds(180, 50, 170, 20);

      // Rebuilds the filtered list that loadSystemSettings used to fill the combo. Locales with a
      // country code are compacted to the front in their original order, so combo index n maps to
      // compacted entry n, provided both calls list the locales in the same order. Example: [en,
      // en_US, it, it_IT] compacts to [en_US, it_IT, ...], and picking item 1 sets it_IT. The
      // state change is not checked, so the listener runs for both deselection and selection
      // events, including those caused by addItem and setSelectedItem in loadSystemSettings.
      languageCombo.addItemListener(new ItemListener() {

        public void itemStateChanged(ItemEvent e) {
          JComboBox cb = (JComboBox) e.getSource();
          int linsel = cb.getSelectedIndex();
          Locale allLocales[] = Locale.getAvailableLocales();
          int insert = 0; // indice dei Locale con Country
          for (int i = 0; i < allLocales.length; i++)
            if (!(allLocales[i].getCountry().equals(""))) {
              allLocales[insert] = allLocales[i];
              insert++;
            }

          // Only the JVM default changes; labels that are already built keep their text.
          Locale.setDefault(allLocales[linsel]);

          allLocales = Locale.getAvailableLocales();
          insert = 0;
        }

      });

      mainPanel.add(languageCombo);
      languageCombo.setBounds(180, 80, 170, 20);
      logRateLabel.setText(resources.getString("lograte"));
      mainPanel.add(logRateLabel);
      logRateLabel.setBounds(180, 130, 110, 20);
      mainPanel.add(logRateField);
      logRateField.setBounds(300, 130, 60, 20);
      logRateSecLabel.setText(resources.getString("sec"));
      mainPanel.add(logRateSecLabel);
      logRateSecLabel.setBounds(370, 130, 70, 20);
      minSizeLabel.setText(resources.getString("minsize"));
      mainPanel.add(minSizeLabel);
      minSizeLabel.setBounds(180, 150, 110, 20);
      mainPanel.add(minSizeField);
      minSizeField.setBounds(300, 150, 60, 20);
      minSizeHourLabel.setText(resources.getString("hour"));
      mainPanel.add(minSizeHourLabel);
      minSizeHourLabel.setBounds(370, 150, 60, 20);
      maxSizeLabel.setText(resources.getString("maxsize"));
      mainPanel.add(maxSizeLabel);
      maxSizeLabel.setBounds(180, 170, 110, 20);
      mainPanel.add(maxSizeField);
      maxSizeField.setBounds(300, 170, 60, 20);
      maxSizeHourLabel.setText(resources.getString("hour"));
      mainPanel.add(maxSizeHourLabel);
      maxSizeHourLabel.setBounds(370, 170, 50, 20);

      networkPanel.setLayout(null);
      networkPanel.setBorder(new TitledBorder(resources.getString("Network")));
      checkRateLabel.setText(resources.getString("checkrate"));
      networkPanel.add(checkRateLabel);
      checkRateLabel.setBounds(10, 20, 90, 20);
      networkPanel.add(checkRateField);
      checkRateField.setBounds(110, 20, 50, 20);
      checkRateSecLabel.setText(resources.getString("sec"));
      networkPanel.add(checkRateSecLabel);
      checkRateSecLabel.setBounds(170, 20, 50, 20);
      serverEnabledBox.setText(resources.getString("serverenabled"));
      udpEnabledBox.setText(resources.getString("tcpipenabled"));
      networkPanel.add(udpEnabledBox);
      udpEnabledBox.setBounds(10, 50, 180, 20);
      snmpEnabledBox.setText(resources.getString("snmpenabled"));
      snmpEnabledBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Index 2 is the SNMP tab, which is added further down. By the time a user can click,
          // all tabs exist.
          tabs.setEnabledAt(2, snmpEnabledBox.isSelected());
        }
      });

      networkPanel.add(snmpEnabledBox);
      snmpEnabledBox.setBounds(10, 70, 180, 20);
      httpEnabledBox.setText(resources.getString("httpenabled"));
      networkPanel.add(httpEnabledBox);
      httpEnabledBox.setBounds(10, 90, 180, 20);
      wapEnabledBox.setText(resources.getString("wapenabled"));
      networkPanel.add(wapEnabledBox);
      wapEnabledBox.setBounds(10, 110, 180, 20);

      mainPanel.add(networkPanel);
      networkPanel.setBounds(10, 230, 460, 140);

      tabs.addTab(resources.getString("Main"), mainPanel);

      // ups panel
      upsPanel.setLayout(null);
      upsPanel.add(devicesScroll);
      devicesScroll.setBounds(10, 10, 450, 220);

      devicesScroll.getViewport().add(upsTable, null);

      devicesScroll
          .setBorder(new TitledBorder(resources.getString("Devices")));
      // Replaces the instance created by the field initializer, so the SnmpConfTM made at the top
      // of the constructor refers to the discarded model. snmpTable below gets a model built from
      // this new one.
      upsTable.setModel(upsModel = new UpsTableModel());
      upsTable.getTableHeader().setReorderingAllowed(true);
      upsTable.getTableHeader().setResizingAllowed(true);
      upsTable.setSelectionMode(
          ListSelectionModel.SINGLE_SELECTION);
      addUpsButton.setText(resources.getString("Add"));
      // checkSelection(false) never blocks; it only refreshes selectedUps from the selected row.
      // That device, or a blank InstalledUps when selectedUps is null, serves as the template, and
      // UPSConf gets a copy with edit false.
      addUpsButton.addActionListener(new ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          boolean edit = false;
          if (!checkSelection(edit)) {
            UPSConf conf;

            if (selectedUps == null)
              selectedUps = new InstalledUps();

            editingUps = new InstalledUps(selectedUps);
            conf = new UPSConf(frame, resources.getString("upsconf"),
                editingUps, true, edit);
            Framer.centerWindow(conf, 680, 530);

            conf.setVisible(true);
          }
        }
      });
      upsPanel.add(addUpsButton);
      addUpsButton.setBounds(13, 270, 130, 50);

      deleteUpsButton.setText(resources.getString("Delete"));
      deleteUpsButton.addActionListener(new ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          // checkSelection(true) returns true, after showing an error, when no device is selected.
          // The row is removed only after OK.
          if (checkSelection(true))
            return;

          if (JOptionPane.showConfirmDialog(frame, resources
              .getString("areyousure"), "UPSetup",
              JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;

          UpsTableModel m = upsModel;
          int index = upsTable.getSelectedRow();

          // The row Vector is edited directly, so the tables only show the change after
          // refreshTables installs rebuilt models.
          m.rows.removeElementAt(index);

          refreshTables();
          repaint();
        }
      });

      // selezione della tabella UPS
      ListSelectionModel rowSM = upsTable.getSelectionModel();
      // Intermediate events while the user drags are skipped. On a settled, non-empty selection,
      // editingUps becomes the row object itself, not a copy.
      rowSM.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          if (e.getValueIsAdjusting())
            return;
          ListSelectionModel lsm = (ListSelectionModel) e.getSource();
          if (!lsm.isSelectionEmpty()) {
            // Find out which indexes are selected.
            editingUps = upsModel.getRow(upsTable.getSelectedRow());
          }
        }
      });

      upsPanel.add(deleteUpsButton);
      deleteUpsButton.setBounds(323, 270, 130, 50);

      editUpsButton.setText(resources.getString("Edit"));
      // Same flow as Add, but checkSelection(true) stops with a message when no row is selected.
      // Past that check selectedUps is not null, so the copy passed with edit true starts from the
      // chosen row.
      editUpsButton.addActionListener(new ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          boolean edit = true;
          if (!checkSelection(edit)) {
            UPSConf conf;

            if (selectedUps == null)
              selectedUps = new InstalledUps();

            editingUps = new InstalledUps(selectedUps);
            conf = new UPSConf(frame, resources.getString("upsconf"),
                editingUps, true, edit);
            Framer.centerWindow(conf, 680, 530);

            conf.setVisible(true);
          }
        }
      });

      upsPanel.add(editUpsButton);
      editUpsButton.setBounds(168, 270, 130, 50);

      JButton bgru = new JButton(resources.getString("funzpar"));
      bgru.setBounds(150, 340, 170, 35);
      upsPanel.add(bgru);

      // ConfiGruppi receives the live upsModel, the groups Vector and the current options object,
      // which the save handlers later write.
      bgru.addActionListener(new ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
          ConfiGruppi conf;
          conf = new ConfiGruppi(frame, true, upsModel, groups, options);
          conf.setTitle(resources.getString("configruppi"));
          Framer.centerWindow(conf, 370, 390);
          conf.setVisible(true);
        }
      });

      snmpPanel.setLayout(null);

      snmpPanel.add(snmpScroll);
      snmpPanel.add(snmpWarningLabel);

      snmpWarningLabel.setText(resources.getString("warningsnmp"));
      snmpWarningLabel.setHorizontalAlignment(SwingConstants.CENTER);
      snmpWarningLabel.setBounds(10, 240, 450, 30);

      JButton aclb = new JButton();
      aclb.setText(resources.getString("Acl"));
      aclb.setBounds(120, 280, 200, 50);
      // AclDialog receives aclServers itself, so additions and removals made there are what
      // saveAcl stores.
      aclb.addActionListener(new ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
          AclDialog dialog;
          Framer.centerWindow(dialog = new AclDialog(frame, resources
              .getString("Managers"), true, aclServers), 480, 400);
          dialog.setVisible(true);
        }
      });
      snmpPanel.add(aclb);

      snmpScroll.setBounds(10, 10, 450, 220);
      snmpScroll.getViewport().add(snmpTable, null);
      snmpScroll.setBorder(new TitledBorder(resources.getString("Devices")));
      snmpTable.setModel(new SnmpConfTM(upsModel));
      snmpTable.getTableHeader().setReorderingAllowed(true);
      snmpTable.getTableHeader().setResizingAllowed(true);
      snmpTable.setSelectionMode(
          ListSelectionModel.SINGLE_SELECTION);

      schedulerPanel.setLayout(null);

      schedulerPanel.add(scheduleScroll);
      scheduleScroll.setBounds(10, 10, 450, 220);
      scheduleScroll.getViewport().add(scheduleTable, null);
      scheduleScroll
          .setBorder(new TitledBorder(resources.getString("listsched")));
      scheduleTable
          .setModel(new SchedulerTableModel());
      scheduleTable.setSelectionMode(
          ListSelectionModel.SINGLE_SELECTION);

      JButton button = new JButton(resources.getString("Add"));
      button.setBounds(10, 280, 100, 50);
      // Both schedule dialogs get the scheduler model's own Vector, the selected row (-1 when
      // nothing is selected), upsModel and this window twice. The editing flag tells Add from
      // Configure.
      button.addActionListener(new ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          boolean editing = false;

          ScheduleDialog sd = new ScheduleDialog(frame, resources
              .getString("parschedule"), true,
              ((SchedulerTableModel) scheduleTable.getModel()).schedules,
              frame, editing, scheduleTable.getSelectedRow(), upsModel);
          Framer.centerWindow(sd, 480, 400);
          sd.setVisible(true);
        }
      });

      schedulerPanel.add(button);

      button = new JButton(resources.getString("Configure"));
      button.setBounds(120, 280, 100, 50);
      button.addActionListener(new ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          boolean editing = true;

          ScheduleDialog sd = new ScheduleDialog(frame, resources
              .getString("parschedule"), true,
              ((SchedulerTableModel) scheduleTable.getModel()).schedules,
              frame, editing, scheduleTable.getSelectedRow(), upsModel);
          Framer.centerWindow(sd, 480, 400);
          sd.setVisible(true);
        }
      });

      schedulerPanel.add(button);

      button = new JButton(resources.getString("Delete"));
      button.setBounds(230, 280, 100, 50);
      button.addActionListener(new ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          // -1 means no row is selected, which removeElementAt cannot accept.
          if (scheduleTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(null, resources
                .getString("selectaction"), "UPSetup",
                JOptionPane.ERROR_MESSAGE);
            return;
          }

          Vector<String> v = ((SchedulerTableModel) scheduleTable.getModel()).schedules;

          v.removeElementAt(scheduleTable.getSelectedRow());
          // Wraps the same Vector in a new model so the table redraws. saveSchedules later reads
          // this Vector through whatever model the table holds.
          scheduleTable
              .setModel(new SchedulerTableModel(v));
        }
      });

      schedulerPanel.add(button);

      tabs.addTab(resources.getString("upsconnect"), upsPanel);
      tabs.addTab(resources.getString("snmpconnect"), snmpPanel);

      // batch is assigned only here, so loadJobs and saveJobs depend on this line having run
      // first.
      tabs.addTab(resources.getString("Actions"), batch = new Batch(
          emailMessage));
      tabs.addTab(resources.getString("email"), emailMessage);
      
      tabs.addTab(resources.getString("Scheduler"), schedulerPanel);

      getContentPane().add(tabs);
      tabs.setBounds(0, 0, 490, 420);

      okButton.setText(resources.getString("OK"));

      // Same body as the File/Save handler above; keep the two in step.
      okButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          if (JOptionPane.showConfirmDialog(frame, resources
              .getString("wantsave"), "Upsetup",
              JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            try {
              ConfigFile cfg = new ConfigFile("upsmon.ini");
              ConfigFile jcfg = new ConfigFile("jupsmon.ini");
              ConfigFile jobf = new ConfigFile("jobs.ini");
              saveCommonSettings(jcfg);

              // System section
              cfg.setString("System", "Name", systemNameField.getText());
              cfg.setString("System", "Location", systemLocationField.getText());
              cfg
                  .setString("System", "Contact", systemContactField.getText());
              cfg.setBoolean("System", "EventLog", eventLogBox.isSelected());
              cfg.setBoolean("System", "DataLog", dataLogBox.isSelected());

              try {
                cfg.setInt("System", "DataLogRate", Integer
                    .parseInt(logRateField.getText()));
              } catch (Exception exception) {
                cfg.setInt("System", "DataLogRate", 0);
              }

              try {
                cfg.setInt("System", "DataLogMin", Integer
                    .parseInt(minSizeField.getText()));
              } catch (Exception exception) {
                cfg.setInt("System", "DataLogMin", 0);
              }

              try {
                cfg.setInt("System", "DataLogMax", Integer
                    .parseInt(maxSizeField.getText()));
              } catch (Exception exception) {
                cfg.setInt("System", "DataLogMax", 0);
              }

              cfg.setBoolean("System", "SaveFiles", false);
              cfg.setString("System", "KeyCode", keyCode);
              cfg.setString("System", "SerialNumber", serialNumber);
              cfg.setString("System", "LicenceNumber", licenceNumber);
              cfg.setBoolean("System", "EnabledGroups", options.enabledGroups);
              cfg.setBoolean("System", "DeviceActions", options.deviceActions);
              cfg
                  .setBoolean("System", "LostCommRaiseAlarm",
                      options.lostCommAlarm);
              // Network section
              try {
                cfg.setInt("Network", "CheckRate", Integer
                    .parseInt(checkRateField.getText()));
              } catch (Exception exception) {
                cfg.setInt("Network", "CheckRate", 0);
              }

              cfg.setBoolean("Network", "Server", serverEnabledBox.isSelected());
              cfg.setBoolean("Network", "UDP", udpEnabledBox.isSelected());
              cfg.setBoolean("Network", "SNMP", snmpEnabledBox.isSelected());
              cfg.setBoolean("Network", "HTTP", httpEnabledBox.isSelected());
              cfg.setBoolean("Network", "WAP", wapEnabledBox.isSelected());

              // UPS section
              cfg.removeSection("UPS_0");

              Iterator<?> i = upsModel.rows.iterator();
              for (int j = 0; i.hasNext(); j++) {
                String section = "UPS_0" + j;
                selectedUps = (InstalledUps) i.next();
                cfg.setString(section, "Name", selectedUps.upsName);
                cfg.setString(section, "Type", selectedUps.model);
                cfg.setInt(section, "Connection", selectedUps.nominalVoltage);
                cfg.setString(section, "Port", selectedUps.firmwareVersion);
                cfg.setInt(section, "Address", selectedUps.nominalFrequency);
                cfg.setString(section, "IPAddress", selectedUps.serialNumber);
                cfg.setString(section, "Device",
                    selectedUps.outputPower + "");
                cfg.setBoolean(section, "Message", selectedUps.enabled);
                cfg.setInt(section, "MessageDelay", selectedUps.batteryLevel);
                cfg.setInt(section, "MessageRate", selectedUps.loadPercent);
                cfg.setBoolean(section, "Broadcast", selectedUps.onBattery);
                cfg.setBoolean(section, "EmailMessage", selectedUps.alarmActive);
                cfg.setBoolean(section, "SystemShutdown",
                    selectedUps.bypassActive);
                cfg.setBoolean(section, "SystemShutdownDelayAllow",
                    selectedUps.overloaded);
                cfg.setInt(section, "SystemShutdownDelay",
                    selectedUps.inputVoltage);
                cfg.setInt(section, "SystemShutdownLead",
                    selectedUps.outputVoltage);
                cfg.setBoolean(section, "UPSShutdown",
                    selectedUps.selfTestRunning);
                cfg.setInt(section, "UPSShutdownDelay",
                    selectedUps.temperature);
                cfg.setBoolean(section, "UPSReboot", selectedUps.charging);
                cfg.setInt(section, "UPSRebootDelay",
                    selectedUps.runtimeMinutes);
                cfg.setInt(section, "Snmpport", selectedUps.inputFrequency);
                cfg.setInt(section, "Snmptrapport", selectedUps.status);
                cfg.setBoolean(section, "Window", selectedUps.connected);
              }

              // ACL
              saveAcl(jcfg);
              saveJobs(jobf);
              saveSchedules(cfg);
              
              cfg.save2("upsmon.ini", " Multi-platform section");
              jcfg.save2("jupsmon.ini", " Java section");
              jobf.save2("jobs.ini", " Job section");

              try {
                ObjectOutput out = new ObjectOutputStream(
                    new FileOutputStream("groups.ser"));
                out.writeObject(groups);
                out.flush();
                out.close();
              } catch (Exception exception) {
                exception.printStackTrace();
              }
              
              JOptionPane.showMessageDialog(frame, resources
                  .getString("betterrestart"), "Upsetup",
                  JOptionPane.WARNING_MESSAGE);
              dispose();
            } catch (Exception exception) {
              exception.printStackTrace();
            }
          }
        }
      });

      getContentPane().add(okButton);
      okButton.setBounds(280, 430, 90, 40);
      cancelButton.setText(resources.getString("Cancel"));
      // Nothing is written: all edits live in memory and are dropped with the window.
      cancelButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
          if (JOptionPane.showConfirmDialog(frame, resources
              .getString("wantexit"), "Upsetup",
              JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
            dispose();
        }
      });

      getContentPane().add(cancelButton);
      cancelButton.setBounds(380, 430, 100, 40);

      setJMenuBar(menuBar);

      // Loading runs only after every widget and tab exists. The loaders fill fields and toggle
      // tab 2, loadJobs needs batch, and loadSchedules needs the scheduler model set above.
      loadSystemSettings(cfg);

      // If loadUps throws on a malformed number, the ACL, jobs, groups and schedules are never
      // loaded; the outer catch only prints the error.
      loadUps(cfg);
      loadAcl(jcfg);
      loadJobs(jobf);
      loadGroups();
      loadSchedules(cfg);
    } catch (Exception exception) {
      exception.printStackTrace();
    }

    // Reached even after a failed load, so a partly filled window still gets centered.
    Framer.centerWindow(this, 500, 540);

    // Hides and drops the splash window if one is attached; SplashRunnable is what shows that same
    // window.
    if (splashWindow != null) {
      splashWindow.setVisible(false);
      splashWindow = null;
    }
  }

  /**
   * Replaces the scheduler list with a new model around the given Vector. That Vector then becomes
   * the one saveSchedules writes and the next schedule dialog receives.
   */
  public final void setSchedules(Vector<String> schedules) {
    scheduleTable.setModel(new SchedulerTableModel(schedules));
  }

  /**
   * Returns true to mean abort, and only when modifying and the selected row yields no device,
   * after an error dialog. selectedUps is refreshed from the table on every call, even when not
   * modifying, and the Add, Edit and Delete handlers rely on that side effect.
   */
  private boolean checkSelection(boolean modifying) {
    selectedUps = upsModel.getRow(upsTable.getSelectedRow());

    if (!modifying)
      return false;

    if (selectedUps == null) {
      JOptionPane.showMessageDialog(this, resources
          .getString("selectaups"), "UPSetup", JOptionPane.ERROR_MESSAGE);
      return true;
    }

    return false;
  }

  /**
   * Writes exactly ten sections, Job_00 to Job_09, one per entry of batch.commands, so that array
   * must hold at least ten commands. For example, command 3 goes to Job_03. Dest and Msg are
   * stored even when Email is false.
   */
  private void saveJobs(ConfigFile jobf) { 
    jobf.removeSection("Job_0");

    for (int i = 0; i < 10; i++) {
      String section = "Job_0" + i;
      Batch.Command command = batch.commands[i];

      jobf.setBoolean(section, "Execute", command.execute);
      jobf.setString(section, "File", command.command);

      jobf.setBoolean(section, "Email", command.email);
      jobf.setString(section, "Dest", command.address);
      jobf.setString(section, "Msg", command.text);
    }
  }

  /**
   * Callers pass the upsmon.ini config. Entries are written to Schedule_00, Schedule_01 and so on,
   * in list order, with each element cast to String.
   */
  private void saveSchedules(ConfigFile jobf) { // SCHEDULER

    // Reads the Vector from the table's current model, so the result reflects setSchedules calls
    // and deletions.
    Vector<?> v = ((SchedulerTableModel) scheduleTable.getModel()).schedules;
    Iterator<?> i = v.iterator();

    jobf.removeSection("Schedule_0");

    for (int j = 0; i.hasNext(); j++) {
      String section = "Schedule_0" + j;

      jobf.setString(section, "Data", (String) i.next());
    }
  }

  /**
   * Appends a slash after each server: [a, b] gives "a/b/" and an empty list gives "". loadAcl
   * splits on '/', and StringTokenizer skips empty tokens, so the trailing slash round-trips; a
   * name containing '/' would come back as two entries.
   */
  private void saveAcl(ConfigFile cfg) {
    Iterator<?> i = aclServers.iterator();
    String str = "";
    while (i.hasNext()) {
      str = str + (String) i.next() + "/";
    }
    cfg.setString("Java Acl", "serverlist", str);
  }

  /**
   * Fills the main and network widgets from upsmon.ini, treating a flag as true only for the exact
   * string "1". It must run after the tabs are built because it toggles tab 2. It also appends
   * locales to the language combo, so a second call would list them twice.
   */
  @Override
  public final void loadSystemSettings(ConfigFile cfg) {

    // System section
    systemNameField.setText(cfg.getString("System", "Name"));
    systemLocationField.setText(cfg.getString("System", "Location"));
    systemContactField.setText(cfg.getString("System", "Contact"));
    System.out.println("Checking available locales...");

    // Read before the combo is filled: the first addItem selects the first entry and fires the
    // language listener, which can change the default locale.
    Locale locale = Locale.getDefault();
    Locale allLocales[] = Locale.getAvailableLocales();

    // Uses the same filter as the combo listener: only locales that have a country, each shown in
    // its own language.
    for (int i = 0; i < allLocales.length; i++)
      if (!(allLocales[i].getCountry().equals("")))
        languageCombo.addItem(allLocales[i]
            .getDisplayName(allLocales[i]));

    // Selects by display name and fires the listener again. If no entry matches, the selection
    // stays on the first item, whose locale the listener has already made the default.
    languageCombo.setSelectedItem(new String(locale.getDisplayName(locale)));

    eventLogBox.setSelected(cfg.getString("System", "EventLog").equals("1"));
    dataLogBox.setSelected(cfg.getString("System", "DataLog").equals("1"));
    logRateField.setText(cfg.getString("System", "DataLogRate"));
    minSizeField.setText(cfg.getString("System", "DataLogMin"));
    maxSizeField.setText(cfg.getString("System", "DataLogMax"));
    // Replaces the static options object rather than updating the existing one.
    setGroupOptions(cfg.getString("System", "EnabledGroups").equals("1"), cfg
        .getString("System", "DeviceActions").equals("1"), cfg.getString(
        "System", "LostCommRaiseAlarm").equals("1"));
    // The value is read and discarded; the save handlers always write SaveFiles as false.
    cfg.getString("System", "SaveFiles");

    System.out.println("Checking valid PRTK code");

    // keyCode is stored whether or not it validates. Only the log line differs, and the save
    // handlers write the value back unchanged.
    if (UPSConf.isValidCode(keyCode = cfg.getString("System", "KeyCode")))
      System.out.println("Valid keycode found.");
    else
      System.out.println("Missing or invalid keycode, need to be manually inserted.");

    serialNumber = cfg.getString("System", "SerialNumber");
    licenceNumber = cfg.getString("System", "LicenceNumber");
    System.out.println("Validating license data...");

    // The result is only logged; nothing in this class behaves differently on it.
    if (FullCode.checkCode(serialNumber, licenceNumber))
      System.out.println("Valid license, extra options enabled.");
    else
      System.out.println("Missing or invalid license, extra options disabled.");

    // Network Section
    checkRateField.setText(cfg.getString("Network", "CheckRate"));
    serverEnabledBox.setSelected(true);
    udpEnabledBox.setSelected(cfg.getString("Network", "UDP").equals("1"));
    // An empty UDP value selects the box, so a blank entry counts as enabled, while any value
    // other than "1" or "" clears it.
    if(cfg.getString("Network", "UDP").equals(""))
      udpEnabledBox.setSelected(true); 
       
    snmpEnabledBox.setSelected(cfg.getString("Network", "SNMP").equals("1"));
    httpEnabledBox.setSelected(cfg.getString("Network", "HTTP").equals("1"));
    wapEnabledBox.setSelected(cfg.getString("Network", "WAP").equals("1"));
    // Disables the SNMP tab when SNMP is off, in the same way as the checkbox listener.
    tabs.setEnabledAt(2, snmpEnabledBox.isSelected());
  }

  /**
   * Any failure, such as groups.ser not existing yet or holding an incompatible stream, keeps the
   * empty Vector from the field initializer. The cast is unchecked, so element types are not
   * verified here.
   */
  private void loadGroups() { // carica i gruppi dal file con serializzazione
    try {
      ObjectInput in = new ObjectInputStream(new FileInputStream("groups.ser"));
      groups = (Vector<Object>) in.readObject();
      in.close();
    } catch (Exception exception) {
      return;
    }
  }

  /**
   * i and j advance together. The condition probes "Job_0"+i and then increments i, so the body
   * reads section j, the index just probed, and the loop stops at the first missing section.
   * Example: with Job_00 and Job_01 present, the body runs for j 0 and 1 and stops when Job_02 is
   * absent. The number of sections must not exceed batch.commands.length.
   */
  private void loadJobs(ConfigFile jobf) { // carica info per tasks
    Batch.Command[] commands = batch.commands;
    for (int i = 0, j = 0; jobf.hasSection("Job_0" + (i++)); j++) {
      commands[j].command = jobf.getString("Job_0" + (j), "File");
      commands[j].execute = jobf.getString("Job_0" + (j), "Execute").equals(
          "1");

      commands[j].email = jobf.getString("Job_0" + (j), "Email").equals("1");
      commands[j].address = jobf.getString("Job_0" + (j), "Dest");
      commands[j].text = jobf.getString("Job_0" + (j), "Msg");
    }
    // The email panel was created with a null batch; it only gets the real one, and refreshes its
    // recipients, after the commands are filled.
    batch.selectFirst();
    emailMessage.batch = batch;
    emailMessage.refreshRecipients();
  }

  /**
   * Uses the same paired counters as loadJobs. It appends Schedule_00, Schedule_01 and so on, up
   * to the first gap, into the table model's own Vector without clearing it first.
   */
  private void loadSchedules(ConfigFile cfg) { // carica info per task pianificati

    Vector<String> v = ((SchedulerTableModel) scheduleTable.getModel()).schedules;

    for (int i = 0, j = 0; cfg.hasSection("Schedule_0" + (i++)); j++)
      v.addElement(cfg.getString("Schedule_0" + (j), "Data"));
  }

  // Carica le informazioni sui dispositivi
  private void loadUps(ConfigFile cfg) {
    // One scratch InstalledUps is filled per section and a copy of it is added, so the rows never
    // hold the scratch object itself. Afterwards selectedUps is still that scratch object, until
    // loadAcl replaces it.
    selectedUps = new InstalledUps();
    System.out.println("Loading UPS data...");

    // Stops at the first missing UPS_0+i section. A numeric key that is missing or not an integer
    // makes parseInt throw NumberFormatException, which abandons this load and the later ones in
    // the constructor.
    for (int i = 0; cfg.hasSection("UPS_0" + i); i++) {
      String section = "UPS_0" + i;

      selectedUps.upsName = cfg.getString(section, "Name");
      selectedUps.model = cfg.getString(section, "Type");
      selectedUps.nominalVoltage = Integer.parseInt(cfg.getString(section,
          "Connection"));
      selectedUps.firmwareVersion = cfg.getString(section, "Port");
      selectedUps.nominalFrequency = Integer.parseInt(cfg.getString(section,
          "Address"));
      selectedUps.serialNumber = cfg.getString(section, "IPAddress");
      selectedUps.outputPower = Integer.parseInt(cfg.getString(section,
              "Device"));
      selectedUps.enabled = cfg.getString(section, "Message").equals("1");
      selectedUps.batteryLevel = Integer.parseInt(cfg.getString(section,
          "MessageDelay"));
      selectedUps.loadPercent = Integer.parseInt(cfg.getString(section,
          "MessageRate"));

      selectedUps.onBattery = cfg.getString(section, "Broadcast").equals("1");
      selectedUps.alarmActive = cfg.getString(section, "EmailMessage").equals(
          "1");
      selectedUps.bypassActive = cfg.getString(section, "SystemShutdown")
          .equals("1");
      selectedUps.overloaded = cfg.getString(section,
          "SystemShutdownDelayAllow").equals("1");

      selectedUps.inputVoltage = Integer.parseInt(cfg.getString(section,
          "SystemShutdownDelay"));
      selectedUps.outputVoltage = Integer.parseInt(cfg.getString(section,
          "SystemShutdownLead"));
      selectedUps.selfTestRunning = cfg.getString(section, "UPSShutdown")
          .equals("1");
      selectedUps.temperature = Integer.parseInt(cfg.getString(section,
          "UPSShutdownDelay"));
      selectedUps.charging = cfg.getString(section, "UPSReboot").equals("1");
      selectedUps.runtimeMinutes = Integer.parseInt(cfg.getString(section,
          "UPSRebootDelay"));
      selectedUps.inputFrequency = Integer.parseInt(cfg.getString(section,
          "Snmpport"));
      selectedUps.status = Integer.parseInt(cfg.getString(section,
          "Snmptrapport"));
      selectedUps.connected = cfg.getString(section, "Window").equals("1");

      // addUps appends the copy, selects it and rebuilds both table models, once per device.
      addUps(new InstalledUps(selectedUps));
    }
  }

  // Carica gli host della acl
  private void loadAcl(ConfigFile cfg) {
    // Appends to aclServers without clearing it, so a second call would duplicate entries.
    // Example: "a/b/" yields a and b.
    selectedUps = new InstalledUps();
    String str = cfg.getString("Java Acl", "serverlist");
    StringTokenizer st = new StringTokenizer(str, "/");
    while (st.hasMoreTokens()) {
      aclServers.addElement(st.nextToken());
    }
  }

  /**
   * Replaces the row that selectedUps refers to, found with Vector.indexOf, which compares with
   * equals. selectedUps must still be that row, as checkSelection leaves it; if it is not found,
   * indexOf gives -1 and setElementAt throws ArrayIndexOutOfBoundsException. Unlike addUps, it
   * does not rebuild the table models; only a repaint follows.
   */
  public final void updateUps(InstalledUps ups) {
    UpsTableModel m = upsModel;
    int index;

    index = m.rows.indexOf(selectedUps);
    m.rows.setElementAt(ups, index);

    selectedUps = ups;

    upsTable.setRowSelectionInterval(index, index);

    repaint();
  }

  /**
   * Both new models are built from the current upsModel before the field is swapped. Installing
   * them with setModel makes each JTable redraw from the rebuilt data.
   */
  final void refreshTables() {
    UpsTableModel newUpsModel = new UpsTableModel(upsModel);
    SnmpConfTM newSnmpModel = new SnmpConfTM(upsModel);

    upsTable.setModel(newUpsModel);
    snmpTable.setModel(newSnmpModel);

    upsModel = newUpsModel;
  }

  /**
   * indexOf returns the first element equal to ups, so if an equal device is already present, that
   * earlier row is the one selected. The selection is made before refreshTables installs the
   * rebuilt models.
   */
  public final void addUps(InstalledUps ups) {
    UpsTableModel m = upsModel;
    int index;

    m.rows.add(ups);

    index = m.rows.indexOf(ups);
    upsTable.setRowSelectionInterval(index, index);

    refreshTables();
  }

  /** Configura le opzioni globali del programma
   */
  public final void setGroupOptions(final boolean enabledGroups, final boolean deviceActions, final boolean lostCommAlarm) {
    // A new instance is built on each call. Code holding an earlier reference keeps the old
    // object, while the save handlers read whatever options points to at save time.
    options = new ParallelBoolean(enabledGroups, deviceActions, lostCommAlarm);
  }
}
