/*
 * Exercises the maintenance list. It puts two rooms, each with one UPS, under the tree root and
 * adds one entry per UPS through the new-entry dialog. After each save to DBManutenzione.xml and
 * load, it checks the stored entries. Filtering the panel on Room B must leave one row, and
 * deleting it must remove only UPS B. The rooms are then taken out of the tree, and a last save
 * and load must drop the entry whose device is gone.
 */
package Venus.manager;

import static Venus.manager.MainWindowFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.InetAddress;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

/** Maintenance entries added, saved to DBManutenzione.xml, read back, deleted under a filter. */
class DBManutenzioneTest {

    static SnmpTreeNode node(DefaultTreeModel model, SnmpTreeNode parent, String name, String host) throws Exception {
        // A null host gives a node with host "dummy", no address and empty communities, as the
        // rooms use; otherwise port 161 and the resolved address.
        SnmpTreeNode n = host == null
                ? new SnmpTreeNode(name, "dummy", 0, 0, null, null, 0, 0, 0, 0, 0, 0, "", "", 1)
                : new SnmpTreeNode(name, host, 161, 0, InetAddress.getByName(host), null, 0, 0, 0, 0, 0, 0, "public", "private", 10);
        // Appended after the parent's last child.
        model.insertNodeInto(n, parent, parent.getChildCount());
        return n;
    }

    @Test
    void entryAddedSavedReadBackAndDeletedUnderAFilter() throws Exception {
        ManagerUI ui = MainWindowFixture.start();
        DefaultTreeModel model = ManagerUI.getTreeModel();
        SnmpTreeNode root = (SnmpTreeNode) model.getRoot();
        SnmpTreeNode roomA = node(model, root, "Maint Room A", null);
        SnmpTreeNode roomB = node(model, root, "Maint Room B", null);
        SnmpTreeNode upsA = node(model, roomA, "Maint UPS A", "127.0.0.21");
        SnmpTreeNode upsB = node(model, roomB, "Maint UPS B", "127.0.0.22");
        // Entries are static and shared, so clearing them makes the row counts below count only
        // this test's entries.
        DBManutenzione.entries.clear();
        try {
            addSaveReadBackDelete(ui.maintenancePanel, root, roomB, upsA, upsB);
        } finally {
            // Runs even when an assertion fails, so the rooms never stay in the shared tree.
            model.removeNodeFromParent(roomA);
            model.removeNodeFromParent(roomB);
        }
        // UPS A's entry is still saved, but its device is no longer in the tree: reading skips it
        DBManutenzione.save();
        new DBManutenzione().load();
        assertEquals(0, DBManutenzione.entries.size());
    }

    void addSaveReadBackDelete(DBManutenzPanel panel, SnmpTreeNode root, SnmpTreeNode roomB, SnmpTreeNode upsA, SnmpTreeNode upsB) throws Exception {
        // Filtering on the root makes the table show the entries of every device.
        panel.filterByNode(root);
        JTable table = find(panel, JTable.class, t -> true);

        // Add through the dialog: device, install date, 12 months, OK (once per entry)
        DBMaNewentry dialog = new DBMaNewentry(panel);
        JComboBox<?> devices = find(dialog, JComboBox.class, c -> true);
        // Picks the first spinner whose value is an Integer.
        JSpinner months = find(dialog, JSpinner.class, s -> s.getValue() instanceof Integer);
        String okText = ResourceBundle.getBundle("i18n/ManagerBundle").getString("OK");
        JButton ok = find(dialog, JButton.class, b -> okText.equals(b.getText()));
        // The same dialog adds both entries, each for the device selected at that OK press, and is
        // disposed only after the second.
        months.setValue(12);
        devices.setSelectedItem(upsA);
        ok.doClick();
        devices.setSelectedItem(upsB);
        ok.doClick();
        dialog.dispose();
        assertEquals(2, table.getRowCount());

        // saved as a tree save does, and read back
        DBManutenzione.save();
        new DBManutenzione().load();
        assertEquals(12, DBManutenzione.getMonthFreq(upsB));
        // assertSame shows load ties the entry to the live node object; UPS A's entry is first
        // because it was added first.
        assertSame(upsA, DBManutenzione.entries.get(0).node);

        // Room B shows only UPS B: deleting its one visible row deletes UPS B, not UPS A
        panel.filterByNode(roomB);
        assertEquals(1, table.getRowCount());
        // Row 0 is the only row the Room B filter shows, so the delete must resolve it to UPS B
        // and not to UPS A at index 0 of the list.
        table.setRowSelectionInterval(0, 0);
        String deleteText = ResourceBundle.getBundle("i18n/ups").getString("Delete");
        find(panel, JButton.class, b -> deleteText.equals(b.getText())).doClick();
        assertEquals(0, table.getRowCount());

        DBManutenzione.save();
        new DBManutenzione().load();
        assertEquals(1, DBManutenzione.entries.size());
        // getMonthFreq gives -1 for a device with no entry, so UPS B's entry is gone while UPS A
        // keeps 12.
        assertEquals(-1, DBManutenzione.getMonthFreq(upsB));
        assertEquals(12, DBManutenzione.getMonthFreq(upsA));
        GregorianCalendar installed = DBManutenzione.getInstallTime(upsA);
        // Only the install year is compared, against the current year.
        assertEquals(new GregorianCalendar().get(GregorianCalendar.YEAR), installed.get(GregorianCalendar.YEAR));
    }
}
