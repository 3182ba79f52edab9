package Venus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static Venus.manager.MainWindowFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.manager.AdvancedControl;
import Venus.manager.ControlPane;
import Venus.manager.IRMSStandardPane;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;
import Venus.manager.TrapListener;

import com.galberio.SNMP.ManagerScheduler;
import com.galberio.SNMP.SnmpEventReportDispatcher;
import com.galberio.swing.LoginUser;
import com.galberio.util.EventLog;
import com.lanrotor.util.ConfigFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The SNMP device jobs against Debian's snmpd (stubs/snmpd/snmpd.conf) on 127.0.0.1: the main window, trap
 * listener and scheduler are joined as UPSnmp.main joins them after the licence check.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(OrderAnnotation.class)
class SnmpDeviceJobsTest {

    /**
     * Prefix of the standard UPS MIB; tests append object and instance, e.g. UPS + "1.5.0" is
     * checked as upsIdentName.
     */
    private static final String UPS = "1.3.6.1.2.1.33.1.";
    /**
     * Prefix of the IRMS outlet objects; the test appends column and outlet, e.g. "3.3" and "4.3"
     * for outlet 3.
     */
    private static final String IRMS = "1.3.6.1.4.1.5491.5.1.2.6.";
    private SnmpAgent agent;
    private UPSnmp upsmon;
    /**
     * The UPS node inserted in setup and selected by most tests; its fields are read back as the
     * GUI fills them.
     */
    private SnmpTreeNode ups;

    @BeforeAll
    void startAgentAndProgram() throws Exception {
        // Created first because node() reads agent.port.
        agent = new SnmpAgent();

        ManagerUI ui = UPSnmp.managerUi;
        ui.login(new LoginUser("admin", "", new char[0], true, true, true, false, true, true, true, true));
        upsmon = new UPSnmp();
        // The event log must exist before the window, scheduler or trap listener can log anything.
        UPSnmp.eventLog = new EventLog("", ManagerUI.eventLog2);
        ui.setSnmp(upsmon);
        ui.setSize(900, 760);
        // Shown on the event thread and waited for, so the tree exists before nodes are inserted
        // and clicked.
        SwingUtilities.invokeAndWait(() -> ui.setVisible(true));
        // Listens on UDP 162, where the snmptrap commands in test 5 send; binding a port below
        // 1024 usually needs privileges on Unix.
        SnmpEventReportDispatcher trapDispatcher = new SnmpEventReportDispatcher(162);
        trapDispatcher.addListener(new TrapListener(ui));
        new Thread(trapDispatcher).start();
        // Static, like the main program's scheduler; @AfterAll stops it.
        UPSnmp.scheduler = new ManagerScheduler(upsmon);

        // The last argument is 10 for the UPS nodes here and 11 for the IRMS nodes.
        ups = node("UPS", 10);
        SwingUtilities.invokeAndWait(() -> ui.insertNode(ups));
    }

    @AfterAll
    void stopAgentAndScheduler() throws Exception {
        // The scheduler is stopped before the agent that it polls.
        UPSnmp.scheduler.stop();
        agent.stop();
    }

    private SnmpTreeNode node(String name, int type) {
        // Every node built here points at the loopback agent, with "public" to read and "private"
        // to write.
        return new SnmpTreeNode(name, "127.0.0.1", agent.port, 0, null, null, 0, 0, 0, 0, 1, 3, "public", "private", type);
    }

    private static void run(String... command) throws Exception {
        // Runs a net-snmp command with its output on the console; a non-zero exit fails the test,
        // with the command line as the message.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), String.join(" ", command));
    }

    private static void waitFor(Callable<Boolean> condition, String what) throws Exception {
        // The deadline is 40000 ms; the condition is tried every 100 ms until then.
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            try {
                // An exception from the condition, e.g. a component not built yet, counts as not
                // yet true.
                if (condition.call())
                    return;
            } catch (Exception notYet) {
            }
            Thread.sleep(100);
        }
        // Times out with a message naming what was awaited.
        throw new AssertionError("timed out waiting for " + what);
    }

    private static List<String> texts(Container c) {
        List<String> texts = new ArrayList<String>();
        // Collects the text of every text component and label that find returns under c, so tests
        // can look for a value anywhere on screen.
        for (Component t : find(c, Component.class, new ArrayList<Component>()))
            if (t instanceof JTextComponent)
                texts.add(((JTextComponent) t).getText());
            else if (t instanceof javax.swing.JLabel)
                texts.add(((javax.swing.JLabel) t).getText());
        return texts;
    }

    /** Answers the next option pane (confirm or input) with its first button, typing the input if any. */
    private static void answer(String input) throws Exception {
        // A one-element array lets the lambda hand back the pane it found.
        final JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> {
            // Scans every showing window; if several hold a pane, the last one found wins.
            for (Window w : Window.getWindows())
                if (w.isShowing() && !find(w, JOptionPane.class, new ArrayList<JOptionPane>()).isEmpty())
                    pane[0] = find(w, JOptionPane.class, new ArrayList<JOptionPane>()).get(0);
            return pane[0] != null;
        }, "an option pane");
        // Typing and clicking run on the event thread; input null leaves the pane's text field
        // untouched, as for a confirm box.
        SwingUtilities.invokeAndWait(() -> {
            if (input != null)
                find(pane[0], JTextField.class, new ArrayList<JTextField>()).get(0).setText(input);
            find(pane[0], JButton.class, new ArrayList<JButton>()).get(0).doClick();
        });
        // Waiting for the pane to close keeps the next answer() from finding this same pane again.
        waitFor(() -> !pane[0].isShowing(), "the option pane to close");
    }

    private static void click(AbstractButton button) {
        // invokeLater, not invokeAndWait: the click may open a modal pane that blocks the event
        // thread until answer() closes it, so waiting here would hang the test.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Clicks the device in the tree, as the user selects it: its tabs, polling, the walk. */
    private void select(SnmpTreeNode node) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTree tree = UPSnmp.managerUi.tree;
            tree.scrollPathToVisible(node.getTreePath());
            // The click lands at the centre of the node's row, so the tree's own mouse handling
            // selects it.
            java.awt.Rectangle r = tree.getPathBounds(node.getTreePath());
            int x = r.x + r.width / 2, y = r.y + r.height / 2;
            long now = System.currentTimeMillis();
            tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1));
            tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
        // Returns only once the program reports this node selected and polling.
        waitFor(() -> UPSnmp.getSelectedNode() == node && UPSnmp.isPolling(), "the walk of " + node);
    }

    @Test
    @Order(1)
    void upsValuesReachThePanes() throws Exception {
        select(ups);
        // The agent serves 229 and 35, which must appear in some label or text field.
        waitFor(() -> texts(UPSnmp.managerUi).contains("229") && texts(UPSnmp.managerUi).contains("35"), "input voltage and load in the panes");
        waitFor(() -> "Rack UPS".equals(ups.location) && ups.outputMin == 35, "the walked values on the node");
        // Status 9 together with monitored is what test 6 waits for when communication is lost, so
        // neither may hold here.
        assertTrue(!ups.monitored && ups.status != 9, "communication up");
        // periodic polling adds the values to the node's charts
        waitFor(() -> ups.voltageSeriesA.getItemCount() >= 2, "two polls charted");
        // Index 1 is the second charted poll, which must still read 229.
        assertEquals(229, ups.voltageSeriesA.getValue(1).intValue());
    }

    @Test
    @Order(2)
    void setCommandsReachTheAgent() throws Exception {
        select(ups);
        ControlPane control = null;
        // Selecting the node opens the ControlPane frame; if several exist, the last in the frame
        // list is used.
        for (Frame f : Frame.getFrames())
            if (f instanceof ControlPane)
                control = (ControlPane) f;
        // The first two text fields take upsIdentName and upsIdentAttachedDevices; the first
        // button sends them.
        List<JTextField> fields = find(control.getContentPane(), JTextField.class, new ArrayList<JTextField>());
        fields.get(0).setText("Server room");
        fields.get(1).setText("7 hosts");
        click(find(control.getContentPane(), JButton.class, new ArrayList<JButton>()).get(0));
        waitFor(() -> agent.value(UPS + "1.5.0").equals("Server room"), "upsIdentName set");
        waitFor(() -> agent.value(UPS + "1.6.0").equals("7 hosts"), "upsIdentAttachedDevices set");

        // Built directly; its first three buttons are shutdown delay, reboot and Wake-on-LAN, as
        // the awaited values show.
        AdvancedControl advanced = new AdvancedControl(upsmon);
        List<JButton> buttons = find(advanced.getContentPane(), JButton.class, new ArrayList<JButton>());
        click(buttons.get(0));
        // Each command first asks for confirmation (answered with no input), then for the number.
        answer(null);
        answer("120");
        waitFor(() -> agent.value(UPS + "8.2.0").equals("120"), "upsShutdownAfterDelay set");
        click(buttons.get(1));
        answer(null);
        answer("300");
        waitFor(() -> agent.value(UPS + "8.4.0").equals("300"), "upsRebootWithDuration set");

        // Wake-on-LAN: the magic packet goes to the address the user types
        try (DatagramSocket wol = new DatagramSocket(9, InetAddress.getLoopbackAddress())) {
            // The socket is bound before the click so the packet cannot be missed; with no packet,
            // receive fails after 10 s.
            wol.setSoTimeout(10000);
            click(buttons.get(2));
            answer("00:1a:2b:3c:4d:5e");
            answer("127.0.0.1");
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            wol.receive(packet);
            // A magic packet is 6 bytes of 0xFF followed by 16 copies of the 6-byte MAC: 6 + 16 ×
            // 6 = 102.
            assertEquals(102, packet.getLength());
            byte[] mac = { 0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e };
            for (int i = 0; i < 16; i++)
                assertArrayEquals(mac, java.util.Arrays.copyOfRange(packet.getData(), 6 + 6 * i, 12 + 6 * i));
        }
    }

    @Test
    @Order(3)
    void irmsOutletCommandsReachTheAgentAndThePane() throws Exception {
        SnmpTreeNode irms = node("IRMS", 11);
        SwingUtilities.invokeAndWait(() -> UPSnmp.managerUi.insertNode(irms));
        select(irms);
        IRMSStandardPane pane = (IRMSStandardPane) SwingUtilities.getAncestorOfClass(IRMSStandardPane.class, UPSnmp.managerUi.getIrmsComponent());
        // outlets[2] is outlet 3; state 1 is awaited as "on line A" and state 2 as "on line B".
        waitFor(() -> pane.irmsComponent.outlets[2].state == 1 && "Outlet 3".equals(pane.irmsComponent.outlets[2].name), "outlet 3 on line A");
        waitFor(() -> texts(pane).contains("IRMS ready"), "the IRMS status text");
        // Redraws the pane from the node, checking that the status text is stored on the node and
        // not only in the widget.
        SwingUtilities.invokeAndWait(() -> irms.pushToGui(UPSnmp.managerUi, false)); // as on selecting the node again
        assertTrue(texts(pane).contains("IRMS ready"), "the stored status text shown again");
        List<JToggleButton> buttons = find(pane, JToggleButton.class, new ArrayList<JToggleButton>());
        // Sets the outlet directly instead of clicking it; toggle button 2 switches it off and
        // button 1 moves it to line B.
        pane.irmsComponent.selectedOutlet = 2;
        waitFor(() -> buttons.get(2).isEnabled(), "the pane unlocked with the node's write community");
        click(buttons.get(2)); // off
        answer(null);
        waitFor(() -> agent.value(IRMS + "3.3").equals("1"), "outlet 3 switched off");
        click(buttons.get(1)); // on line B
        answer(null);
        waitFor(() -> agent.value(IRMS + "4.3").equals("1") && agent.value(IRMS + "3.3").equals("0"), "outlet 3 on line B");
        waitFor(() -> pane.irmsComponent.outlets[2].state == 2, "outlet 3 shown on line B");
        // Puts both outlet columns back to 0 and drops the node, so later tests see the agent and
        // tree as before.
        run("snmpset", "-v1", "-c", "private", "127.0.0.1:" + agent.port, IRMS + "3.3", "i", "0", IRMS + "4.3", "i", "0");
        SwingUtilities.invokeAndWait(() -> ManagerUI.getTreeModel().removeNodeFromParent(irms));
    }

    @Test
    @Order(7)
    void autoWalkPollsEveryUpsOfTheTree() throws Exception {
        SnmpTreeNode silent = new SnmpTreeNode("Silent UPS", "127.0.0.2", agent.port, 0, null, null, 0, 0, 0, 0, 1, 3, "public", "private", 10);
        SwingUtilities.invokeAndWait(() -> UPSnmp.managerUi.insertNode(silent));
        // The settings file is saved and written back after 500 ms, so the Walker reads the
        // one-second interval while later runs keep the original file.
        byte[] settings = Files.readAllBytes(new File("jupsmon.ini").toPath());
        ConfigFile ini = new ConfigFile("jupsmon.ini");
        ini.setString("System", "autowalk", "1000");
        ini.setString("System", "enableAW", "1");
        ini.save2("jupsmon.ini", "");
        Date before = new Date();
        // Walker is an inner class of this upsmon; the daemon flag keeps the thread from holding
        // the JVM open.
        Thread walker = new Thread(upsmon.new Walker());
        walker.setDaemon(true);
        walker.start();
        Thread.sleep(500);
        Files.write(new File("jupsmon.ini").toPath(), settings);
        waitFor(() -> ups.lastUpdate.after(before), "a ping of the UPS");
        waitFor(() -> silent.status == 9, "the silent UPS shown as lost");
        assertTrue(ups.status != 9);
    }

    @Test
    @Order(5)
    void trapRefreshesTheNodeAndRunsTheAlarmAction() throws Exception {
        select(ups);
        // the agent now lists alarm 2 (on battery) in its alarm table
        run("snmpset", "-v1", "-c", "private", "127.0.0.1:" + agent.port, UPS + "6.2.1.2.1", "o", UPS + "6.3.2");
        run("snmptrap", "-v1", "-c", "public", "127.0.0.1:162", "1.3.6.1.2.1.33.2", "127.0.0.1", "6", "3", "42",
                UPS + "6.2.1.2.1", "o", UPS + "6.3.2");
        // the trap marks the node, the alarm walk that follows lists the alarm in the status pane
        // and runs the action set for it
        javax.swing.ListModel<?> alarms = alarmList();
        // The status pane must list exactly one alarm, with the message of state 2.
        waitFor(() -> alarms.getSize() == 1 && com.galberio.swing.StateListCellRenderer.stateMessages[2].equals(alarms.getElementAt(0)), "the alarm in the status pane");
        assertTrue(ups.alarms[2], "alarm action of event 2 run");
        assertTrue(ups.status != 1 && ups.status != 9, "node shown in alarm");
        // Clears alarm row 1 again with an all-zero OID, so later tests see no active alarm.
        run("snmpset", "-v1", "-c", "private", "127.0.0.1:" + agent.port, UPS + "6.2.1.2.1", "o", "0.0.0.0.0.0.0.0.0.0.0");

        // an IRMS trap whose third varbind is not a number is not read as a UPS's on-battery trap
        SnmpTreeNode irms = new SnmpTreeNode("IRMS 3", "127.0.0.3", agent.port, 0, null, null, 0, 0, 0, 0, 1, 3, "public", "private", 11);
        SwingUtilities.invokeAndWait(() -> UPSnmp.managerUi.insertNode(irms));
        // Four string varbinds, so the third one ("ops") is not a number.
        run("snmptrap", "-v1", "-c", "public", "127.0.0.1:162", "1.3.6.1.4.1.5491.8", "127.0.0.3", "6", "1", "42",
                "1.3.6.1.2.1.1.5.0", "s", "irms3", "1.3.6.1.2.1.1.6.0", "s", "lab", "1.3.6.1.2.1.1.4.0", "s", "ops", "1.3.6.1.2.1.1.1.0", "s", "IRMS");
        // A cold-start trap (generic 0) from the same address; its log line marks that the earlier
        // trap has been dealt with.
        run("snmptrap", "-v1", "-c", "public", "127.0.0.1:162", "1.3.6.1.4.1.5491.8", "127.0.0.3", "0", "0", "42");
        // logArea is private, so it is read by reflection.
        Field logField = ManagerUI.class.getDeclaredField("logArea");
        logField.setAccessible(true);
        JTextComponent log = (JTextComponent) logField.get(UPSnmp.managerUi);
        String coldStart = ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap8") + " 127.0.0.3";
        waitFor(() -> log.getText().contains(coldStart), "the next trap handled");
        SwingUtilities.invokeAndWait(() -> ManagerUI.getTreeModel().removeNodeFromParent(irms));
        // The UPS on-battery text must not have been logged for the IRMS trap.
        assertFalse(log.getText().contains("Estimated min. remaining:"));
    }

    private static javax.swing.ListModel<?> alarmList() {
        // The first StandardPane2 in the window holds the alarm list as its first JList.
        com.galberio.graph.StandardPane2 pane = find(UPSnmp.managerUi, com.galberio.graph.StandardPane2.class, new ArrayList<com.galberio.graph.StandardPane2>()).get(0);
        return find(pane, javax.swing.JList.class, new ArrayList<javax.swing.JList>()).get(0).getModel();
    }

    @Test
    @Order(6)
    void lostCommunicationIsShownAndCleared() throws Exception {
        select(ups);
        // With the agent stopped, the next polls fail; order 6 restarts it before test 7 needs it.
        agent.stop();
        waitFor(() -> ups.status == 9 && ups.monitored && UPSnmp.managerUi.loadFailed, "communication lost");
        agent.start();
        // Recovery clears both marks that were set on loss.
        waitFor(() -> !ups.monitored && ups.status != 9, "communication back");
    }
}
