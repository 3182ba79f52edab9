/*
 * Drives the device tree of the shared main window the way a user does, through ManagerUI's
 * methods, popup and file menus, dialogs and a Robot mouse drag. The tests work on the folders
 * Site A and Site B of the tree loaded at start. They add UPS nodes through the NewUps dialog with
 * newUps, so nodes from one test can remain for the next. Covered are a folder created, renamed
 * and deleted, UPS properties with polling of a local snmpd, a drag between folders, saving and
 * reopening a tree file, the licence device limit, and a folder's table and map views.
 */
package Venus.manager;

import static Venus.manager.MainWindowFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import Venus.SnmpAgent;

import com.galberio.swing.UserAdmin;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The device tree jobs, run through ManagerUI's own methods and menus, as the user starts them. */
class ManagerUITreeTest {

    /**
     * Set once in start; every test in the class shares this window.
     */
    static ManagerUI ui;
    /**
     * Supplies the menu, button and message texts the helpers search by.
     */
    static final ResourceBundle B = ResourceBundle.getBundle("i18n/ManagerBundle");

    @BeforeAll
    static void start() throws Exception {
        ui = MainWindowFixture.start();
        ui.login(UserAdmin.root);
    }

    /**
     * Matches by toString and returns null when no child has the name, which the waitUntil
     * conditions rely on.
     */
    static SnmpTreeNode child(SnmpTreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).toString().equals(name)) {
                return (SnmpTreeNode) parent.getChildAt(i);
            }
        }
        return null;
    }

    /** What a press on the node's row sets before a popup or toolbar action. */
    static void select(SnmpTreeNode n) {
        // Sets only selectedPath, which the popup and toolbar actions read; the tree's own
        // selection is not moved.
        ui.selectedPath = n.getTreePath();
    }

    static JMenuItem item(JPopupMenu menu, String key) {
        return find(menu, JMenuItem.class, m -> B.getString(key).equals(m.getText()));
    }

    /** Opens NewUps from the toolbar's action, fills it in and presses Create. */
    static SnmpTreeNode newUps(SnmpTreeNode folder, String name, int typeIndex) throws Exception {
        select(folder);
        // addUps opens a modal dialog, so it runs later on the EDT and this thread stays free to
        // fill the dialog in.
        later(() -> ui.addUps(null));
        // The host field still holding its placeholder identifies the new dialog.
        JTextField host = waitFor(JTextField.class, t -> "xxx.xxx.xxx.xxx".equals(t.getText()));
        NewUps dialog = (NewUps) javax.swing.SwingUtilities.getWindowAncestor(host);
        JTextField nameField = find(dialog, JTextField.class, t -> B.getString("new").equals(t.getText()));
        onEdt(() -> {
            host.setText("127.0.0.1");
            nameField.setText(name);
            // typeIndex selects an entry of the dialog's first combo box; index 1 gives node type
            // 12, and index 2 gives 11 after a save and open.
            find(dialog, JComboBox.class, c -> true).setSelectedIndex(typeIndex);
        });
        press(B.getString("create"));
        // Create adds the node on the EDT, so the child is polled for; it can still be null if the
        // wait gives up.
        waitUntil(() -> child(folder, name) != null);
        return child(folder, name);
    }

    @Test
    void treeFromIniFileNewFolderRenameDelete() throws Exception {
        SnmpTreeNode site = child(ui.getTreeRoot(), "Site A");
        assertNotNull(site, "tree of default.tree (jupsmon.ini defaulttree) shown");

        onEdt(() -> ui.newFolder(site));
        // The new folder is expected as the site's first child.
        SnmpTreeNode folder = (SnmpTreeNode) site.getChildAt(0);
        assertTrue(folder.isDummy());
        assertEquals(B.getString("newfolder"), folder.toString());

        // rename from the folder popup: the name is edited in the tree
        select(folder);
        onEdt(() -> {
            // Any edit in progress is stopped first; the rename item then starts editing, the
            // editor's text field takes the new name, and stopEditing commits it.
            ui.tree.stopEditing();
            item(ui.folderPopup, "rename").doClick();
            find(ui.tree, JTextField.class, t -> true).setText("Room 1");
            ui.tree.stopEditing();
        });
        assertEquals("Room 1", folder.toString());

        // deleteNode asks for confirmation in a modal dialog, so it runs later and pressYes
        // answers it.
        later(() -> ui.deleteNode(folder));
        pressYes();
        waitUntil(() -> folder.getParent() == null);
        assertNull(child(site, "Room 1"));
    }

    @Test
    void newUpsAndPropertiesKeepTheNodeTypeAndPollTheEditedPort() throws Exception {
        SnmpTreeNode site = child(ui.getTreeRoot(), "Site A");
        SnmpTreeNode ups = newUps(site, "UPS props", 1);
        assertEquals(12, ups.nodeType);
        assertEquals("127.0.0.1", ups.host);

        // A local snmpd on a free port, stopped in finally.
        SnmpAgent agent = new SnmpAgent();
        try {
            select(ups);
            later(() -> item(ui.treePopup, "properties").doClick());
            PropertyDialog dialog = waitFor(PropertyDialog.class, d -> true);
            assertEquals(1, find(dialog, JComboBox.class, c -> true).getSelectedIndex());
            onEdt(() -> {
                // Clicks the first visible radio button not yet selected and sets the dialog's
                // spinner to the agent's port.
                find(dialog, JRadioButton.class, b -> b.isVisible() && !b.isSelected()).doClick();
                find(dialog, JSpinner.class, x -> true).setValue(agent.port);
            });
            press(B.getString("OK"));
            waitUntil(() -> !dialog.isShowing());
            assertEquals(12, ups.nodeType, "OK keeps the type shown");
            assertEquals(agent.port, ups.port);

            // Selecting the UPS path shows its view, which polls the node at the edited port until
            // the serial number arrives.
            onEdt(() -> ui.selectPath(ups.getPathString()));
            waitUntil(() -> "UPS 3000 XT".equals(ups.serialNumber));
            assertEquals("UPS 3000 XT", ups.serialNumber, "the agent at the edited port polled");
        } finally {
            onEdt(() -> ui.selectPath(site.getPathString())); // the folder's view stops polling
            agent.stop();
        }
    }

    @Test
    void dragMovesUpsToAnotherFolder() throws Exception {
        SnmpTreeNode siteA = child(ui.getTreeRoot(), "Site A");
        SnmpTreeNode siteB = child(ui.getTreeRoot(), "Site B");
        SnmpTreeNode ups = newUps(siteA, "UPS drag", 0);
        // The row must be on screen so its bounds give a point the Robot can press.
        onEdt(() -> ui.tree.scrollPathToVisible(ups.getTreePath()));
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        Point from = centre(ups);
        Point to = centre(siteB);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Twenty steps along a straight line, e.g. from y 200 to 300 moves 5 pixels a step (100 *
        // i / 20), so the drag starts before the drop target is reached.
        for (int i = 1; i <= 20; i++) {
            robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
        }
        // Ten moves alternating by one pixel, 100 ms apart, keep the drag over Site B before
        // release.
        for (int i = 0; i < 10; i++) {
            robot.delay(100);
            robot.mouseMove(to.x + i % 2, to.y);
        }
        robot.delay(300);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitUntil(() -> ups.getParent() == siteB);
        Thread.sleep(500);
        assertSame(siteB, ups.getParent());
        assertNull(child(siteA, "UPS drag"));
    }

    /**
     * Computed on the EDT: the tree's screen origin plus the centre of the node's row bounds.
     */
    static Point centre(SnmpTreeNode n) throws Exception {
        Point[] p = new Point[1];
        onEdt(() -> {
            Rectangle r = ui.tree.getPathBounds(n.getTreePath());
            Point s = ui.tree.getLocationOnScreen();
            p[0] = new Point(s.x + r.x + r.width / 2, s.y + r.y + r.height / 2);
        });
        return p[0];
    }

    /**
     * Lists each node in preorder as level:text, the root by name and the others by serialize,
     * e.g. "0:" plus the root's name; two trees then compare equal line by line.
     */
    static List<String> lines(SnmpTreeNode root) {
        List<String> l = new ArrayList<>();
        Enumeration<TreeNode> e = root.preorderEnumeration();
        while (e.hasMoreElements()) {
            SnmpTreeNode n = (SnmpTreeNode) e.nextElement();
            l.add(n.getLevel() + ":" + (n.isRoot() ? n.toString() : n.serialize()));
        }
        return l;
    }

    /**
     * Searches every menu of the bar for the item with the bundle text for key; returns null if
     * none.
     */
    static JMenuItem fileItem(String key) {
        for (int i = 0; i < ui.getJMenuBar().getMenuCount(); i++) {
            for (java.awt.Component c : ui.getJMenuBar().getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && B.getString(key).equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
        }
        return null;
    }

    @Test
    void saveAndOpenTreeFile() throws Exception {
        SnmpTreeNode siteB = child(ui.getTreeRoot(), "Site B");
        newUps(siteB, "UPS saved", 2);
        List<String> before = lines(ui.getTreeRoot());
        File file = new File("saved-test.tree").getAbsoluteFile();

        JMenuItem save = fileItem("salva");
        // The menu action opens a modal file chooser, so it runs later while choose selects the
        // file and approves it.
        later(save::doClick);
        choose(file);
        waitUntil(() -> file.length() > 0);
        assertTrue(file.length() > 0);

        JMenuItem open = fileItem("apri");
        SnmpTreeNode oldRoot = ui.getTreeRoot();
        later(open::doClick);
        choose(file);
        // Opening a file builds a new root, so the wait ends once getTreeRoot returns another
        // object.
        waitUntil(() -> ui.getTreeRoot() != oldRoot);
        assertNotSame(oldRoot, ui.getTreeRoot());
        assertEquals(before, lines(ui.getTreeRoot()));
        // The UPS made with type index 2 reads back as node type 11.
        assertEquals(11, child(child(ui.getTreeRoot(), "Site B"), "UPS saved").nodeType);
    }

    @Test
    void licenceDeviceLimit() throws Exception {
        SnmpTreeNode site = child(ui.getTreeRoot(), "Site A");
        newUps(site, "UPS limit", 0);
        File file = new File("limit-test.tree").getAbsoluteFile();
        JMenuItem save = fileItem("salva");
        later(save::doClick);
        choose(file);
        waitUntil(() -> file.length() > 0);
        try {
            UserAdmin.register("Test", "Lab", "XXXXXXZ"); // no licence type: no device
            select(site);
            later(() -> ui.addUps(null));
            // At the device limit, addUps shows the licensefull message and no NewUps dialog
            // opens.
            waitFor(JOptionPane.class, p -> B.getString("licensefull").equals(p.getMessage()));
            pressOk();
            assertFalse(java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof NewUps && w.isShowing()));

            later(() -> {
                try {
                    // Given the saved tree file, isLookAndFeelSupported must show the same
                    // licensefull message and leave the root without children.
                    ui.isLookAndFeelSupported(file.getPath());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            waitFor(JOptionPane.class, p -> B.getString("licensefull").equals(p.getMessage()));
            pressOk();
            waitUntil(() -> ui.getTreeRoot().getChildCount() == 0);
            assertEquals(0, ui.getTreeRoot().getChildCount(), "a tree over the limit is not loaded");
        } finally {
            // Puts back the type A key and reloads default.tree the same way, so later tests find
            // Site A and Site B.
            UserAdmin.register("Test", "Lab", "XXXXXXA");
            ui.isLookAndFeelSupported(new File("default.tree").getAbsolutePath());
        }
    }

    @Test
    void folderViewsShowTableAndMap() throws Exception {
        SnmpTreeNode site = child(ui.getTreeRoot(), "Site B");
        SnmpTreeNode ups = newUps(site, "UPS view", 0);
        onEdt(() -> ui.selectPath(site.getPathString()));

        // Picks the shown table whose model is a SnmpTableModel.
        JTable table = find(ui, JTable.class, t -> t.getModel() instanceof SnmpTableModel && t.isShowing());
        assertNotNull(table, "UPS table shown for the folder");
        List<Object> names = new ArrayList<>();
        for (int r = 0; r < table.getRowCount(); r++) {
            names.add(table.getValueAt(r, 0));
        }
        assertTrue(names.contains("UPS view"), names.toString());
        // A node with no children counts itself as one leaf, so 1 is taken off for an empty
        // folder: Site B with 3 UPS leaves gives 3 rows, an empty folder gives 1 - 1 = 0.
        assertEquals(site.getLeafCount() - (site.getChildCount() == 0 ? 1 : 0), table.getRowCount());

        ups.x = 100;
        ups.y = 80;
        // With the icon placed at 100,80, a point 10 pixels right and down at 110,90 is expected
        // to hit it.
        assertSame(ups, ui.mapPane.select(110, 90), "map shows the folder's UPS icons");
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        onEdt(() -> {
            // Painting into an offscreen 400 by 300 image checks that the map draws at that size
            // without throwing.
            ui.mapPane.setSize(400, 300);
            ui.mapPane.paint(img.getGraphics());
        });
    }
}
