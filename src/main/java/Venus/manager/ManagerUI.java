/*
 * Builds and runs the main window of an SNMP device monitor: a tree of folders and devices on the
 * left, and on the right a tab set that shows a table, map and maintenance view for a folder, or
 * live panes and charts for one device. The tree is read from and written to a text file of
 * dot-prefixed, comma-separated lines; parseNodeLines, buildTreeFromNodes and attachChildren turn
 * lines into nodes, and writeTreeNodes does the reverse. The public setters receive device values;
 * most store a value on UPSnmp.getSelectedNode(), update the panes and, while polling, append a
 * timestamped sample to a chart series and to the record file through snmp.writeRecord. Much of
 * the shared state is static (treeModel, currentUser, eventLog2, the alert window and mode), and
 * most actions first check a permission flag on currentUser. A JXLayer painted by MyLayerUI covers
 * the tabs with a progress animation between startLoading and stopLoading.
 */
package Venus.manager;

import Io.IRMSComponent;
import Io.IRMSNMPManager;

import Venus.UPSnmp;

import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.awt.Framer;
import com.galberio.graph.AboutWindow;
import com.galberio.graph.ColorRenderer;
import com.galberio.graph.DetailPane;
import com.galberio.graph.EventLogView;
import com.galberio.graph.EventLogView2;
import com.galberio.graph.LabelRenderer;
import com.galberio.graph.MapPane;
import com.galberio.graph.StandardPane2;
import com.galberio.graph.UPSConf;
import com.galberio.swing.JPrefDialog;
import com.galberio.swing.LoginUser;
import com.galberio.swing.PopUpMessage;
import com.galberio.swing.ProgressGlassPane;
import com.galberio.swing.UserAdmin;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.PremiumLicense;
import com.galberio.util.UpsApp;
import com.lanrotor.util.ConfigFile;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;
import org.jfree.data.time.Second;

/**
 * Implements ManagerGui, so the many short setters further down are entry points other classes
 * call with device values; they assume UPSnmp.getSelectedNode() returns a node and, where they
 * touch controlPane or snmp, that setSnmp has already run.
 */
public class ManagerUI extends UpsApp implements ManagerGui {

    /**
     * Set by login and by the logout handlers (to UserAdmin.guest); the guarded actions
     * dereference it, so it must be non-null before the first click on any of them.
     */
    public static LoginUser currentUser;
    private ControlPane controlPane;
    UPSnmp snmp;
    public AutoScrollingJTree tree;
    JButton deleteButton;
    /**
     * True between an edit (markModified) and a load or save (markSaved); it decides whether the
     * title carries the trailing " *" and whether open, exit and close offer to save first.
     */
    private boolean modified = false;
    /**
     * The tree path under the mouse at the last press or non-popup release; getSelectedNode2, the
     * rename item and the popups read it, and deleteNode clears it.
     */
    TreePath selectedPath;
    /**
     * Static so that getAllLeaves, findNodesByName, getLeafArray and getTreeModel can reach the
     * tree without an instance; each constructor run points it at its own tree's model, and
     * loading a file only swaps that model's root.
     */
    static DefaultTreeModel treeModel;
    /**
     * Null until showNodeView shows a folder; the device branch of showNodeView fires a structure
     * change on it, so that branch relies on a folder view having been built earlier.
     */
    private SnmpTableModel tableModel;
    JPopupMenu treePopup;
    JPopupMenu folderPopup;
    private JTabbedPane tabs;
    private StandardPane2 standardPane;
    private DetailPane detailPane;
    private IRMSStandardPane irmsPane;
    private SensorPane sensorPane;
    MapPane mapPane;
    GraphPane graphPane;
    private JScrollPane upsScroll;
    private JScrollPane logScroll;
    private JToolBar toolBar;
    private JTable upsTable;
    private JTextArea logArea;
    public static EventLogView2 eventLog2;
    /**
     * Backing vector of pathCombo, most recent path first and without duplicates; selectPath keeps
     * that order.
     */
    private Vector<String> pathHistory = new Vector<>();
    public JComboBox pathCombo;
    private MessageDialog messageDialog;
    DBManutenzPanel maintenancePanel;
    /**
     * While true, MyLayerUI paints the loading overlay in place of the tabs and the thread started
     * by startLoading keeps repainting every 20 ms.
     */
    boolean loading = false;
    /**
     * When set, stopLoading leaves loading true, so the overlay switches to the failed picture and
     * stays until something else clears loading, such as a click on a folder in the tree.
     */
    public boolean loadFailed = false;
    /**
     * Percentage shown by the overlay; each percent is 3.6 degrees of the green arc, so 50 fills
     * half the circle.
     */
    public int loadProgress = 0;
    /**
     * When above zero the overlay shows "Attempt n of 3" and tints the circle: blue is 128 +
     * n*127/3, giving 170, 212 and 255 for one to three attempts.
     */
    public static int connectAttempts = 0;
    private LockableUI lockUI = new LockableUI();
    /**
     * Last value per phase from setVoltageAt, kept so each call can redraw all three phases
     * although it receives only one; valid indexes are 0 to 2.
     */
    private float floatValues[] = new float[3];
    /**
     * Same role for setPair, holding the three integer phase values.
     */
    private int intValues[] = new int[3];
    /**
     * Static popup used for alerts in mode 0; the constructor fills it only when mode is 0 at that
     * time.
     */
    static JWindow alertWindow = new JWindow();
    /**
     * Counted down once per 10 ms by alertThread; 500 ticks is about five seconds, after which the
     * window is hidden. showAlert sets it back to 500 on each alert.
     */
    static int alertCountdown = 500;
    /**
     * Static, so only the first constructor run in mode 0 starts the countdown thread; later
     * windows share it.
     */
    private static Thread alertThread;
    private static ProgressGlassPane alertGlass;
    /**
     * Alert mode: 0 uses alertWindow, 1 makes messageDialog modal, 5 adds a PopUpMessage on top of
     * the dialog; every other value uses the dialog alone.
     */
    private static int mode;

    public static boolean active;
    /**
     * License string from UserAdmin, stored statically by the constructor just before its first
     * character sets the vendor.
     */
    public static String license;

    /**
     * Builds the window in one pass: settings and license first, then the toolbar, menus and
     * popups with their listeners, then the tree, tabs and layout, then the last saved tree is
     * loaded and its root shown, and finally the message dialog and, in alert mode 0, the alert
     * window. If reading the settings or license throws, the constructor returns at once with no
     * content and no close handler; a later exception is logged, the rest of that block is
     * skipped, and the close handler is still installed.
     */
    @SuppressWarnings({"unchecked", "unchecked", "unchecked"})
    public ManagerUI() {
        // Empty title for now; loadLastTree sets it to the product name followed by the tree file
        // path.
        super("");
        try {
            ConfigFile file = new ConfigFile("jupsmon.ini");
            loadCommonSettings(file);
            license = UserAdmin.getLicense();
            // The first character of the license selects the vendor through UPSConf.parseModeCode.
            setVendor(UPSConf.parseModeCode(license.charAt(0)));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            pathCombo = new JComboBox(pathHistory);
            JButton button1 = new JButton();
            JButton treeButton = new JButton();
            deleteButton = new JButton();
            JButton guide = new JButton();
            JButton saveFile = new JButton();
            JButton openFile = new JButton();
            JButton advancedControlButton;
            JButton closeFile = new JButton();

            JScrollPane treeView = new JScrollPane();
            treePopup = new JPopupMenu();
            folderPopup = new JPopupMenu();
            new JMenuItem();
            JMenuItem openItem = new JMenuItem();
            JMenuItem saveItem = new JMenuItem();
            JMenuItem exitMenu = new JMenuItem();

            JMenuBar menuBar = new JMenuBar();
            JMenu fileMenu = new JMenu(ResourceBundle.getBundle("i18n/ManagerBundle").getString("file"));

            tabs = new JTabbedPane();
            standardPane = new StandardPane2();
            detailPane = new DetailPane();
            irmsPane = new IRMSStandardPane();
            sensorPane = new SensorPane();
            mapPane = new MapPane();

            upsScroll = new JScrollPane();
            logScroll = new JScrollPane();
            toolBar = new JToolBar();
            // tableModel is still null here; showNodeView supplies a real model when a folder is
            // shown.
            upsTable = new JTable(tableModel);

            upsTable.getTableHeader().setReorderingAllowed(true);
            upsTable.getTableHeader().setResizingAllowed(true);
            upsTable.setRowHeight(40);
            // Final alias of this for the anonymous listeners below.
            final ManagerUI ui = this;

            button1.setIcon(new ImageIcon(UPSnmp.class.getResource("img/newups.png")));
            button1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Null means no map pane, so addUps opens NewUps owned by this frame.
                    ui.addUps(null);
                }
            });
            button1.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("newsnmpobject"));
            button1.setMnemonic(KeyEvent.VK_C);

            treeButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/newfolder.png")));
            treeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The new folder goes inside a selected folder, before a selected device, or
                    // at the end of the root when nothing is selected; see newFolder.
                    ui.newFolder(getSelectedNode2());
                }
            });
            treeButton.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("newfolder"));
            treeButton.setMnemonic(KeyEvent.VK_F);
            // Stays disabled until a click on a tree row below row 0, the root, which cannot be
            // deleted.
            deleteButton.setEnabled(false);

            deleteButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/deleteups.png")));
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Null makes deleteNode use the node from selectedPath.
                    ui.deleteNode(null);
                }
            });
            deleteButton.setToolTipText(ResourceBundle.getBundle("i18n/ups").getString("Delete"));
            deleteButton.setMnemonic(KeyEvent.VK_D);
            openFile.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/openicon.png")));
            openFile.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        // Offers to save unsaved edits first; the open dialog follows even if the
                        // save is declined or its own chooser is cancelled.
                        if (modified
                                && JOptionPane.showConfirmDialog(ui,
                                ResourceBundle.getBundle("i18n/ManagerBundle").getString("escimodified"),
                                ResourceBundle.getBundle("i18n/ups").getString("Save"),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            ui.saveTree();
                        }
                        final JFileChooser chooser = new JFileChooser();
                        ExampleFileFilter filter = new ExampleFileFilter();
                        filter.addExtension("tree");
                        filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upstree"));

                        chooser.setFileFilter(filter);
                        // Starts the chooser in the folder of the current tree file.
                        chooser.setCurrentDirectory(new File(defaultTree).getParentFile());
                        final int result = chooser.showOpenDialog(ui);
                        if (result == JFileChooser.APPROVE_OPTION) {
                            // Loads the chosen file as the new tree and makes it the default for
                            // the next start; an IOException lands in the catch below.
                            ui.isLookAndFeelSupported(chooser.getSelectedFile().getAbsolutePath());
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            openFile.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("apri"));
            openFile.setMnemonic(KeyEvent.VK_O);

            saveFile.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/saveicon.png")));

            saveFile.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ui.saveTree();
                }
            });

            saveFile.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("salva"));
            saveFile.setMnemonic(KeyEvent.VK_S);

            guide.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/edit.png")));

            guide.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // controlPane is created by setSnmp, so this button needs setSnmp to have run.
                    Framer.centerWindow(ui.controlPane, 260, 190);
                    ui.controlPane.setVisible(true);
                }
            });

            guide.setToolTipText(ResourceBundle.getBundle("i18n/ups").getString("edit"));
            guide.setMnemonic(KeyEvent.VK_T);
            advancedControlButton = new JButton();
            advancedControlButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/advanced.png")));
            advancedControlButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Advanced control needs the canControl permission and an explicit OK before
                    // it opens on the current snmp.
                    if (!currentUser.canControl) {
                        ui.warnNoPermission();
                        return;
                    }
                    if (JOptionPane.showConfirmDialog(ui,
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance2"),
                            "PowerNETGuard", JOptionPane.OK_CANCEL_OPTION)
                            != JOptionPane.OK_OPTION) {
                        return;
                    }
                    new AdvancedControl(snmp).setVisible(true);
                }
            });
            advancedControlButton.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("advancedcontrol"));
            advancedControlButton.setMnemonic(KeyEvent.VK_N);
            toolBar.add(treeButton);
            toolBar.add(button1);
            toolBar.add(deleteButton);
            toolBar.addSeparator();
            toolBar.add(openFile);
            toolBar.add(saveFile);
            toolBar.add(guide);
            toolBar.add(advancedControlButton);
            toolBar.addSeparator();

            JButton eventLogButton = new JButton(new ImageIcon(UPSnmp.class.getResource("img/datalog.png")));
            eventLogButton.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("vieweventlog"));
            eventLogButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!currentUser.canViewLogs) {
                        ui.warnNoPermission();
                        return;
                    }
                    // The same logScroll is handed to each new dialog; Swing moves a component to
                    // its new parent, so only the latest dialog shows the event table.
                    final JDialog frame = new JDialog(ui);
                    frame.add(logScroll);
                    frame.setSize(800, 600);
                    frame.setLocationRelativeTo(null);
                    frame.setVisible(true);
                }
            });
            toolBar.add(eventLogButton);

            //PLAY GRAPH
            JButton buttonPlay = new JButton(
                    new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme
                    + "/Play24.png")));
            buttonPlay.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("play"));

            buttonPlay.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (!currentUser.canViewLogs) {
                        ui.warnNoPermission();
                        return;
                    }
                    final JFileChooser chooser = new JFileChooser();
                    ExampleFileFilter filter = new ExampleFileFilter();
                    filter.addExtension("log");
                    filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upstree"));
                    chooser.setFileFilter(filter);
                    final int result = chooser.showOpenDialog(ui);
                    if (result == JFileChooser.APPROVE_OPTION) {
                        // Opens the chosen recording file as a chart through the UPSnmp instance.
                        snmp.showRecordChart(chooser.getSelectedFile());
                    }
                }
            });
            toolBar.add(buttonPlay);

            closeFile.setIcon(new ImageIcon(UPSnmp.class.getResource("img/chiudi.png")));
            closeFile.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("userlogout"));
            closeFile.setMnemonic(KeyEvent.VK_Q);
            closeFile.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Drops to the guest user before the login dialog appears; the dialog runs on
                    // its own thread, so this handler returns at once.
                    currentUser = UserAdmin.guest;
                    new Thread(new POWERNETGuardLogin(ui)).start();
                }
            });
            JPanel temp = new JPanel();
            toolBar.add(temp);
            pathCombo.setEditable(true);
            temp.add(pathCombo);
            pathCombo.setBounds(10, 10, 300, 20);
            toolBar.addSeparator();
            toolBar.add(closeFile);
            toolBar.setName("PowerNETGuard");

            // Resolves a path such as "Network:/Rack/ups1" typed or picked in the combo. Tokens
            // split on ':' and '/'; the first names the root and is skipped. Each further token is
            // looked up with findChild, so the loop ends either at the node (tempNode non-null) or
            // with parent as the last resolved node and name as the token that failed. In the
            // first case the node is shown as if clicked; in the second, parent's real children
            // are searched by display name and the match is selected and loaded.
            pathCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    final String compound = (String) pathCombo.getSelectedItem();
                    final StringTokenizer comp = new StringTokenizer(compound,
                            ":/");
                    String name = comp.nextToken();
                    SnmpTreeNode parent = null;
                    SnmpTreeNode tempNode = (SnmpTreeNode) tree.getModel().getRoot();
                    while (comp.hasMoreTokens() && tempNode != null) {
                        name = comp.nextToken();
                        parent = tempNode;
                        tempNode = tempNode.findChild(name);
                    }
                    // Found in the tree: the map, history, tree selection and tabs move to it,
                    // then polling restarts with the stored delay once snmp is set.
                    if (tempNode != null) {
                        mapPane.setArea(tempNode, mapPane.treeModel);
                        selectPath((String) pathCombo.getSelectedItem());
                        tree.getSelectionModel().setSelectionPath(tempNode.getTreePath());
                        showNodeView(tempNode);
                        if (snmp != null) {
                            UPSnmp.schedulePoll(true, delay);
                        }
                    } else {
                        // parent is non-null here, since reaching this branch needs at least one
                        // pass of the loop above; polling is paused before the search.
                        mapPane.setArea(parent, mapPane.treeModel);
                        UPSnmp.schedulePoll(false, delay);
                        for (SnmpTreeNode node : parent.getRealChildren()) {
                            if (node.getUserObject().toString().equals(name)) {
                                mapPane.setMonitored(node);
                                // The loading overlay starts before UPSnmp.selectNode is called
                                // with true for the matched child.
                                startLoading();
                                UPSnmp.selectNode(node, true);
                                return;
                            }
                        }
                    }
                }
            });
            setIconImage(
                    Toolkit.getDefaultToolkit().getImage(
                    UPSnmp.class.getResource("img/UPSnmp.gif")));

            JMenuItem logoutItem = new JMenuItem();
            logoutItem.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("userlogout"));
            logoutItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    currentUser = UserAdmin.guest;
                    new Thread(new POWERNETGuardLogin(ui)).start();
                }
            });
            logoutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
                    java.awt.Event.ALT_MASK));
            fileMenu.add(logoutItem);
            fileMenu.addSeparator();

            //COMMUNICATION
            JMenuItem logViewItem = new JMenuItem();
            logViewItem.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("vieweventlog"));

            logViewItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!currentUser.canViewLogs) {
                        JOptionPane.showMessageDialog(ui, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Opens a viewer on the plain-text logArea, which showMessage fills.
                    new EventLogView("PowerNETGuard", ui, ui.logArea).setVisible(true);
                }
            });

            logViewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
                    java.awt.Event.ALT_MASK));
            fileMenu.add(logViewItem);

            fileMenu.addSeparator();
            openItem.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("apri"));
            openItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        if (modified
                                && JOptionPane.showConfirmDialog(ui,
                                ResourceBundle.getBundle("i18n/ManagerBundle").getString("escimodified"),
                                ResourceBundle.getBundle("i18n/ups").getString("Save"),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            ui.saveTree();
                        }
                        final JFileChooser chooser = new JFileChooser();
                        ExampleFileFilter filter = new ExampleFileFilter();
                        filter.addExtension("tree");
                        filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upstree"));

                        chooser.setFileFilter(filter);
                        chooser.setCurrentDirectory(new File(defaultTree).getParentFile());
                        final int result = chooser.showOpenDialog(ui);
                        if (result == JFileChooser.APPROVE_OPTION) {
                            ui.isLookAndFeelSupported(chooser.getSelectedFile().getAbsolutePath());
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, java.awt.Event.ALT_MASK));
            saveItem.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("salva"));
            saveItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ui.saveTree();
                }
            });
            saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                    java.awt.Event.ALT_MASK));
            exitMenu.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("esci"));
            exitMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Exit needs canConfigure; without it only a warning appears.
                    if (!currentUser.canConfigure) {
                        ui.warnNoPermission();
                        return;
                    }
                    if (modified
                            && JOptionPane.showConfirmDialog(ui,
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("escimodified"),
                            ResourceBundle.getBundle("i18n/ups").getString("Save"),
                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        ui.saveTree();
                    }
                    if (JOptionPane.showConfirmDialog(ui,
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("escisure"),
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("esci"),
                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        // Turns the recording log off before the JVM exits.
                        UPSnmp.toggleLog(false, null, 0, true);
                        System.exit(0);
                    }
                }
            });
            exitMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, java.awt.Event.ALT_MASK));
            menuBar.add(fileMenu);

            // Index 0 of each popup is a placeholder: the tree's mouse handler inserts a label
            // with the clicked node's name at 0 and removes the previous label, then at index 1.
            folderPopup.add("");
            folderPopup.addSeparator();

            treePopup.add(
                    "");
            treePopup.addSeparator();
            JMenuItem delete
                    = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("pop5"));
            treePopup.add(delete);
            delete.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ui.deleteNode(null);
                }
            });
            treePopup.addSeparator();
            final JMenuItem quickSettings = new JMenuItem(ResourceBundle
                    .getBundle(
                    "i18n/ManagerBundle")
                    .getString(
                    "properties"));
            treePopup.add(quickSettings);
            quickSettings.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final PropertyDialog properties
                            = new PropertyDialog(ui, true);
                    // The property dialog is modal (true) and edits the node under the last mouse
                    // press.
                    properties.loadNode(getSelectedNode2());
                    properties.setLocationRelativeTo(null);
                    properties.setVisible(true);
                }
            });
            JMenuItem newFolderPop
                    = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("newfolder"));
            folderPopup.add(newFolderPop);
            newFolderPop.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ui.newFolder(getSelectedNode2());
                }
            });
            JMenuItem newUps2
                    = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("new"));
            folderPopup.add(newUps2);
            newUps2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ui.addUps(null);
                }
            });
            JMenuItem renameFolder = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("rename"));
            folderPopup.add(renameFolder);
            renameFolder.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Inline rename; it works because the tree is made editable further down.
                    ui.tree.startEditingAtPath(selectedPath);
                }
            });
            JMenuItem delete2
                    = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("pop5"));
            folderPopup.add(delete2);
            delete2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteNode(null);
                }
            });

            //BUILD MENU
            //File menu
            fileMenu.add(openItem);
            fileMenu.add(saveItem);
            fileMenu.addSeparator();
            fileMenu.add(exitMenu);
            menuBar.add(fileMenu);
            // OPTIONS MENU
            JMenuItem preferiteItem
                    = new JMenuItem(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("preferences..."));
            JMenu editMenu1
                    = new JMenu(ResourceBundle.getBundle("i18n/ManagerBundle")
                    .getString("options"));
            editMenu1.add(preferiteItem);
            preferiteItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!currentUser.canConfigure) {
                        ui.warnNoPermission();
                        return;
                    }
                    final JPrefDialog preferenceEditor
                            = new JPrefDialog(ui,
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("preferences"));
                    // Pages passed to buildDialog; the users page is added only for a user with
                    // canManageUsers.
                    final Vector prefs = new Vector();

                    prefs.add(
                            new PrefService());
                    prefs.add(
                            new PrefLang());
                    if (currentUser.canManageUsers) {
                        prefs.add(new PrefUsers());
                    }
                    prefs.add(
                            new PrefAutoWalk());
                    prefs.add(
                            new PrefSSNMP());
                    prefs.add(
                            new PrefWEB());
                    prefs.add(
                            new PrefAlarms(UPSnmp.actionHandler));
                    prefs.add(
                            new PrefEmail(UPSnmp.actionHandler));
                    prefs.add(
                            new PrefSMS(UPSnmp.actionHandler));
                    prefs.add(
                            new PrefScript(UPSnmp.actionHandler));
                    prefs.add(
                            new PrefSound(UPSnmp.actionHandler));
                    prefs.add(
                            new PrefLog(UPSnmp.actionHandler));
                    preferenceEditor.buildDialog(prefs);
                    preferenceEditor.refreshPanels();
                    Framer.centerWindow(preferenceEditor, 700, 550);
                    preferenceEditor.setVisible(true);
                }
            });
            preferiteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                    java.awt.Event.ALT_MASK));
            menuBar.add(editMenu1);

            JMenu helpMenu
                    = new JMenu(ResourceBundle.getBundle("i18n/ManagerBundle").getString("help"));
            JMenuItem aboutMenuItem
                    = new JMenuItem(ResourceBundle.getBundle("i18n/ups").getString("About"));
            aboutMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Counts nodes that are not folders, the same count the license limit uses,
                    // and passes it to the About window.
                    Enumeration enumer
                            = ((SnmpTreeNode) treeModel.getRoot()).preorderEnumeration();
                    int n
                            = 0;
                    while (enumer.hasMoreElements()) {
                        if (!((SnmpTreeNode) enumer.nextElement()).isDummy()) {
                            n++;
                        }
                    }
                    new AboutWindow(UpsApp.vendor, ui, "4.1", n).setVisible(true);
                }
            });
            aboutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, java.awt.Event.ALT_MASK));
            helpMenu.add(aboutMenuItem);
            menuBar.add(helpMenu);

            this.setJMenuBar(menuBar);
            // Placeholder root so the tree and model exist before loadLastTree replaces the root.
            tree = new AutoScrollingJTree(
                    new SnmpTreeNode(
                    "Network:", "dummy", 0, 0, null, null, 0, 0, 0, 0, 0, 0,
                    "", "", 1));
            tree.setEditable(true);
            // Overwrites the static model, so the static helpers act on this window's tree.
            treeModel = (DefaultTreeModel) tree.getModel();

            //Drag and drop support
            new TreeDragSource(tree, DnDConstants.ACTION_COPY_OR_MOVE);
            new TreeDropTarget(tree, ui);
            tree.addMouseListener(new MouseAdapter() {
                public void mousePressed(final MouseEvent e) {
                    // Recorded on press so the popups and getSelectedNode2 see the node under the
                    // cursor when the release is handled.
                    selectedPath = tree.getPathForLocation(e.getX(), e.getY());
                }

                public void mouseReleased(final MouseEvent arg0) {
                    // Where the popup trigger comes with the press (X11), the right button tells.
                    if (arg0.isPopupTrigger() || javax.swing.SwingUtilities.isRightMouseButton(arg0)) {
                        final MouseEvent e = arg0;
                        final SnmpTreeNode node = getSelectedNode2();
                        if (node == null) {
                            return;
                        }
                        if (!node.isDummy()) {
                            // The new label goes to index 0 and the old one, pushed to 1, is
                            // removed, keeping the menu the same length.
                            treePopup.insert(new JLabel(node.getUserObject().toString()), 0);
                            treePopup.remove(1);
                            treePopup.show(tree, e.getX(), e.getY());
                        } else {
                            folderPopup.insert(new JLabel(node.getUserObject().toString()), 0);
                            folderPopup.remove(1);
                            folderPopup.show(tree, e.getX(), e.getY());
                        }
                    } else {
                        // Any other release selects a node to monitor, which needs canMonitor.
                        if (!currentUser.canMonitor) {
                            JOptionPane.showMessageDialog(ui, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // While a recording log is open, switching node needs confirmation; Cancel
                        // keeps the current node.
                        if (UPSnmp.logChannel != null && UPSnmp.logChannel.isOpen()) {
                            if (JOptionPane.showConfirmDialog(null, ResourceBundle.getBundle("i18n/ManagerBundle").getString("okstoplog"), "PowerNETGuard", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                                return;
                            }
                        }
                        //stop the graph recording..
                        graphPane.stopRecording();
                        // Row -1 means the click missed every row; then only the recording stop
                        // and the path update have happened.
                        final int row = tree.getRowForLocation(arg0.getX(), arg0.getY());
                        selectedPath = tree.getPathForLocation(arg0.getX(), arg0.getY());
                        if (row != -1) {
                            // Row 0 is the root, so delete is enabled only below it.
                            deleteButton.setEnabled(row > 0);
                            final SnmpTreeNode node = getSelectedNode2();
                            mapPane.setArea(node, treeModel);
                            ui.selectPath(node.getPathString());
                            // A folder has nothing to load, so the overlay ends here.
                            if (node.isDummy()) {
                                loading = false;
                            }
                            showNodeView(node);
                        }
                    }
                }
            });

            // Extended polling runs only while the sensor tab is showing; any other tab turns it
            // off once snmp has been set. Removing and adding tabs in showNodeView changes the
            // selection and so also fires this listener.
            tabs.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (tabs.getSelectedComponent() instanceof SensorPane) {
                        UPSnmp.scheduler.enableExtendedPolling();
                    } else {
                        if (snmp != null) {
                            UPSnmp.scheduler.disableExtendedPolling();
                        }
                    }
                }
            });

            // Text log filled by showMessage; the toolbar's log button shows the separate event
            // table eventLog2 instead.
            logArea = new JTextArea();
            logArea.setBackground(Color.black);
            logArea.setForeground(Color.green);
            logArea.setSelectedTextColor(Color.black);
            logArea.setSelectionColor(Color.green);
            // Static, so setSnmp can attach UPSnmp.eventLog to it.
            eventLog2 = new EventLogView2();
            //insert table log view into scroll
            logScroll.getViewport().add(eventLog2);

            this.getContentPane().add(toolBar, BorderLayout.NORTH);
            // The layer wraps the tabs so MyLayerUI can paint the loading overlay in their place.
            JXLayer<JComponent> layer = new JXLayer<JComponent>(tabs, lockUI);
            layer.setUI(new MyLayerUI());
            // Tree on the left, tabs on the right, with continuous layout on.
            final JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                    true, treeView, layer);
            pane.setOneTouchExpandable(true);

            this.getContentPane().add(pane, BorderLayout.CENTER);
            // Both are built before loadLastTree and showNodeView below, which use them; the
            // earlier listeners only reach them on later events.
            maintenancePanel = new DBManutenzPanel();
            graphPane = new GraphPane();
            treeView.getViewport().add(tree, null);

            tree.setCellRenderer(new TreeCellRend());
            upsTable.setSelectionMode(
                    ListSelectionModel.SINGLE_SELECTION);
            upsTable.setDefaultRenderer(Color.class,
                    new ColorRenderer());
            upsTable.setDefaultRenderer(String.class,
                    new LabelRenderer());
            // On failure the error is printed and the placeholder root stays.
            loadLastTree();
            mapPane.setArea((SnmpTreeNode) treeModel.getRoot(), treeModel);

            // Seeds the path history with the root name so the combo starts on it.
            pathHistory.add(((SnmpTreeNode) treeModel.getRoot()).getUserObject().toString());

            pathCombo.setSelectedItem(((SnmpTreeNode) treeModel.getRoot()).getUserObject().toString());
            pathCombo.setPreferredSize(new Dimension(300, pathCombo.getHeight()));
            showNodeView((SnmpTreeNode) treeModel.getRoot());

            maintenancePanel.initialize();

            final ManagerUI owner = this;
            // Modal only in mode 1; mode is static and setAlertMode can change it later.
            messageDialog = new MessageDialog(owner, "PowerNETGuard Messenger", mode == 1);
            if (mode == 0) {
                alertWindow.add(new JLabel(new ImageIcon(UPSnmp.class.getResource("img/alert.PNG"))));
                alertGlass = new ProgressGlassPane(alertWindow.getRootPane());
                alertGlass.setColors(new Color(96, 12, 12),
                        new Color(255, 64, 64),
                        new Color(255, 128, 96));
                alertWindow.setGlassPane(alertGlass);
                alertGlass.setVisible(true);

                // Created at most once per JVM since the field is static; the thread only ends
                // when interrupted.
                if (alertThread == null) {
                    // hides the alert window once the countdown has run out
                    alertThread = new Thread(new ThreadGroup("graph"), new Runnable() {
                        public void run() {
                            try {
                                while (true) {
                                    Thread.sleep(10);
                                    // Each tick is 10 ms, so 500 ticks last about five seconds;
                                    // afterwards the counter stays clamped at 0 and the window is
                                    // hidden again on every tick until showAlert resets it.
                                    if (--alertCountdown < 0) {
                                        alertCountdown = 0;
                                        alertWindow.setVisible(false);
                                    }
                                }
                            } catch (InterruptedException ex) {
                                return;
                            }
                        }
                    });
                    alertThread.start();
                }
            }
        } catch (Exception e) {
            Logger.getLogger(ManagerUI.class.getName()).log(Level.SEVERE, null, e);
        }
        // Closing is left to the listener below, which may keep the window open.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                // Same rule as the exit menu: without canConfigure the window stays open.
                if (!currentUser.canConfigure) {
                    warnNoPermission();
                    return;
                }
                if (modified
                        && JOptionPane.showConfirmDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("escimodified"), ResourceBundle.getBundle("i18n/ups").getString("Save"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    saveTree();
                }
                if (JOptionPane.showConfirmDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("escisure"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("esci"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    UPSnmp.toggleLog(false, null, 0, true);
                    System.exit(0);
                }
            }
        });
    }

    /**
     * Called after showNodeView has added the device tabs. A UPS node keeps the standard pane at
     * tab 0 and enables tab 1; a node of type 11 puts the locked IRMS pane at tab 0, disables tab
     * 1 and enables the graph pane's buttons. Other node types leave the tabs as they are.
     */
    public final void updateTabs(final SnmpTreeNode node) {
        if (node.isUpsNode()) {
            tabs.setEnabledAt(1, true);
            graphPane.setButtonsEnabled(false);
            tabs.setComponentAt(0, standardPane);
        } else if (node.nodeType == 11) {
            tabs.setEnabledAt(1, false);
            graphPane.setButtonsEnabled(true);
            irmsPane.lock();
            tabs.setComponentAt(0, irmsPane);
        }
    }

    /**
     * The single error dialog used by every permission check.
     */
    private void warnNoPermission()
            throws HeadlessException {
        JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Loads the tree file whose path is stored in the settings.
     */
    private void loadLastTree() {
        // Reads the whole file one byte at a time, each byte becoming one char. The first line is
        // the header saveTree writes from the root and is handed to the new root; the rest are
        // node lines. An exception before setRoot, such as an empty file, is printed and leaves
        // the current tree unchanged. Unlike isLookAndFeelSupported it does not show the root,
        // reset the modified mark or rewrite the settings.
        try {
            final FileInputStream input = new FileInputStream(defaultTree);
            int c;
            String str = "";

            c = input.read();
            while (c != -1) {
                str += (char) c;
                c = input.read();
            }
            input.close();

            final StringTokenizer tokens = new StringTokenizer(str, "\n");
            final String host = tokens.nextToken();
            final Vector<Object> nodes = parseNodeLines(tokens);
            treeModel.setRoot(buildTreeFromNodes(nodes, host));
            setTitle("PowerNETGuard 4.1 - "
                    + defaultTree);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the tree file at the given path and stores the path in the
     * settings.
     */
    public final void isLookAndFeelSupported(final String path)
            throws IOException {
        // Loads the tree file the same way as loadLastTree, then shows its root, clears the
        // modified mark and stores the path as defaultTree in the settings file so it opens next
        // time. An IOException from reading goes to the caller.
        final FileInputStream input = new FileInputStream(path);

        int c;
        String str = "";

        c = input.read();
        while (c != -1) {
            str += (char) c;
            c = input.read();
        }
        input.close();
        // Echoes the whole raw file content to the log area.
        showMessage(str);
        final StringTokenizer tokens = new StringTokenizer(str, "\n");
        final String host = tokens.nextToken();
        final Vector<Object> nodes = parseNodeLines(tokens);
        final SnmpTreeNode root = buildTreeFromNodes(nodes, host);
        treeModel.setRoot(root);
        showNodeView(root);
        // markSaved strips " *" from the old title before the new title replaces it.
        markSaved();
        setTitle("PowerNETGuard 4.1 - "
                + path);
        // Set before saveCommonSettings so the settings file records this path.
        defaultTree = path;
        final ConfigFile ini = new ConfigFile("jupsmon.ini");
        saveCommonSettings(ini);
        ini.save2(
                "jupsmon.ini", " Java section");
    }

    /**
     * Parses the node lines of a tree file. For every line the vector gets the
     * length of the dot prefix followed by the node.
     */
    private Vector<Object> parseNodeLines(final StringTokenizer tokens) {
        // Line layout, comma-separated: dot prefix, key, host name, port, timeout, community, node
        // type, battery level, capacity, model, firmware, location, device name, contact, load
        // level. The first three are required, and a line with fewer throws out of this method.
        // From port on, parsing stops at the first missing or non-numeric field, which keeps its
        // default along with all later fields, while earlier fields keep their parsed values.
        final Vector<Object> nodes = new Vector<Object>();
        // Set after the first short line so the notice about an older file appears once per file,
        // not once per line.
        boolean oldFormat = false;
        while (tokens.hasMoreTokens()) {
            final String nodeString = tokens.nextToken();
            final StringTokenizer nodeStrings = new StringTokenizer(
                    nodeString, ",");
            String oid = nodeStrings.nextToken(),
                    key = nodeStrings.nextToken(),
                    hostName = nodeStrings.nextToken();
            // Defaults kept when a line lacks these fields.
            int port = 161,
                    timeout = 162;
            String community = null;
            int nodeType = 0,
                    batteryLevel = 0,
                    capacity = 0,
                    model = 0,
                    firmware = 0,
                    location = 0;
            String deviceName = "public",
                    contact = "private";
            int loadLevel = 10;
            // Folders (host name "dummy") default to load level 0 instead of 10.
            if (hostName.equals("dummy")) {
                loadLevel = 0;
            }
            try {
                port = Integer.parseInt(nodeStrings.nextToken());
                timeout = Integer.parseInt(nodeStrings.nextToken());
                community = nodeStrings.nextToken();
                nodeType = Integer.parseInt(nodeStrings.nextToken());
                batteryLevel = Integer.parseInt(nodeStrings.nextToken());
                capacity = Integer.parseInt(nodeStrings.nextToken());
                model = Integer.parseInt(nodeStrings.nextToken());
                firmware = Integer.parseInt(nodeStrings.nextToken());
                location = Integer.parseInt(nodeStrings.nextToken());
                deviceName = nodeStrings.nextToken();
                contact = nodeStrings.nextToken();
                loadLevel = Integer.parseInt(nodeStrings.nextToken());
            } catch (Exception e) {
                final String[] msg = {
                    "The UPS archive is updated from an older version.",
                    "Please check for changes and save it."
                };
                if (!oldFormat) {
                    JOptionPane.showMessageDialog(this, msg, "PowerNETGuard", JOptionPane.INFORMATION_MESSAGE);
                }
                oldFormat = true;
            }

            final SnmpTreeNode node =
                    new SnmpTreeNode(key, hostName, port, timeout, null,
                    community, nodeType, batteryLevel, capacity,
                    model, firmware, location, deviceName, contact, loadLevel);
            // Entries come in pairs: the depth, which is the count of leading dots (".." is depth
            // 2), then the node; attachChildren reads them two at a time.
            nodes.add(new Integer(oid.length()));
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Builds a hierarchy of nodes based on the dot counts of their lines. Falls
     * back to an empty tree if the license limit is exceeded.
     */
    private SnmpTreeNode buildTreeFromNodes(final Vector<Object> look, final String group) {
        // The root sits at depth 0 and attachChildren hangs the parsed nodes below it. Every node
        // that is not a folder is then counted against PremiumLicense.getSpeedLimit(); above the
        // limit the whole file is dropped and an empty root returned. The test here is n > limit
        // but addUps uses n >= limit, so with a limit of 10 a file with 10 devices loads and
        // adding an eleventh is then refused.
        final SnmpTreeNode root =
                attachChildren(new SnmpTreeNode("Network:", "dummy", 0, 0,
                null, group, 0, 0, 0, 0, 0, 0, "", "",
                1), 0, null, 0, look);
        int n = 0;
        // count the non-folder nodes
        final Enumeration it = ((SnmpTreeNode) root).preorderEnumeration();
        while (it.hasMoreElements()) {
            if (!((SnmpTreeNode) it.nextElement()).isDummy()) {
                n++;
            }
        }
        // verify limit
        if (n > PremiumLicense.getSpeedLimit().doubleValue()) {
            JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("licensefull"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
            return new SnmpTreeNode("Network:", "dummy", 0, 0,
                    null, group, 0, 0, 0, 0, 0, 0, "", "",
                    1);
        }
        return root;
    }

    /**
     * Recursive method which traverses the list of nodes and their depths and
     * attaches children based on the change in depth.
     */
    private SnmpTreeNode attachChildren(
            final SnmpTreeNode parent, int currentLength,
            SnmpTreeNode node, int nextLength,
            final Vector<Object> look) {
        // Consumes depth/node pairs from the front of look. A node one level deeper than
        // currentLength is added to parent and becomes the parent of a recursive call; a node at
        // the same or a higher level climbs currentLength - nextLength + 1 parents and continues
        // from that ancestor in a nested call. Trace for depths 1 A, 2 B, 1 C: root gets A, A gets
        // B, then C at depth 1 seen from B climbs 2 - 1 + 1 = 2 parents to the root, and the root
        // gets C.
        while (!look.isEmpty()) {
            // if current node was consumed in recursion, get a new one
            if (node == null) {
                // Peeks at the front pair without removing it; it is removed only once attached.
                nextLength = ((Integer) look.elementAt(0)).intValue();
                node = (SnmpTreeNode) look.elementAt(1);
            }
            // node is one level below the parent
            if (nextLength - 1 == currentLength) {
                // A null parent only comes from climbing above the root; the loop then stops.
                if (parent == null) {
                    break;
                }
                parent.add(node);
                look.remove(0);
                look.remove(0);
                // Each nested call loops until the list is empty, so recursion depth grows with
                // the number of lines and the calls unwind only at the end.
                node = attachChildren(node, nextLength, null, 0, look);
            } else if (nextLength <= currentLength) {
                // go up to the ancestor at the node's level
                int diff = currentLength - nextLength + 1;
                SnmpTreeNode temp = parent;
                for (int i = 0; i < diff; i++) {
                    temp = (SnmpTreeNode) temp.getParent();
                }
                attachChildren(temp, nextLength - 1, node, nextLength, look);
            }
        }
        return parent;
    }

    /**
     * Needs canEditTree. It always asks for a file, appending ".tree" when the name lacks it,
     * writes the root's oid as the header line and then the nodes through writeTreeNodes. On
     * success the path becomes defaultTree, is written to the settings file and the modified mark
     * is cleared; errors are printed.
     */
    private void saveTree() {
        if (!currentUser.canEditTree) {
            warnNoPermission();
            return;
        }
        try {
            final SnmpTreeNode root =
                    (SnmpTreeNode) treeModel.getRoot();

            if (root == null) {
                return;
            }
            final JFileChooser chooser = new JFileChooser();
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension("tree");
            filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upstree"));

            chooser.setFileFilter(filter);
            chooser.setCurrentDirectory(new File(defaultTree).getParentFile());
            final int result =
                    chooser.showSaveDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {
                String fileName =
                        chooser.getSelectedFile().getAbsolutePath();
                if (!fileName.endsWith(".tree")) {
                    fileName += ".tree";
                }
                final FileOutputStream output =
                        new FileOutputStream(fileName);
                output.write((root.oid + "\n").
                        getBytes());
                writeTreeNodes(root, output);
                output.close();
                //save .ini file
                defaultTree = fileName;
                final ConfigFile ini = new ConfigFile("jupsmon.ini");
                saveCommonSettings(ini);
                ini.save2("jupsmon.ini", " Java section");
                markSaved();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Maintenance data is saved on every call that passes the permission check, even when the
        // chooser was cancelled or writing failed.
        DBManutenzione.save();
    }

    /**
     * Sets the user values
     *
     * @param user the login user
     */
    public final void login(final LoginUser user) {
        // Replaces the static user that every permission check reads.
        currentUser = user;
    }

    /**
     * Writes the descendants of parent to the stream, one line per node.
     *
     * @param parent is the node whose children we will write
     */
    private void writeTreeNodes(
            final SnmpTreeNode parent,
            final FileOutputStream output) {
        try {

            // Preorder: each child is written before its own children, with one dot per level, so
            // the root's children get "." and theirs ".."; parseNodeLines turns the dots back into
            // depths. Any IOException is rethrown unchecked and ends the whole save.
            final Enumeration children = parent.children();
            while (children.hasMoreElements()) {
                final SnmpTreeNode node =
                        (SnmpTreeNode) children.nextElement();
                String prefix = "";

                for (int i = 0; i < node.getLevel(); i++) {
                    prefix += '.';
                }
                // A child's level is at least 1, so the prefix is never empty, which matters
                // because StringTokenizer skips empty fields when the line is read back.
                output.write((prefix + ',' + node.serialize() + '\n').getBytes());

                if (!node.isLeaf()) {
                    writeTreeNodes(node, output);
                }
            }
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Polls every non-folder leaf of the tree in a background thread.
     */
    public final void pollAllLeaves(final boolean skipVisibilityCheck) {
        // Collects, on the calling thread, every leaf of the whole tree that is not a folder (an
        // empty folder is a leaf too), then polls them one after another on a new thread, so tree
        // edits made after the call do not change the list.
        final SnmpTreeNode parent = (SnmpTreeNode) treeModel.
                getRoot();
        final Vector<SnmpTreeNode> leaves = new Vector<SnmpTreeNode>();
        if (parent.getChildCount() != 0) {
            for (SnmpTreeNode ui =
                    (SnmpTreeNode) parent.getFirstLeaf();
                    ui != null;
                    ui =
                    (SnmpTreeNode) ui.getNextLeaf()) {
                // isNodeDescendant always holds for the root here; the check mirrors showNodeView,
                // where getNextLeaf can leave the selected subtree.
                if (parent.isNodeDescendant(ui) && !ui.isDummy()) {
                    leaves.add(ui);
                }
            }
        }
        new Thread(new Runnable() {
            public void run() {
                for (SnmpTreeNode n : leaves) {
                    UPSnmp.pollNode(n, true);
                }
            }
        }).
                start();
    }

    /**
     * Removes a node after confirmation, together with its maintenance data.
     */
    public final void deleteNode(SnmpTreeNode node) {
        // Needs canEditTree. A node argument takes precedence over the selection; with neither an
        // error is shown, and the root is never removed.
        if (!currentUser.canEditTree) {
            warnNoPermission();
            return;
        }
        if (node == null) {
            node = getSelectedNode2();
        }
        if (node == null) {
            JOptionPane.showMessageDialog(this,
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("errnothing"),
                    "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
        } else if (node
                != treeModel.getRoot()) {
            if (JOptionPane.showConfirmDialog(
                    this, ResourceBundle.getBundle("i18n/ManagerBundle")
                    .getString("suretodelete"),
                    ResourceBundle.getBundle("i18n/ups")
                    .getString("Delete"), JOptionPane.YES_NO_OPTION)
                    != JOptionPane.YES_OPTION) {
                return;
            }
            // Removes the node with its whole subtree and notifies the tree; only the node itself
            // is passed to maintenancePanel.removeNode.
            treeModel.
                    removeNodeFromParent(node);
            selectedPath
                    = null;
            //remove data from maintenancePane
            maintenancePanel.removeNode(node);
            markModified();
        }
    }

    /**
     * Add a new Ups node to the current tree.
     */
    public final void addUps(final MapPane mapPane) {
        // Counts nodes that are not folders first: at n >= limit the dialog is refused before the
        // permission check, so with a limit of 10 and 10 devices no user can add one.
        int n = 0;

        final Enumeration enumer
                = ((SnmpTreeNode) treeModel.getRoot()).preorderEnumeration();
        while (enumer.hasMoreElements()) {
            if (!((SnmpTreeNode) enumer.nextElement())
                    .isDummy()) {
                n++;
            }
        }
        if (n >= PremiumLicense.getSpeedLimit().doubleValue()) {
            JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("licensefull"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!currentUser.canEditTree) {
            warnNoPermission();
            return;
        }
        NewUps newUps;
        // The parameter shadows the mapPane field: null opens NewUps owned by this frame,
        // otherwise owned by the given map pane.
        if (mapPane == null) //ok,show the dialog                
        {
            newUps = new NewUps(this);
        } else {
            newUps = new NewUps(mapPane);
        }
        Framer.centerWindow(
                newUps, 370, 360);
        newUps.setVisible(true);
    }

    /**
     * Inserts the node at the current selection.
     */
    public final void insertNode(final SnmpTreeNode node) {
        // Placement: with no selection the node is appended to the root; with a folder selected it
        // becomes that folder's first child; with a device selected it takes the device's index in
        // the same parent, just before it. Example: children A, B, C with B selected give A, new,
        // B, C. No permission check happens here.
        int index;
        final SnmpTreeNode selectedNode = getSelectedNode2();
        SnmpTreeNode parent;

        if (selectedNode == null) {
            parent = (SnmpTreeNode) treeModel.getRoot();
            index = treeModel.getChildCount(parent);
        } else {
            index = 0;
            if (selectedNode.isDummy()) {
                parent = selectedNode;
            } else {
                parent = (SnmpTreeNode) selectedNode.getParent();
                index = parent.getIndex(selectedNode);
            }
            if (parent == null) {
                parent = (SnmpTreeNode) treeModel.getRoot();
            }
        }
        treeModel.insertNodeInto(node, parent, index);
        markModified();
    }

    /**
     * Appends " *" only on the first change, so repeated edits do not stack marks; markSaved
     * relies on the title ending in exactly these two characters.
     */
    final void markModified() {
        if (!modified) {
            setTitle(getTitle() + " *");
        }
        modified = true;
    }

    /**
     * Removes the modified mark from the title.
     */
    private void markSaved() {
        // Cuts the last two characters, the " *" added by markModified; this holds only if nothing
        // else set the title in between.
        if (modified) {
            setTitle(getTitle().substring(0, getTitle().length() - 2));
        }
        modified =
                false;
    }

    /**
     * Returns the node of the selected tree path, or null.
     */
    protected final SnmpTreeNode getSelectedNode2() {
        return selectedPath == null ? null : (SnmpTreeNode) selectedPath.getLastPathComponent();
    }

    /**
     * Adds a new folder to the tree.
     */
    public final void newFolder(SnmpTreeNode selectedNode) {
        // Same placement rules as insertNode, but needs canEditTree. The folder gets the localized
        // default name, host "dummy" and load level 0, and inline editing starts so the user can
        // rename it at once.
        if (!currentUser.canEditTree) {
            warnNoPermission();
            return;
        }
        int index = 0;
        SnmpTreeNode parent;

        if (selectedNode == null) {
            parent = (SnmpTreeNode) treeModel.getRoot();
            index = treeModel.getChildCount(parent);
        } else {
            if (selectedNode.isDummy()) {
                parent = selectedNode;
            } else {
                parent = (SnmpTreeNode) selectedNode.getParent();
                index = parent.getIndex(selectedNode);
            }
            if (parent == null) {
                parent =
                        (SnmpTreeNode) treeModel.getRoot();
            }
        }
        final String str = ResourceBundle.getBundle("i18n/ManagerBundle").getString("newfolder");
        SnmpTreeNode leaf = new SnmpTreeNode(str, "dummy", 0, 0, null, " ", 0, 0, 0, 0, 0, 0, "public", "private", 0);
        treeModel.insertNodeInto(leaf, parent, index);
        markModified();
        tree.startEditingAtPath(leaf.getTreePath());
    }

    /**
     * Must run before the control pane, advanced control, charts and the setters that use snmp or
     * controlPane: it creates controlPane, hands the UPSnmp instance to the map and graph panes
     * and attaches the shared event log to eventLog2.
     */
    public final void setSnmp(final UPSnmp _snmp) {
        snmp = _snmp;
        controlPane = new ControlPane(snmp);
        mapPane.setManager(snmp);
        graphPane.upsSnmp = _snmp;
        eventLog2.setEventLog(UPSnmp.eventLog);
    }

    public final void showMessage(final String msg) {
        try {
            if (logArea.getLineCount() > 200) {
                logArea.replaceRange("", 0, logArea.getLineEndOffset(logArea.getLineCount() - 150));
            }
        } catch (BadLocationException ex) {
        }
        logArea.append(msg + "\n");
        System.out.println("LOG: " + msg);
    }

    /**
     * Only repaints; logArea keeps its text.
     */
    public final void clearLog() {
        // aggiornamento della UI
        repaint();
    }

    /**
     * Updates the fixed sensor slots of the sensor pane.
     */
    public final void setSamples(final int[] values) {
        // Needs at least eight values: slots 0 and 1 take kind 3 with two values each from
        // values[0..3], slots 2 to 5 take kind 4 with one of values[4..7] and a zero.
        sensorPane.updateSensor(3, 0, values[0], values[1]);
        sensorPane.updateSensor(3, 1, values[2], values[3]);
        sensorPane.updateSensor(4, 2, values[4], 0);
        sensorPane.updateSensor(4, 3, values[5], 0);
        sensorPane.updateSensor(4, 4, values[6], 0);
        sensorPane.updateSensor(4, 5, values[7], 0);
    }

    /**
     * Maps the answer codes to sensor slots and updates the sensor pane with
     * the matching values.
     */
    public final void updateSamples(final int[] answer, final int[] values) {
        // Example: answer {0x8, 0xC, 0x5, 0x9} gives slot kinds 1, 4, 3, 0, 0, 0, since 0xC also
        // skips the 0x5. Other codes are ignored.
        int k = 0;
        final int tokens[] = new int[6];
        // Codes 0x8, 0x9 and 0xC fill a slot and advance; 0xC also skips the next answer entry.
        // Seven advancing codes overflow the 6 slots.
        for (int i = 0; i < answer.length; i++) {
            switch (answer[i]) {
                case 0x8:
                    tokens[k] = 1;
                    k += 1;
                    break;
                case 0x9:
                    tokens[k] = 3;
                    k += 1;
                    break;
                case 0xC:
                    tokens[k] = 4;
                    k += 1;
                    i += 1;
                    break;
            }
        }
        // k indexes the tokens,
        // j indexes the values
        int j = 0;
        // Each slot kind reads values in order: kind 1 takes one, shown divided by 10 so 235 gives
        // 23.5; kind 3 takes two; kind 4 takes three; kind 0 takes none and clears the slot. For
        // the kinds above slot 0 reads values[0], slot 1 values[1..3] and slot 2 values[4..5], so
        // six values are needed.
        for (int i = 0; i < tokens.length; i++) {
            switch (tokens[i]) {
                case 3:
                    sensorPane.updateSensor(1, i, values[j + 1], values[j] / 10f);
                    j
                            += 2;
                    break;
                case 0:
                    sensorPane.updateSensor(-1, i, 0, 0);
                    break;
                case 1:
                    sensorPane.updateSensor(0, i, 0, values[j] / 10f);
                    j++;
                    break;
                case 4: {
                    // The two flag values are packed as (first << 1) | second, so 1 and 0 give 2.
                    sensorPane.updateSensor(2, i, (values[j + 1] << 1) | values[j + 2], values[j] / 10f);
                    j += 3;
                }
                break;
            }
        }
        // Debug dump of the slot kinds and the raw values to standard output.
        System.out.println("*********");
        for (int i = 0; i < tokens.length; i++) {
            System.out.print(tokens[i]);

        }
        System.out.println("");
        for (int i = 0; i < values.length; i++) {
            System.out.print(values[i] + " ");
        }
    }

    /**
     * Locks the tabs, shows the wait cursor, resets failure and progress, and starts a new thread
     * that repaints every 20 ms while loading stays true; each call starts another such thread,
     * and each ends once loading is cleared.
     */
    final public void startLoading() {
        lockUI.setLocked(true);
        setCursor(Cursor.WAIT_CURSOR);
        loading =
                true;
        loadFailed =
                false;
        loadProgress = 0;
        // repaints the loading animation while loading
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (loading) {
                    repaint();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ManagerUI.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Unlocks the UI; the loading animation stays if loading failed.
     */
    public final void stopLoading() {
        // Unlocking and the cursor reset happen in both cases; only the loading flag depends on
        // loadFailed.
        lockUI.setLocked(false);
        setCursor(Cursor.DEFAULT_CURSOR);
        if (!loadFailed) {
            loading = false;
        }
    }

    /**
     * Shows a view of the contained nodes as a leaf or a tree.
     */
    private void showNodeView(final SnmpTreeNode selectedNode) {
        // A folder shows a table of every device below it, the map and the maintenance panel
        // filtered to it; a device shows the standard, detail, sensor and graph panes, after which
        // updateTabs may put the IRMS pane at tab 0.
        if (selectedNode.isDummy()) {
            final Vector<SnmpTreeNode> leaves = new Vector<SnmpTreeNode>();
            for (SnmpTreeNode ui =
                    (SnmpTreeNode) selectedNode.getFirstLeaf();
                    ui != null;
                    ui =
                    (SnmpTreeNode) ui.getNextLeaf()) {
                // getNextLeaf walks on past the folder's subtree to later leaves of the whole
                // tree, so isNodeDescendant keeps only this folder's leaves; leaf folders are
                // dropped too, so an empty folder gives an empty table.
                if (selectedNode.isNodeDescendant(ui) && !ui.isDummy()) {
                    leaves.add(ui);
                }
            }
            tableModel = new SnmpTableModel(leaves, this);
            upsTable.setModel(tableModel);
            // Preferred widths for the first five columns; the model must have at least five.
            upsTable.getColumnModel().getColumn(0).setPreferredWidth(80);
            upsTable.getColumnModel().getColumn(1).setPreferredWidth(10);
            upsTable.getColumnModel().getColumn(2).setPreferredWidth(10);
            upsTable.getColumnModel().getColumn(3).setPreferredWidth(100);
            upsTable.getColumnModel().getColumn(4).setPreferredWidth(10);
            // update filter
            maintenancePanel.filterByNode(selectedNode);
            tabs.removeAll();
            tabs.add(upsScroll,
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("Ups"));
            upsScroll.getViewport().add(upsTable, null);
            tabs.add(mapPane, new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/map.png")));
            tabs.add(maintenancePanel, new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/manutenzione.png")));
        } else {
            tabs.removeAll();
            tabs.add(standardPane, new ImageIcon(UPSnmp.class.getResource("img/standard.png")));
            tabs.add(detailPane, new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/scheme.png")));
            tabs.add(sensorPane, new ImageIcon(UPSnmp.class.getResource("img/sensor.png")));
            tabs.add(graphPane, new ImageIcon(UPSnmp.class.getResource("img/" + ManagerUI.iconTheme + "/grafici.png")));
            updateTabs(selectedNode);
            // Uses the model left by the last folder view.
            tableModel.fireTableStructureChanged();
        }
    }

    /**
     * Returns every leaf of the current tree.
     */
    public static Vector<SnmpTreeNode> getAllLeaves() {
        // Unlike showNodeView and pollAllLeaves this keeps empty folders, since they are leaves
        // too; a root with no children is itself the only leaf, so the result is then just the
        // root.
        final Vector<SnmpTreeNode> vector = new Vector<SnmpTreeNode>();
        final SnmpTreeNode root = (SnmpTreeNode) treeModel.
                getRoot();
        SnmpTreeNode ui =
                (SnmpTreeNode) root.getFirstLeaf();
        while (ui != null) {
            vector.add(ui);
            ui =
                    (SnmpTreeNode) ui.getNextLeaf();
        }
        return vector;
    }

    /**
     * Returns the leaves of the current tree that match the given name or
     * hostname.
     *
     * @param name the node/component name or hostname
     */
    public static Vector<SnmpTreeNode> findNodesByName(final String name) {
        // addSample, setLabelText and setCaption take firstElement() of this result, which throws
        // NoSuchElementException when no leaf matches.
        final Vector<SnmpTreeNode> nodes = new Vector<SnmpTreeNode>();
        final Vector<SnmpTreeNode> leaves = getAllLeaves();
        for (SnmpTreeNode ui : leaves) {
            if (ui.matchesHost(name)) {
                nodes.add(ui);
            }
        }
        return nodes;
    }

    /**
     * Returns the leaves of the current tree that match the given address.
     */
    public final Vector<SnmpTreeNode> scanDevice(final InetAddress ia) {
        new Vector<SnmpTreeNode>();
        // Same scan as findNodesByName, but by address through matchesAddress.
        final Vector<SnmpTreeNode> nodes = new Vector<SnmpTreeNode>();
        final Vector<SnmpTreeNode> leaves = getAllLeaves();
        for (SnmpTreeNode ui : leaves) {
            if (ui.matchesAddress(ia)) {
                nodes.add(ui);
            }
        }
        return nodes;
    }

    /**
     * Like scanDevice, but the node's port must also equal the given port.
     */
    public final Vector<SnmpTreeNode> scanDevices(final InetAddress ia, final int port) {
        final Vector<SnmpTreeNode> leaves = new Vector<SnmpTreeNode>();
        SnmpTreeNode root = (SnmpTreeNode) treeModel.
                getRoot();
        SnmpTreeNode ui =
                (SnmpTreeNode) root.getFirstLeaf();
        while (ui != null) {
            leaves.add(ui);
            ui =
                    (SnmpTreeNode) ui.getNextLeaf();
        }
        Enumeration enumeration = leaves.elements();
        final Vector<SnmpTreeNode> nodes = new Vector<SnmpTreeNode>();
        while (enumeration.hasMoreElements()) {
            final SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
            if (node.matchesAddress(ia)
                    && node.port == port) {
                nodes.
                        add(node);
            }
        }
        return nodes;
    }

    /**
     * A fixed array in leaf order; later tree changes do not alter it.
     */
    public final static SnmpTreeNode[] getLeafArray() {
        final Vector<SnmpTreeNode> nodes =
                getAllLeaves();
        final SnmpTreeNode[] values = new SnmpTreeNode[nodes.size()];
        for (int a = 0; a < values.length; a++) {
            values[a] = (SnmpTreeNode) nodes.elementAt(a);
        }
        return values;
    }

    /**
     * Returns whatever device UPSnmp.scheduler reports as currently polled.
     */
    public final SnmpMonitorable getMonitor() {
        return UPSnmp.scheduler.getPolledDevice();
    }

    /**
     * Updates the status flags of the standard and detail panes.
     */
    public final void setFlags(final boolean[] flags) {
        // The same flag array drives the status display of both panes.
        standardPane.updateStates(flags);
        detailPane.updateStatus(flags);
    }

    /**
     * Sets the alarm flag at index; returns true if it was not set before.
     */
    public final boolean isOutletOn(final int index) {
        // Works as a latch with checkFlags: the first call for an index returns true and sets the
        // alarm; further calls return false until checkFlags clears it.
        if (!UPSnmp.getSelectedNode().alarms[index]) {
            UPSnmp.getSelectedNode().alarms[index] = true;
            return true;
        }
        return false;
    }

    /**
     * Clears the alarm flag at index if the flag is off; returns true if it was
     * cleared.
     */
    public final boolean checkFlags(final boolean[] flags, final int index) {
        // Clears only when the flag is off and the alarm is set, so it returns true once when an
        // alarm ends.
        if (!flags[index] && UPSnmp.getSelectedNode().alarms[index]) {
            UPSnmp.getSelectedNode().alarms[index] = false;
            return true;
        }
        return false;
    }

    /**
     * These setters store on UPSnmp.getSelectedNode() under field names that differ from their
     * own: this one writes model, setLocation writes serialNumber and setContact writes
     * deviceName; check the target field before changing a caller.
     */
    public final void setDeviceName(final String i) {
        UPSnmp.getSelectedNode().model = i;
    }

    public final void setLocation(final String i) {
        UPSnmp.getSelectedNode().serialNumber = i;
    }

    public final void setContact(final String i) {
        UPSnmp.getSelectedNode().
                deviceName = i;
    }

    public final void setModel(final String i) {
        UPSnmp.getSelectedNode().
                firmware = i;
    }

    public final void setSerial(final String s) {
        controlPane.setUpsName(s);
        // A null value is stored as an empty string on the node, while controlPane receives it as
        // given.
        UPSnmp.getSelectedNode().location = (s == null ? "" : s);
    }

    public final void setFirmware(final String z) {
        controlPane.setDeviceName(z);
        UPSnmp.getSelectedNode().contact = z;
    }

    public final void setPollInterval(final int i) {
        UPSnmp.getSelectedNode().capacity = i;
    }

    public final void setRetryCount(final int i) {
        UPSnmp.getSelectedNode().load = i;
    }

    public final void setTimeout(final int i) {
        // Shown as remaining time on both panes and stored as runtime.
        standardPane.setRemainingTime(i);
        detailPane.setRemainingTime(i);
        UPSnmp.getSelectedNode().runtime = i;
    }

    public final void setPort(final int i) {
        //Battery Charge level percent
        standardPane.setBatteryCharge(i);
        detailPane.setChargeLevel(i);
        UPSnmp.getSelectedNode().temperature = i;
    }

    /**
     * A value of 0 shows 0; otherwise del / 10 is integer division before the float cast, so 235
     * shows as 23.0, and the chart sample is the same truncated value, while the record file gets
     * the raw del.
     */
    public final void setPriority(final int del) {
        final Calendar c = new GregorianCalendar();
        //REPAINT VALUE
        if (del == 0) {
            standardPane.setBatteryVoltage(0.0F);
            detailPane.setBatteryVoltage(0);
        } else {
            standardPane.setBatteryVoltage((float) (del / 10));
            detailPane.setBatteryVoltage(del / 10);
        }
        UPSnmp.getSelectedNode().frequency = del;

        //SYNCHRONIZE GRAPHIC
        try {
            if (UPSnmp.isPolling()) {
                // Trim rule shared by the charting setters: drop the oldest item when the
                // fixed-range option is selected and the series is longer than the slider value,
                // or whenever it exceeds 10000 items. Here the trim runs before the add, so with a
                // slider of 100 the series settles at 101 items.
                if (UPSnmp.getSelectedNode().batteryVoltageSeries.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().batteryVoltageSeries.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().batteryVoltageSeries.delete(0, 0);
                }
                UPSnmp.getSelectedNode().batteryVoltageSeries.add(new Second(c.getTime()),
                        new Float(del / 10));
                // The first argument is the record channel: 0 here, 1 setVoltage, 2 to 4 setPair,
                // 5 setCurrent, 6 to 8 setColor, 9 to 11 setWindow, 12 to 14 setRange and 15
                // setFrequency; setEnabledAt also writes 2 and 3, and setSpan writes 10 + index.
                snmp.writeRecord(0, c.getTime(), del);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike setPriority the division is in float, so 235 shows as 23.5 battery current; the raw
     * value is stored as batteryLevel.
     */
    public final void setThreshold(final float vol) {
        if (vol == 0) {
            detailPane.setBatteryCurrent(0);
        } else {
            detailPane.setBatteryCurrent(vol / 10f);
        }
        UPSnmp.getSelectedNode().batteryLevel = vol;
    }

    /**
     * Shown as the system value on the detail pane and stored as loadPercent.
     */
    public final void setMode(final int cnt) {
        detailPane.setSystemValue(cnt);
        UPSnmp.getSelectedNode().loadPercent = cnt;
    }

    /**
     * Shown as input frequency in tenths, so 500 gives 50.0, and stored raw as inputVoltage; while
     * polling it is charted on currentSeriesA with record channel 1, and any exception there is
     * swallowed.
     */
    public final void setVoltage(final float frq) {
        if (frq == 0) {
            detailPane.setInputFrequency(0);
        } else {
            detailPane.setInputFrequency(frq / 10f);
        }
        UPSnmp.getSelectedNode().inputVoltage = frq;
        //SYNCHRONIZATION
        final Calendar c = new GregorianCalendar();
        try {
            if (UPSnmp.isPolling()) {
                if (UPSnmp.getSelectedNode().currentSeriesA.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().currentSeriesA.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().currentSeriesA.delete(0, 0);
                }
                UPSnmp.getSelectedNode().currentSeriesA.add(new Second(c.getTime()),
                        new Float(frq / 10f));
                snmp.writeRecord(1, c.getTime(), (long) frq);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * index must be 0 to 2; the other two phases are redrawn from their last stored values.
     */
    public final void setVoltageAt(final float hz, final int index) {
        floatValues[index] = hz;
        detailPane.setInputCurrent(floatValues[0], floatValues[1], floatValues[2]);
        UPSnmp.getSelectedNode().phaseLevels[index] = hz;
    }

    /**
     * Only the given phase changes in intValues, but both panes get all three. Phase 0 is always
     * charted while polling; phases 1 and 2 only when the node is not MONOMONO.
     */
    public final void setPair(final int volts, final int idx) {
        intValues[idx] = volts;
        standardPane.setInputVoltages(intValues[0], intValues[1], intValues[2]);
        detailPane.setInputVoltage(intValues[0], intValues[1], intValues[2]);
        UPSnmp.getSelectedNode().phaseRatings[idx] = volts;
        final Calendar c = new GregorianCalendar();
        try {
            if (UPSnmp.isPolling()) {
                if (idx == 0) {
                    UPSnmp.getSelectedNode().voltageSeriesA.add(new Second(c.getTime()),
                            new Integer(volts));
                    snmp.writeRecord(2, c.getTime(), volts);
                }
                if (UPSnmp.getSelectedNode().type != StandardPane2.Type.MONOMONO) {
                    // IF NOT MONO-MONO GRAPH
                    if (idx == 1) {
                        UPSnmp.getSelectedNode().voltageSeriesB.add(new Second(c.getTime()),
                                new Integer(volts));
                        snmp.writeRecord(3, c.getTime(), volts);
                    }
                    if (idx == 2) {
                        UPSnmp.getSelectedNode().voltageSeriesC.add(new Second(c.getTime()),
                                new Integer(volts));
                        snmp.writeRecord(4, c.getTime(), volts);
                    }
                }
                // Here the trims run after the adds, so with a slider of 100 a series settles at
                // 100 items; all three series are trimmed on every call, whatever idx is.
                if (UPSnmp.getSelectedNode().voltageSeriesA.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().voltageSeriesA.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().voltageSeriesA.delete(0, 0);
                }
                if (UPSnmp.getSelectedNode().voltageSeriesB.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().voltageSeriesB.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().voltageSeriesB.delete(0, 0);
                }
                if (UPSnmp.getSelectedNode().voltageSeriesC.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().voltageSeriesC.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().voltageSeriesC.delete(0, 0);
                }
            }
        } catch (final Exception except) {
        }
    }

    /**
     * Writes deviceName, the same field setContact writes, and shows it on the IRMS label.
     */
    public final void setStatus(final String string) {
        UPSnmp.getSelectedNode().deviceName = string;
        irmsPane.irmsLabel.setText(UPSnmp.getSelectedNode().deviceName);
    }

    /**
     * Stores the raw value as errorCount and passes it to IRMSNMPManager.setStatus for the IRMS
     * component.
     */
    public final void selectOutlet(final int aa) {
        UPSnmp.getSelectedNode().errorCount = aa;
        IRMSNMPManager.setStatus(irmsPane.irmsComponent, aa);
    }

    /**
     * Given the channel index, writes the current and the load percentage.
     */
    public final void setOutletLimit(final int i, final int level) {
        // level is in tenths of an ampere, so 125 shows "12.5 A". The percentage is level * 10 /
        // ratedCurrents[i] in integer arithmetic: with a rating of 16 it is 1250 / 16 = 78; the
        // rating must be non-zero.
        irmsPane.topFields[i].setText(((float) level / 10) + " A");
        final int z = (level * 10) / (IRMSComponent.ratedCurrents[i]);

        irmsPane.bottomFields[i].setText(z + " %");

        irmsPane.irmsComponent.outlets[i].current = ((float) level) / 10;
        UPSnmp.getSelectedNode().channelValues[i] = level;
    }

    /**
     * The new state depends on the old one through nextLineState; the result is also stored in
     * channelLimits, the same array setOutletState writes.
     */
    public final void setOutletDelay(final int index, final int state) {
        irmsPane.irmsComponent.outlets[index].state = IRMSNMPManager.nextLineState(
                state, irmsPane.irmsComponent.outlets[index].state);
        UPSnmp.getSelectedNode().channelLimits[index] = irmsPane.irmsComponent.outlets[index].state;
    }

    /**
     * Given the channel index, write the channel state.
     */
    public final void setOutletState(final int index, final int state) {
        // Same as setOutletDelay, but the transition comes from nextOutletState.
        irmsPane.irmsComponent.outlets[index].
                state = IRMSNMPManager.nextOutletState(state,
                irmsPane.irmsComponent.outlets[index].state);
        UPSnmp.getSelectedNode().channelLimits[index] = irmsPane.irmsComponent.outlets[index].state;
    }

    /**
     * Given the channel index, writes the channel name.
     */
    public final void setOutletName(final int index, final String st) {
        UPSnmp.getSelectedNode().channelNames[index] = st;
        irmsPane.irmsComponent.outlets[index].
                name = st;
    }

    /**
     * Stores the line voltage as phaseRatings[index] and shows it; only when seg is true and
     * polling is on is it charted, index 0 on lineASeries with record channel 2 and index 1 on
     * lineBSeries with channel 3. Unlike most charting setters there is no catch here, so
     * exceptions reach the caller.
     */
    public final void setEnabledAt(final int i, final int index, final boolean seg) {
        UPSnmp.getSelectedNode().phaseRatings[index] = i;
        irmsPane.lineVoltageFields[index].setText(i + " V");

        if (!seg) {
            return;
        }
        // add the sample to the charts and to the record file

        final Calendar c = new GregorianCalendar();
        if (UPSnmp.isPolling()) {
            if (index == 0) {
                UPSnmp.getSelectedNode().lineASeries.add(new Second(c.getTime()),
                        new Integer(i));
                snmp.writeRecord(2, c.getTime(), i);
            }
            if (index == 1) {
                UPSnmp.getSelectedNode().lineBSeries.add(new Second(c.getTime()),
                        new Integer(i));
                snmp.writeRecord(3, c.getTime(), i);
            }
            // Trims after the adds, so with a slider of 100 each line series settles at 100 items.
            if (UPSnmp.getSelectedNode().lineASeries.
                    getItemCount() > graphPane.rangeSlider.getValue()
                    && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().lineASeries.
                    getItemCount() > 10000) {
                UPSnmp.getSelectedNode().lineASeries.delete(0, 0);
            }
            if (UPSnmp.getSelectedNode().lineBSeries.
                    getItemCount() > graphPane.rangeSlider.getValue()
                    && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().lineBSeries.
                    getItemCount() > 10000) {
                UPSnmp.getSelectedNode().lineBSeries.delete(0, 0);
            }

        }
    }

    /**
     * Stored as batteryStatus on the node; no pane is updated.
     */
    public final void setLimit(final int status) {
        UPSnmp.getSelectedNode().batteryStatus = status;
    }

    /**
     * Shown as output frequency in tenths on both panes (499 gives 49.9), stored raw as
     * batteryTemperature and charted on loadSeriesA with record channel 5.
     */
    public final void setCurrent(final float bankID) {
        if (bankID == 0) {
            standardPane.setOutputFrequency(0);
            detailPane.setOutputFrequency(0);
        } else {
            standardPane.setOutputFrequency(bankID / 10f);
            detailPane.setOutputFrequency(bankID / 10f);
        }
        UPSnmp.getSelectedNode().batteryTemperature = bankID;
        //synchronization
        final Calendar c = new GregorianCalendar();
        try {
            if (UPSnmp.isPolling()) {
                if (UPSnmp.getSelectedNode().loadSeriesA.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().loadSeriesA.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().loadSeriesA.delete(0, 0);
                }
                UPSnmp.getSelectedNode().loadSeriesA.add(new Second(c.getTime()),
                        new Float(bankID / 10f));
                snmp.writeRecord(5, c.getTime(), (long) bankID);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The three output values go to both panes and to inputMin, inputNominal and inputMax. While
     * polling the first is charted on currentSeriesB (channel 6), and the second and third only
     * for TRITRI nodes, on currentSeriesC and loadSeriesB (channels 7 and 8). All three series are
     * trimmed before the adds.
     */
    public final void setColor(final int len, final int nom, final int amps) {
        standardPane.setOutputVoltages(len, nom, amps);
        detailPane.setOutputVoltage(len, nom, amps);
        UPSnmp.getSelectedNode().inputMin = len;
        UPSnmp.getSelectedNode().inputNominal = nom;
        UPSnmp.getSelectedNode().inputMax = amps;

        //sincronizzo i grafici
        final Calendar c = new GregorianCalendar();
        try {
            if (UPSnmp.isPolling()) {
                if (UPSnmp.getSelectedNode().currentSeriesB.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().currentSeriesB.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().currentSeriesB.delete(0, 0);
                }
                if (UPSnmp.getSelectedNode().currentSeriesC.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().currentSeriesC.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().currentSeriesC.delete(0, 0);
                }
                if (UPSnmp.getSelectedNode().loadSeriesB.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().loadSeriesB.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().loadSeriesB.delete(0, 0);
                }
                UPSnmp.getSelectedNode().currentSeriesB.add(new Second(c.getTime()),
                        new Integer(len));
                snmp.writeRecord(6, c.getTime(), len);
                // three-phase only
                if (UPSnmp.getSelectedNode().type == StandardPane2.Type.TRITRI) {
                    UPSnmp.getSelectedNode().currentSeriesC.add(new Second(c.getTime()),
                            new Integer(nom));
                    snmp.writeRecord(7, c.getTime(), nom);
                    UPSnmp.getSelectedNode().loadSeriesB.add(new Second(c.getTime()),
                            new Integer(amps));
                    snmp.writeRecord(8, c.getTime(), amps);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only the detail pane is updated; nothing is stored on the node or charted.
     */
    public final void setSchedule(final int priority, final int idx,
            final int max) {
        detailPane.setOutputCurrent(priority, idx, max);
    }

    /**
     * The load values go to both panes and to the node's output fields; the first is charted on
     * frequencySeriesC (channel 9) and, for TRITRI nodes, the others on powerSeriesB and
     * powerSeriesC (channels 10 and 11).
     */
    public final void setWindow(final int priority, final int idx,
            final int max) {
        standardPane.setLoadPercents(priority, idx, max);
        detailPane.setOutputLoad(priority, idx, max);
        UPSnmp.getSelectedNode().outputMin = priority;
        UPSnmp.getSelectedNode().outputNominal = idx;
        UPSnmp.getSelectedNode().outputMax = max;

        final Calendar c = new GregorianCalendar();
        try {
            if (UPSnmp.isPolling()) {
                if (UPSnmp.getSelectedNode().frequencySeriesC.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().frequencySeriesC.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().frequencySeriesC.delete(0, 0);
                }
                if (UPSnmp.getSelectedNode().powerSeriesB.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().powerSeriesB.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().powerSeriesB.delete(0, 0);
                }
                if (UPSnmp.getSelectedNode().powerSeriesC.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().powerSeriesC.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().powerSeriesC.delete(0, 0);
                }
                UPSnmp.getSelectedNode().frequencySeriesC.add(new Second(c.getTime()),
                        new Integer(priority));
                snmp.writeRecord(9, c.getTime(), priority);
                // three-phase only
                if (UPSnmp.getSelectedNode().type == StandardPane2.Type.TRITRI) {
                    UPSnmp.getSelectedNode().powerSeriesB.add(new Second(c.getTime()),
                            new Integer(idx));
                    snmp.writeRecord(10, c.getTime(), idx);
                    UPSnmp.getSelectedNode().powerSeriesC.add(new Second(c.getTime()),
                            new Integer(max));
                    snmp.writeRecord(11, c.getTime(), max);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Charts on lineSeries[index] with record channel 10 + index, so indexes 0 and 1 share
     * channels 10 and 11 with setWindow; it trims after the add and has no catch.
     */
    public final void setSpan(final int i, final int index) {
        if (UPSnmp.isPolling()) {
            final Calendar c = new GregorianCalendar();
            UPSnmp.getSelectedNode().lineSeries[index].add(new Second(c.getTime()),
                    new Integer(i));
            snmp.writeRecord(10 + index, c.getTime(), i);
            if (UPSnmp.getSelectedNode().lineSeries[index].
                    getItemCount() > graphPane.rangeSlider.getValue()
                    && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().lineSeries[index].
                    getItemCount() > 10000) {
                UPSnmp.getSelectedNode().lineSeries[index].delete(0, 0);
            }
        }
    }

    /**
     * This and the next four forward to controlPane, which setSnmp creates, and store the raw
     * value on the node.
     */
    public final void setLevel(final int mode) {
        controlPane.selectMode(mode);
        UPSnmp.getSelectedNode().faultCode = mode;
    }

    public final void setGain(final int g) {
        controlPane.setPort(g);
        UPSnmp.getSelectedNode().warningCode = g;
    }

    public final void setOffset(final int i) {
        controlPane.setDelay(i);
        UPSnmp.getSelectedNode().eventCode = i;
    }

    public final void setCount(final int i) {
        controlPane.setRetries(i);
        UPSnmp.getSelectedNode().testResult = i;
    }

    public final void setFlag(final int aa) {
        controlPane.setEnabledFlag(aa);
        UPSnmp.getSelectedNode().selfTestCode = aa;
    }

    /**
     * Reports an on-battery trap for the named node and queries it.
     */
    public final void addSample(final String string, final Number number,
            final Number number2) {
        // The trap text names number2 as seconds on battery and number as minutes of autonomy; the
        // node is found by name and queried, so the name must match a leaf.
        UPSnmp.setStatus(string, "Trap: On Battery (for " + number2 + " sec.)"
                + " remaining autonomy: " + number + " min.");
        UPSnmp.queryNode((SnmpTreeNode) findNodesByName(string).firstElement());
        repaint();
    }

    /**
     * Requires UPSnmp.managerUi to be built. showAlert in mode 0 uses alertGlass, which the
     * constructor creates only when mode was 0 at construction time.
     */
    public static void setAlertMode(int val) {
        mode = val;
        // The main window is built before the setting is read: mode 1 blocks on the message.
        UPSnmp.managerUi.messageDialog.setModal(val == 1);
    }

    /**
     * Shows an alert according to the configured mode.
     */
    public final void showAlert(final String name, final String details) {
        // Mode 5 shows a popup and, since it is not 0, also the message dialog. Mode 0 shows the
        // alert window for about five seconds by setting alertCountdown to 500. Every other mode
        // sends name, current time and details to messageDialog, which blocks in mode 1 because it
        // is modal there.
        if (mode == 5) {
            PopUpMessage.showMessage(null, name + ": " + details);
        }
        if (mode == 0) {
            Framer.centerWindow(alertWindow, 800, 600);
            alertGlass.setText(details);
            alertCountdown = 500;
            alertWindow.setVisible(true);
        } else {
            final Vector<String> msg = new Vector<String>();
            msg.add(name);
            msg.add(new Date().toString());
            msg.add(details);
            messageDialog.showMessage(msg);
        }
        repaint();
    }

    /**
     * Reports a received trap for the named node in its status, then queries the first leaf
     * matching the name.
     */
    public final void setLabelText(final String string) {
        UPSnmp.setStatus(string,
                ResourceBundle.getBundle("i18n/ManagerBundle").getString("receivedtrap") + " " + string + ":\n"
                + ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmadded"));
        UPSnmp.queryNode((SnmpTreeNode) findNodesByName(string).firstElement());
        repaint();
    }

    /**
     * Queries the first leaf matching the name, without a status message.
     */
    public final void setCaption(final String val) {
        UPSnmp.queryNode((SnmpTreeNode) findNodesByName(val).firstElement());
        repaint();
    }

    /**
     * Sets the phase layout on the standard pane and the node; the MONOMONO and TRITRI checks in
     * the charting setters read the node's type.
     */
    public final void showPane(final StandardPane2.Type type) {
        standardPane.setType(type);
        UPSnmp.getSelectedNode().type = type;
        UPSnmp.getSelectedNode().refresh();
    }

    /**
     * Bypass values go to both panes and the node; min is charted on loadSeriesC (channel 12),
     * nominal and max on frequencySeriesA and frequencySeriesB (channels 13 and 14) unless the
     * node is MONOMONO.
     */
    public final void setRange(final int min, final int nominal, final int max) {
        standardPane.setBypassVoltages(min, nominal, max);
        detailPane.setBypassVoltage(min, nominal, max);
        UPSnmp.getSelectedNode().bypassMin = min;
        UPSnmp.getSelectedNode().bypassNominal = nominal;
        UPSnmp.getSelectedNode().bypassMax = max;

        //sincronizzazione grafici
        final Calendar c = new GregorianCalendar();
        try {
            if (UPSnmp.isPolling()) {
                if (UPSnmp.getSelectedNode().loadSeriesC.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().loadSeriesC.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().loadSeriesC.delete(0, 0);
                }
                if (UPSnmp.getSelectedNode().frequencySeriesA.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().frequencySeriesA.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().frequencySeriesA.delete(0, 0);
                }
                if (UPSnmp.getSelectedNode().frequencySeriesB.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().frequencySeriesB.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().frequencySeriesB.delete(0, 0);
                }
                UPSnmp.getSelectedNode().loadSeriesC.add(new Second(c.getTime()),
                        new Integer(min));
                snmp.writeRecord(12, c.getTime(), min);
                //NOT MONO-MONO
                if (UPSnmp.getSelectedNode().type != StandardPane2.Type.MONOMONO) {
                    UPSnmp.getSelectedNode().frequencySeriesA.add(new Second(c.getTime()),
                            new Integer(nominal));
                    snmp.writeRecord(13, c.getTime(), nominal);
                    UPSnmp.getSelectedNode().frequencySeriesB.add(new Second(c.getTime()),
                            new Integer(max));
                    snmp.writeRecord(14, c.getTime(), max);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Bypass frequency in tenths (500 gives 50.0) on both panes, stored raw as batteryCharge and
     * charted on powerSeriesA with record channel 15.
     */
    public final void setFrequency(final float val) {
        if (val == 0) {
            standardPane.setBypassFrequency(0);
            detailPane.setBypassFrequency(0);
        } else {
            standardPane.setBypassFrequency(val / 10f);
            detailPane.setBypassFrequency(val / 10f);
        }
        UPSnmp.getSelectedNode().batteryCharge = val;
        //sincronizzo i grafici                
        final Calendar c = new GregorianCalendar();
        try {
            if (UPSnmp.isPolling()) {
                if (UPSnmp.getSelectedNode().powerSeriesA.
                        getItemCount() > graphPane.rangeSlider.getValue()
                        && graphPane.fixedRangeRadio.isSelected() || UPSnmp.getSelectedNode().powerSeriesA.
                        getItemCount() > 10000) {
                    UPSnmp.getSelectedNode().powerSeriesA.delete(0, 0);
                }
                UPSnmp.getSelectedNode().powerSeriesA.add(new Second(c.getTime()),
                        new Float(val / 10f));
                snmp.writeRecord(15, c.getTime(), (long) val);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stored as loadLevel on the node; no pane is updated.
     */
    public final void setBank(final int level) {
        UPSnmp.getSelectedNode().loadLevel = level;
    }

    public final void setChannel(final int seg) {
        UPSnmp.getSelectedNode().efficiency = seg;
    }

    public final void repaintUi() {
        repaint();
    }

    /**
     * Stops monitoring of the selected node and repaints.
     */
    public final void connect() {
        // getSelectedNode returns UPSnmp's selected node, not the tree selection of
        // getSelectedNode2; this marks it as not monitored, and disconnect marks it monitored.
        final SnmpTreeNode node = (SnmpTreeNode) getSelectedNode();
        node.setMonitored(false);
        repaint();
    }

    public final void disconnect() {
        getSelectedNode().setMonitored(true);
        repaint();
    }

    /**
     * Clears the values shown by the standard and IRMS panes.
     */
    public final void clearPanels() {
        // Twenty-five false flags reset the standard pane's states; every IRMS outlet loses its
        // name and state, each channel's two fields are blanked, and so are the two line voltage
        // fields.
        final boolean[] temp = new boolean[25];
        final StandardPane2 pane = standardPane;
        pane.updateStates(temp);

        {
            final IRMSStandardPane irmsPane2 = irmsPane;

            for (int i = 0; i < irmsPane2.irmsComponent.outlets.length; i++) {
                irmsPane2.irmsComponent.outlets[i].name = "";
                irmsPane2.irmsComponent.outlets[i].state = 0;
            }
            for (int i = 0; i
                    < irmsPane2.topFields.length; i++) {
                irmsPane2.topFields[i].
                        setText("");
                irmsPane2.bottomFields[i].
                        setText("");
            }
            irmsPane2.lineVoltageFields[0].setText("");
            irmsPane2.lineVoltageFields[1].setText("");
        }
    }

    /**
     * Only moves the node's path to the front of the history; the tree's root stays as it is.
     */
    public final void setTreeRoot(final SnmpTreeNode node) {
        selectPath(node.getPathString());
    }

    /**
     * Update the path history with the new node.
     *
     * @param toString the new path (for example Network:/folder/host)
     */
    public final void selectPath(final String toString) {
        // Removing first avoids duplicates: history A, B, C and a selection of C give C, A, B; the
        // combo then shows the path.
        pathHistory.remove(toString);
        pathHistory.insertElementAt(toString, 0);
        pathCombo.getModel().setSelectedItem(toString);
    }

    /**
     * Forces a graph update based on the current selected node.
     */
    public final void refreshTree() {
        // Only the charts are redrawn; the tree is not touched.
        graphPane.updateCharts();
    }

    public final IRMSComponent getIrmsComponent() {
        return irmsPane.irmsComponent;
    }

    /**
     * The node UPSnmp has selected for polling, which the setters above also write to.
     */
    public final SnmpTreeNode getSelectedNode() {
        return UPSnmp.getSelectedNode();
    }

    public final SnmpTreeNode getTreeRoot() {
        return (SnmpTreeNode) treeModel.getRoot();
    }

    /**
     * Returns the current tree model.
     */
    public static DefaultTreeModel getTreeModel() {
        return treeModel;

    }

    /**
     * Paints the tab area while loading: a grey circle with a green sweep for progress, a tinted
     * circle during connection attempts, or a crossed circle with "Failed". The tabs themselves
     * are not painted until loading ends, when the default painting takes over.
     */
    class MyLayerUI extends AbstractLayerUI<JComponent> {

        /**
         * Dash phase step, cycling 0 to 9; each painted frame advances it so the outline's dashes
         * appear to turn.
         */
        private int angle = 0;
        private ManagerUI owner = ManagerUI.this;

        MyLayerUI() {
            super();
        }

        @Override
        protected void paintLayer(Graphics2D g2, JXLayer<? extends JComponent> l) {
            //paints the layered component
            int w = l.getWidth();
            int h = l.getHeight();
            if (owner.loading) {
                String result = "Loading... " + owner.loadProgress + "%";
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                if (owner.loadFailed) {
                    g2.drawString("Failed", w / 2 - 30, h / 4 * 3);
                    g2.setColor(new Color(128, 128, 255));
                    g2.fillArc((int) (w / 2 - 50), h / 2 - 50, 100, 100, 0, 360);
                    g2.setStroke(new BasicStroke(5.0f));
                    g2.setColor(Color.WHITE);
                    g2.drawArc((int) (w / 2 - 50), h / 2 - 50, 100, 100, 0, 360);
                    g2.drawLine(w / 2 - 20, h / 2 - 20, w / 2 + 20, h / 2 + 20);
                    g2.drawLine(w / 2 - 20, h / 2 + 20, w / 2 + 20, h / 2 - 20);
                    return;
                }
                g2.setColor(Color.GRAY);
                g2.fillArc((int) (w / 2 - 50), h / 2 - 50, 100, 100, 0, 360);
                g2.setColor(Color.GREEN);
                // Starts at 90 degrees (the top) and sweeps clockwise by progress * 3.6 degrees:
                // 25 percent gives -90, a quarter circle.
                g2.fillArc((int) (w / 2 - 50), h / 2 - 50, 100, 100, 90, (int) (-owner.loadProgress * 3.6));
                // Dashes and gaps of 5π each with phase π * angle, so the ten steps of angle shift
                // the pattern by exactly one dash-plus-gap period of 10π.
                g2.setStroke(new BasicStroke(5.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                        0.5f, new float[]{5 * (float) Math.PI, 5 * (float) Math.PI}, (float) Math.PI * angle));
                if (connectAttempts > 0) {
                    result = "Attempt " + connectAttempts + " of 3";
                    // A full circle covers the progress sweep, its blue rising with each attempt.
                    g2.setColor(new Color(128, 128, 128 + connectAttempts * 127 / 3));
                    g2.fillArc((int) (w / 2 - 50), h / 2 - 50, 100, 100, 0, 360);
                }

                g2.setColor(Color.WHITE);
                g2.drawArc((int) (w / 2 - 50), h / 2 - 50, 100, 100, 0, 360);

                try {
                    // Each frame pauses 20 ms before angle advances.
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                    Logger.getLogger(ManagerUI.class.getName()).log(Level.SEVERE, null, ex);
                }
                angle = (angle + 1) % 10;
                g2.setColor(Color.BLACK);
                g2.drawString(result, w / 2 - 30, h / 4 * 3);

            } else {
                super.paintLayer(g2, l);
            }
        }
    }
}
