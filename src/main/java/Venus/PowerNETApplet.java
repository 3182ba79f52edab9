/*
 * Swing applet that shows a device tree, a device table and two gauge panes, all fed by a remote
 * RMI service. init builds the layout and the tree click handler. start looks up the service,
 * shows a login frame, then polls the service every 10 seconds for a fresh tree model and loading
 * status, and rebuilds the table on the event thread. A tree click sends the selected row to the
 * server and sets loading, which keeps a repaint thread running so MyLayerUI can draw a progress
 * circle over the tabs until a poll reports 100 percent. The setter methods route incoming values
 * to standardPane and detailPane.
 */
package Venus;

import Io.IRMSComponent;

import Venus.manager.ManagerGui;
import Venus.manager.MessageDialog;
import Venus.manager.SnmpTableModel;
import Venus.manager.SnmpTreeNode;
import Venus.manager.TreeCellRend;

import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.graph.ColorRenderer;
import com.galberio.graph.DetailPane;
import com.galberio.graph.LabelRenderer;
import com.galberio.graph.StandardPane2;
import com.galberio.swing.LoginUser;
import com.galberio.swing.PNGLoginService;
import com.galberio.swing.UserAdmin;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.rmi.Naming;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;
import org.jdesktop.swingx.JXLoginPane;

public class PowerNETApplet extends JApplet implements ManagerGui{

  /**
   * Set in start through Naming.lookup and used for every remote call; it stays null if the lookup
   * fails.
   */
  RemoteInterface remoteService = null;

  private MessageDialog messageDialog;
  private JTabbedPane tabbedPane;
  private StandardPane2 standardPane;
  private DetailPane detailPane;

  JTree treeView;
  private SnmpTableModel tableModel;
  private JTable table;

  LoginUser loginUser;
  /**
   * Host of the last selected node, or null when the last selection was a type 5 node;
   * startLoading's thread uses it to find the node to push once loading ends.
   */
  String selectedName = null;

  /**
   * Keeps the polling loop in start alive; stop clears it, so the loop ends after its current 10
   * second sleep.
   */
  private boolean running = true;

  /**
   * True while a selection is loading: MyLayerUI draws the overlay instead of the tabs, and
   * startLoading's repaint thread keeps running. Only stopLoading clears it, and only when
   * commLost is false.
   */
  boolean loading = false;

  /**
   * commLost, loadingProgress and the static timeout mirror the server's values: each poll
   * overwrites them, startLoading resets the first two, and MyLayerUI reads all three when
   * painting.
   */
  public boolean commLost = false;
  public int loadingProgress = 0;
  public static int timeout = 0;

  /**
   * Passed to the JXLayer in init and toggled by startLoading and stopLoading; init then installs
   * MyLayerUI as the layer's UI.
   */
  private LockableUI lockUI = new LockableUI(); // org.jdesktop.jxlayer.plaf.ext.LockableUI
  
    public void init(){

        try{
            // A failure to set the system look and feel is ignored, and the default look stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }catch (Exception ex) { 
        }

        running = true;

        SnmpTreeNode.loadIcons();

        // tableModel is still null here, so JTable creates its own empty default model until the
        // first poll sets a real one.
        table = new JTable(tableModel);

        table.getTableHeader().setReorderingAllowed(true);
        table.getTableHeader().setResizingAllowed(true);

        table.setRowHeight(40);

        table.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
            }   
        });

        // Placeholder root shown until the first poll replaces the whole tree model.
        treeView = new JTree(new SnmpTreeNode("Network:", "dummy", 0, 0, null,null, 0, 0, 0, 0, 0, 0, "", "", 1));


        JScrollPane tableScroller = new JScrollPane();


        tableScroller.getViewport().add(table,null);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Color.class, new ColorRenderer());
        table.setDefaultRenderer(String.class, new LabelRenderer());
        tableScroller.getViewport().add(table,null);


        messageDialog = new MessageDialog("PowerNETGuard Messenger", false);


        JScrollPane treeScroller = new JScrollPane();
        treeScroller.getViewport().add(treeView,null);

        tabbedPane = new JTabbedPane();

        standardPane = new StandardPane2();
        detailPane = new DetailPane();


        tabbedPane.add(tableScroller, ResourceBundle.getBundle("i18n/ManagerBundle").getString("Ups"));

        JPanel inputPanel = new JPanel();
        inputPanel.add(standardPane);
        tabbedPane.add(inputPanel, new ImageIcon(
            UPSnmp.class.getResource("img/standard.png")));

        JPanel advancedPanel = new JPanel();
        advancedPanel.add(detailPane);
        tabbedPane.add(advancedPanel, new ImageIcon(
            UPSnmp.class.getResource("img/experience/scheme.png")));

        add(treeScroller, BorderLayout.WEST);

        // The layer wraps the tabs so MyLayerUI can paint the loading overlay in their place.
        JXLayer<JComponent> layer = new JXLayer<JComponent>(tabbedPane, lockUI);
        layer.setUI(new MyLayerUI());


        add(layer, BorderLayout.CENTER);

        this.setSize(new Dimension(800, 632));

        
        // The login is checked before anything else, and a click outside any row does nothing. On
        // a row, the handler selects the node on the server, starts the loading overlay and pushes
        // the node's data to this GUI at once; startLoading's thread pushes it again when loading
        // ends.
        treeView.addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent e) {
            int selRow = treeView.getRowForLocation(e.getX(), e.getY());
            TreePath selPath = treeView.getPathForLocation(e.getX(), e.getY());


            if (!loginUser.authorized) {
              JOptionPane.showMessageDialog(PowerNETApplet.this,
                  ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
                  "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
              return;
            }

            if (selRow != -1) {
              SnmpTreeNode node = (SnmpTreeNode) selPath.getLastPathComponent();

              selectNode(node);
              
              startLoading();

              node.pushToGui(PowerNETApplet.this, true);
            }
          }
        });
  }

    public void start() {

        running = true;

        try {
            // The RMI name puts the host the applet was loaded from between // and /PowerNETGuard.
            // On failure the error is printed and remoteService stays null, so the first remote
            // call in the runner throws and the outer catch ends that thread.
            remoteService = (RemoteInterface)Naming.lookup("//"+getCodeBase().getHost()+"/PowerNETGuard");
        }catch(Exception e) {
           System.out.println("PowerNETApplet exception: " + e.getMessage());
           e.printStackTrace();
        }

        // Login and polling run off the event thread because both block: the login wait checks
        // every 100 ms, and each poll cycle sleeps 10 seconds.
        Thread runner = new Thread(new Runnable() {

            public void run() {

                try {           
                    // The user list comes from the server and goes to the login service together
                    // with this applet.
                    Vector loginUsers = remoteService.getLoginUsers();

                    JXLoginPane.JXLoginFrame frame = JXLoginPane.showLoginFrame(new PNGLoginService(loginUsers, PowerNETApplet.this));
                    JXLoginPane login = frame.getPanel();
                    login.setMessage("Welcome to PowerNETGuard");
                    login.setSaveMode(JXLoginPane.SaveMode.NONE);
                    login.setUserName(UserAdmin.root.name);            
                    frame.setIconImage(Toolkit.getDefaultToolkit().getImage(
                        UPSnmp.class.getResource("img/UPSnmp.gif")));
                    frame.setTitle("PowerNETGuard 4.1");
                    frame.setVisible(true);

                    // Blocks this thread until the login frame is closed by any means.
                    try{
                        while(frame.isVisible())
                            Thread.sleep(100);
                    }catch (InterruptedException e) { e.printStackTrace(); }

                    // loginUser is set only through login(); if the frame closed without it being
                    // set, the whole JVM exits.
                    if (loginUser==null)
                        System.exit(0);


                    // Each cycle reads the tree model and the three status values, ends loading
                    // when progress reaches 100, hands the tree to the event thread, then sleeps
                    // 10 seconds.
                    while(true && running) {

                        System.out.println("xxx");
                        final DefaultTreeModel rt = remoteService.getTreeModel();

                        commLost = remoteService.getCommlost();
                        loadingProgress = remoteService.getLoadingProgress();
                        timeout = remoteService.getTimeout();

                        // stopLoading runs on this polling thread; if commLost was also reported,
                        // loading stays set and the overlay shows the failed state.
                        if (loadingProgress == 100) {
                            stopLoading();                                  
                        }


                        // Swing components are changed only on the event thread; rt is final so
                        // this runnable can capture it.
                        SwingUtilities.invokeLater(new Runnable() {
                          public void run() {
                        treeView.setModel(rt);

                        SnmpTreeNode root = (SnmpTreeNode) rt.getRoot();
                        // A root with no children means a single device: the table model is built
                        // from this applet alone, and the tab title is UPS followed by the root's
                        // name.
                        if (root.getChildCount() ==0) {

                            tabbedPane.setTitleAt(0, "UPS " + root.toString());

                            tableModel = new SnmpTableModel(PowerNETApplet.this);
                            table.setModel(tableModel);

                        } else {
                            
                            // Otherwise each non-dummy leaf under the root becomes one table row,
                            // in tree leaf order.
                            Vector vec = new Vector();

                            for(SnmpTreeNode node = (SnmpTreeNode) root.getFirstLeaf(); node != null; node = (SnmpTreeNode) node.getNextLeaf()) {
                                if (root.isNodeDescendant(node) && !node.isDummy()) {
                                    vec.add(node);
                                }
                            }

                            tableModel = new SnmpTableModel(vec, PowerNETApplet.this);
                            table.setModel(tableModel);
                            // Widths are set again on every poll because setModel rebuilds the
                            // columns from the new model; this code needs at least five columns.
                            table.getColumnModel().getColumn(0).setPreferredWidth(80);
                            table.getColumnModel().getColumn(1).setPreferredWidth(10);
                            table.getColumnModel().getColumn(2).setPreferredWidth(10);
                            table.getColumnModel().getColumn(3).setPreferredWidth(100);
                            table.getColumnModel().getColumn(4).setPreferredWidth(10);   

                            tabbedPane.setTitleAt(0, "UPS @ " + root.toString());

                        }


                        // The renderer is installed once; the check stops a new TreeCellRend from
                        // being created on every poll.
                        if (!(treeView.getCellRenderer() instanceof TreeCellRend))
                            treeView.setCellRenderer(new TreeCellRend());
                          }
                        });

                        // An interrupt only cuts this sleep short; the loop goes on while running
                        // is true.
                        try {
                            Thread.sleep(10000);
                        }catch(InterruptedException e) {}

                    }//while

                }catch (Exception e) {
                    System.out.println("PowerNETApplet exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }


        });

        runner.start();
    }
    public void stop() {
       // Stops only the polling loop; the repaint thread depends on loading, not on running.
       running = false;
    }

    /**
     * Collects every leaf whose matchesHost accepts the name and returns the first one in leaf
     * order. At least one leaf must match, otherwise elementAt(0) throws
     * ArrayIndexOutOfBoundsException.
     */
    public final SnmpTreeNode findNode(String selectedName) {

        Vector leaves = getAllLeaves();

        Vector nodes = new Vector();
        for(Iterator i = leaves.iterator(); i.hasNext();) {
            SnmpTreeNode lf = (SnmpTreeNode)i.next();
            if (lf.matchesHost(selectedName))
                nodes.add(lf);
        }

        return (SnmpTreeNode)nodes.elementAt(0);
    }
    /**
     * Lists the leaves of the current tree model by following getNextLeaf from the root's first
     * leaf until it returns null.
     */
    private Vector<SnmpTreeNode> getAllLeaves() {
        Vector v = new Vector();

        SnmpTreeNode root = (SnmpTreeNode)treeView.getModel().getRoot();

        for(SnmpTreeNode lf = (SnmpTreeNode)root.getFirstLeaf(); lf != null; lf = (SnmpTreeNode)lf.getNextLeaf()) {
            v.add(lf);
        }

        return v;
    }

    /**
     * Shows an error dialog when the user is not authorized. Otherwise it sends the server the
     * index of the first selected tree row, not the node itself, so the tree must have a
     * selection. A RemoteException is printed and leaves selectedName unchanged.
     */
    public final void selectNode(SnmpTreeNode node) {

      if (!loginUser.authorized) {
        JOptionPane.showMessageDialog(null,
                                      ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
                                      "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
        return;

      }
      try {

        // nodes of type 5 are not forwarded to the server
        if (node.nodeType != 5) {

          remoteService.select(treeView.getSelectionRows()[0]);

          selectedName = node.host; 
        } else {
          selectedName = null;
        }
      } catch (java.rmi.RemoteException e) { e.printStackTrace(); }

    } //selectNode

//ManagerGui inteface methods implementation
    public void login(LoginUser loginUser) {

        // start checks this field after the login frame closes and exits the JVM if it is still
        // null.
        this.loginUser = loginUser;
    }

    public SnmpMonitorable getMonitor(){

        return null;
    }

    public void updateSamples(int[] inBase, int[] outBase){
    }

    public void setSamples(int[] outBase){
    }

    /**
     * Resets the status fields so the overlay starts at 0 percent with no stale failure, then
     * starts a thread that repaints every 20 ms while loading is true. When loading ends, that
     * thread finds the node by selectedName and pushes its data again; a null selectedName skips
     * the push.
     */
    public final void startLoading() {

        lockUI.setLocked(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        loading = true;

        commLost = false;

        loadingProgress = 0;

        Thread t = new Thread(new Runnable() {
          public void run() {

            while(loading) {
              repaint();

              try {Thread.sleep(20);}catch(InterruptedException e){}

            }
          
            if (selectedName != null)
              findNode(selectedName).pushToGui(PowerNETApplet.this, true); // load properties after loading circle

          }
        });
        t.start();


    } //startLoading


    /**
     * The cursor and lock are restored at once, but when commLost is set, loading stays true, so
     * the overlay keeps showing the failed cross and startLoading's thread keeps repainting.
     */
    public final void stopLoading() {

        lockUI.setLocked(false);
        setCursor(Cursor.getDefaultCursor());

        if (!commLost)
            loading = false;
    }

    public void setOutletState(int outlet, int state){}
    public void setOutletDelay(int outlet, int delay){}
    public void setOutletName(int outlet, java.lang.String name){}
    public void setOutletLimit(int outlet, int value){}
    public void selectOutlet(int row){}

    public SnmpTreeNode getTreeRoot(){return null;}
    public void refreshTree(){}

    public void setTreeRoot(SnmpTreeNode root){}

    public void showMessage(String message){}

    public void clearLog(){
      repaint();
    }

    public Vector<SnmpTreeNode> scanDevices(InetAddress localHost, int mode){return null;}

    public Vector<SnmpTreeNode> scanDevice(InetAddress inetAddress){return null;}

    public void disconnect(){
      repaint();
    }

    public void connect(){}

    /**
     * The same flag array goes to both panes.
     */
    public void setFlags(boolean[] flags){
      standardPane.updateStates(flags);
      detailPane.updateStatus(flags);
    }

    public boolean isOutletOn(int outletNum){return false;}

    public boolean checkFlags(boolean[] flags, int option){return false;}

    public void setDeviceName(String name){}

    public void setLocation(String s){}

    public void setContact(String s){}

    public void setModel(String s){}

    public void setSerial(String s){}
    public void setFirmware(String s){}

    public void setPollInterval(int val){}

    public void setRetryCount(int val){}

    /**
     * The value goes unchanged to the remaining time on both panes.
     */
    public void setTimeout(int val){
      standardPane.setRemainingTime(val);
      detailPane.setRemainingTime(val);
    }

    /**
     * The value goes unchanged to the battery charge on both panes.
     */
    public void setPort(int val){
      standardPane.setBatteryCharge(val);
      detailPane.setChargeLevel(val);
    }

    /**
     * Only detailPane shows this value, as its system value.
     */
    public void setMode(int val){
      detailPane.setSystemValue(val);
    }

    /**
     * Only detailPane shows this, as input frequency in tenths: 500 becomes 50.0.
     */
    public void setVoltage(float val){
      if(val == 0.0f) {
        detailPane.setInputFrequency(0.0f);
      } else {
        detailPane.setInputFrequency(val/10.0f);
      }
    }

    /**
     * Last three values given to setPair, one per index 0 to 2; each call updates one slot and
     * resends all three.
     */
    private int intValues[] = new int[3];

    /**
     * Stores one input current in floatValues at index i, which must be 0, 1 or 2, then resends
     * all three, so slots not yet set show 0.
     */
    public void setVoltageAt(float val, int i){

      floatValues[i] = val;
      detailPane.setInputCurrent(floatValues[0], floatValues[1], floatValues[2]);
    }
    public void setLimit(int val){

    }

    /**
     * Output frequency in tenths on both panes, for example 499 becomes 49.9.
     */
    public void setCurrent(float val){
      if(val == 0.0f) {
        standardPane.setOutputFrequency(0.0f);
        detailPane.setOutputFrequency(0.0f);
      } else {
        standardPane.setOutputFrequency(val/10.0f);
        detailPane.setOutputFrequency(val/10.0f);
      }
    }

    /**
     * Last three input currents from setVoltageAt; field initializers run at construction, so the
     * array exists before any setter is called.
     */
    private float floatValues[] = new float[3];

    /**
     * Three output voltages go as given to both panes.
     */
    public void setColor(int r, int y, int b){
      standardPane.setOutputVoltages(r, y, b);

      detailPane.setOutputVoltage(r, y, b);
    }

    /**
     * Three load percentages go as given to both panes.
     */
    public void setWindow(int r, int y, int b){
      standardPane.setLoadPercents(r, y, b);

      detailPane.setOutputLoad(r, y, b);
    }

    /**
     * Bypass frequency in tenths on both panes, for example 501 becomes 50.1.
     */
    public void setFrequency(float val){
      if(val == 0.0f) {
        standardPane.setBypassFrequency(0.0f);
        detailPane.setBypassFrequency(0.0f);
      } else {
        standardPane.setBypassFrequency(val/10.0f);
        detailPane.setBypassFrequency(val/10.0f);
      }

    }

    /**
     * Three bypass voltages go to both panes in the order given.
     */
    public void setRange(int lowest, int current, int highest){
      standardPane.setBypassVoltages(lowest, current, highest);
      detailPane.setBypassVoltage(lowest, current, highest);
    }

    public void setBank(int outletCount){
    }

    public void setChannel(int bankCount){}

    /**
     * Stores one input voltage at index i, which must be 0, 1 or 2, then resends all three to both
     * panes.
     */
    public void setPair(int val, int i){
      intValues[i] = val;

      standardPane.setInputVoltages(intValues[0], intValues[1], intValues[2]);
      detailPane.setInputVoltage(intValues[0], intValues[1], intValues[2]);
    }

    public void setLevel(int val){}

    public void setGain(int i){}

    public void setOffset(int i){}

    public void setCount(int i){}

    public void setFlag(int val){}
    public void addSample(String arg0, Number arg1, Number arg2) {}

    /**
     * Builds a trap notice from two bundle strings placed around the given name, then shows it in
     * the messenger as a row of name, current time and message.
     */
    public void setLabelText(String arg0) {
      String msg = ResourceBundle.getBundle(
              "i18n/ManagerBundle").getString("receivedtrap") + " " + arg0 +
              ":\n" + ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmadded");
      Vector v = new Vector();
      v.add(arg0);
      v.add(new java.util.Date().toString());
      v.add(msg);
      messageDialog.showMessage(v);
    }
    public void setCaption(String arg0) {
    }
    /**
     * Switches the display type of the standard pane.
     */
    public void showPane(StandardPane2.Type type) {
      standardPane.setType(type);

    }

    public IRMSComponent getIrmsComponent() {
      return null;
    }

    public SnmpTreeNode getSelectedNode() {
      return null;
    }

    public void setStatus(String arg0) {
    }
    public void setEnabledAt(int arg0, int arg1, boolean arg2) {
    }
    public void setSpan(int arg0, int arg1) {
    }

    /**
     * Battery voltage in tenths using int division: 125 gives 12, so both panes get the quotient
     * with the remainder dropped.
     */
    public void setPriority(int val){
      if(val == 0) {
        standardPane.setBatteryVoltage(0.0f);
        detailPane.setBatteryVoltage(0);
      } else {
        standardPane.setBatteryVoltage((float)(val/10));
        detailPane.setBatteryVoltage(val/10);
      }
    }

    /**
     * Battery current in tenths, shown on the detail pane only.
     */
    public void setThreshold(float val){
      if(val == 0.0f) {
        detailPane.setBatteryCurrent(0.0f);
      } else {
        detailPane.setBatteryCurrent(val/10.0f);
      }
    }

    /**
     * Output current as min, max and current, shown on the detail pane only.
     */
    public void setSchedule(int min, int max, int current){
      detailPane.setOutputCurrent(min, max ,current);
    }

    /**
     * Paints the loading overlay in place of the tabs while owner.loading is true, and falls back
     * to the default layer painting otherwise.
     */
    class MyLayerUI extends AbstractLayerUI<JComponent> {

        /**
         * Dash phase step, cycling through 0 to 9 with each painted frame.
         */
        private int angle = 0;

        private PowerNETApplet owner;

        MyLayerUI() {

          super();
          owner = PowerNETApplet.this;
        }

        @Override
        protected void paintLayer(Graphics2D g2, JXLayer<? extends JComponent> l) {

          int w = l.getWidth();
          int h = l.getHeight();

          // The wrapped tabs are not painted while loading, because super.paintLayer is reached
          // only after this block.
          if (owner.loading) {

            String s = "Loading... " + owner.loadingProgress + "%";

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Failure view: a blue-grey disc with a white ring, a cross and the word Failed; the
            // progress text is not drawn.
            if (owner.commLost) {
              g2.drawString("Failed", w/2 - 30, h /4*3);
              g2.setColor(new Color(128, 128, 255));
              g2.fillArc(w/2 - 50, h/2 - 50, 100, 100, 0 , 360);
              g2.setStroke(new BasicStroke(5));
              g2.setColor(Color.WHITE);
              g2.drawArc(w/2 - 50, h/2 - 50, 100, 100, 0 , 360);
              g2.drawLine(w/2 - 20, h/2 - 20, w/2 + 20, h/2 + 20);
              g2.drawLine(w/2 - 20, h/2 + 20, w/2 + 20, h/2 - 20);
              return;
            }

            g2.setColor(Color.GRAY);
            g2.fillArc(w/2 - 50, h/2 - 50, 100, 100, 0 , 360);
            g2.setColor(Color.GREEN);
            // The green sweep starts at the top (90 degrees), and its negative extent makes it run
            // clockwise: 50 percent gives -180, half the circle, and 100 gives a full circle.
            g2.fillArc(w/2 - 50, h/2 - 50, 100, 100, 90 , (int)-(owner.loadingProgress * 3.6));

            // Dashes and gaps are each 5π long, and the phase moves by π per frame, so ten frames
            // (angle 0 to 9) shift the pattern through one full 10π period and the ring seems to
            // rotate.
            g2.setStroke(new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.5f, new float[]{5 * (float)Math.PI, 5 * (float)Math.PI}, (float)Math.PI * angle));

            // During retries the disc is filled again over the green sweep, with more blue on each
            // attempt: timeout 1 gives blue 170 and timeout 3 gives 255; the text becomes the
            // attempt count.
            if (timeout>0) {
              s = "Attempt " + timeout + " of 3";
              g2.setColor(new Color(128,128,128 + timeout * 127 / 3));
              g2.fillArc(w/2 - 50, h/2 - 50, 100, 100, 0, 360);
            }

            g2.setColor(Color.WHITE);
            g2.drawArc(w/2 - 50, h/2 - 50, 100, 100, 0 , 360);

            // The 20 ms pause and the angle step happen once per painted frame, so the animation
            // speed follows the repaint rate of startLoading's thread.
            try {Thread.sleep(20);}catch(InterruptedException e){}
            angle = (angle + 1) % 10;
            g2.setColor(Color.BLACK);
            g2.drawString(s, w/2 - 30, h /4*3);
            return;
          }

          // default painting when not loading
          super.paintLayer(g2, l);
          
        }//paintLayer

 }//class MyLayerUI


} //PowerNETApplet
