/*
 * Keeps the maintenance schedule: each record links a tree node to an install day, an interval in
 * months and the time of the last intervention. It also serves a filtered view of these records as
 * a four-column Swing table model. The records live in static Vectors shared by every instance:
 * entries holds all of them, and visibleEntries holds those matching the last filterByNode call,
 * which the table rows index. run loops forever, waking once a day to raise an alarm through
 * UPSnmp for each record whose interval has elapsed. load and save move entries to and from
 * DBManutenzione.xml in the working directory as a Vector of four-element Vectors.
 */
package Venus.manager;

import Venus.UPSnmp;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DBManutenzione extends AbstractTableModel implements Runnable {

    /**
     * One record; lastIntervent starts as the install time and moves forward each time run raises
     * the alarm.
     */
    class DBEntry {
        SnmpTreeNode node;
        GregorianCalendar installTime;
        int monthFreq;
        GregorianCalendar lastIntervent;

        DBEntry(SnmpTreeNode node, GregorianCalendar installTime, int monthFreq) {
            this.node = node;
            this.installTime = installTime;
            this.monthFreq = monthFreq;
            // This shares the very calendar object held in installTime; run clones before adding
            // months, so the stored install time is not altered.
            this.lastIntervent = installTime;
        }

        DBEntry(SnmpTreeNode node, GregorianCalendar installTime, int monthFreq,
                GregorianCalendar lastIntervent) {
            this.node = node;
            this.installTime = installTime;
            this.monthFreq = monthFreq;
            this.lastIntervent = lastIntervent;
        }
    }

    /**
     * All records, package-visible and shared by every instance; load replaces it with a fresh
     * Vector.
     */
    static Vector<DBEntry> entries = new Vector<DBEntry>();
    /**
     * The subset of entries for the current filter; table rows index into this list, and it stays
     * empty until filterByNode is called.
     */
    private static Vector<DBEntry> visibleEntries = new Vector<DBEntry>();
    /**
     * The last filter node, reused by addEntry so that new records appear in the current view.
     */
    private static SnmpTreeNode filterNode;

    public void run() {
        while (true) {
            try {
                // Sleeps one day (86,400,000 ms) before each pass. An interrupt is ignored and
                // simply triggers the pass early, and the loop never ends.
                Thread.sleep(86400000);
            } catch (InterruptedException ignore) {
            }
            ;
            Enumeration elements = entries.elements();
            while (elements.hasMoreElements()) {
                DBEntry entry = (DBEntry) elements.nextElement();
                // Work on a copy so the stored dates are not shifted by the check
                GregorianCalendar last = (GregorianCalendar) entry.lastIntervent.clone();
                // GregorianCalendar clamps the day when adding months, so a day-31 value plus one
                // month lands on the last day of a shorter month.
                last.add(GregorianCalendar.MONTH, entry.monthFreq);
                GregorianCalendar now = new GregorianCalendar();
                // A record is due once the current time passes last intervention plus monthFreq
                // months. lastIntervent is then reset to now, so the next due time counts from
                // this check, not from the earlier due point.
                if (now.after(last)) {
                    UPSnmp.runAlarmAction(entry.node, 64, true);
                    entry.lastIntervent = now;
                }
            }
        }
    }

    public static void filterByNode(SnmpTreeNode node) {
        filterNode = node;
        visibleEntries.removeAllElements();
        for (DBEntry entry : entries) {
            // Keeps each entry whose node reports the filter node as an ancestor through
            // isNodeAncestor; clearing the list first stops repeated calls from adding duplicates.
            if (entry.node.isNodeAncestor(node))
                visibleEntries.add(entry);
        }
    }

    public int getRowCount() {
        return visibleEntries.size();
    }

    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return ResourceBundle.getBundle("i18n/ups").getString("Device");
            case 1:
                return ResourceBundle.getBundle("i18n/ManagerBundle").getString("installtime");
            case 2:
                return ResourceBundle.getBundle("i18n/ManagerBundle").getString("monthfreq");
            default:
                return ResourceBundle.getBundle("i18n/ManagerBundle").getString("lastintervent");
        }
    }

    public Object getValueAt(int row, int column) {
        // row is an index into visibleEntries, not into entries.
        DBEntry entry = visibleEntries.elementAt(row);
        switch (column) {
            case 0:
                return entry.node;
            case 1:
                // Calendars are handed to the table as Date objects.
                return entry.installTime.getTime();
            case 2:
                return entry.monthFreq;
            default:
                return entry.lastIntervent.getTime();
        }
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return SnmpTreeNode.class;
            case 1:
                return Date.class;
            case 2:
                return String.class;
            default:
                return Date.class;
        }

    }

    /**
     * The getters match by reference (==) and return the first hit; they return the stored
     * calendar itself, so changing it changes the record.
     */
    public static GregorianCalendar getInstallTime(SnmpTreeNode node) {
        for (DBEntry entry : entries) {
            if (entry.node == node) {
                return entry.installTime;
            }
        }
        return null;
    }

    public static int getMonthFreq(SnmpTreeNode node) {
        for (DBEntry entry : entries) {
            if (entry.node == node) {
                return entry.monthFreq;
            }
        }
        // -1 means the node has no record.
        return -1;
    }

    public static GregorianCalendar getLastIntervent(SnmpTreeNode node) {
        for (DBEntry entry : entries) {
            if (entry.node == node) {
                return entry.lastIntervent;
            }
        }
        return null;
    }

    public final void addEntry(SnmpTreeNode node, GregorianCalendar date, int freq) {
        entries.add(new DBEntry(node, date, freq));
        // Without a filter, visibleEntries stays empty and the new record is not shown.
        if (filterNode != null) {
            filterByNode(filterNode);
        }
    }

    /**
     * Removes the entry shown in the given row of the filtered table.
     */
    public static void removeVisibleEntry(int row) {
        // visibleEntries.remove(int) returns the removed record, which is then removed from
        // entries; DBEntry does not override equals, so only that exact object matches. An index
        // outside visibleEntries throws ArrayIndexOutOfBoundsException.
        entries.remove(visibleEntries.remove(row));
    }

    public static void removeEntries(SnmpTreeNode node) {
        // Unlike the getters, matching here uses equals, so every entry for that node goes.
        entries.removeIf(entry -> entry.node.equals(node));
        visibleEntries.removeIf(entry -> entry.node.equals(node));
    }

    public final void load() {
        try {
            // The list is replaced before the file is opened, so a missing file leaves no records
            // at all.
            entries = new Vector<DBEntry>();
            {
                XMLDecoder decoder;
                Enumeration i = ((Vector) (decoder = new XMLDecoder(
                        new BufferedInputStream(new FileInputStream("DBManutenzione.xml")))).
                        readObject()).elements();
                while (i.hasMoreElements()) {
                    Vector v;
                    v = (Vector) i.nextElement();
                    // Each stored record is [name, install calendar, Integer months, last
                    // intervention calendar]. The name is resolved to a live node, and records
                    // with no matching node are skipped, so the next save drops them.
                    Vector<SnmpTreeNode> named = ManagerUI.findNodesByName((String) v.elementAt(0));
                    if (named.isEmpty())
                        continue;
                    // When several nodes match, only the first is used.
                    SnmpTreeNode node = named.firstElement();
                    GregorianCalendar installTime = (GregorianCalendar) v.elementAt(1);
                    int monthFreq = (Integer) v.elementAt(2);
                    GregorianCalendar lastIntervent = (GregorianCalendar) v.elementAt(3);

                    entries.add(new DBEntry(node, installTime, monthFreq, lastIntervent));

                }
                decoder.close();
            }
        } catch (FileNotFoundException ignore) {
        }
    }

    public static void save() {
        try {
            // Opening the stream truncates the existing file before the new content is written.
            XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream("DBManutenzione.xml")));
            Enumeration i = DBManutenzione.entries.elements();
            Vector<Vector> vector = new Vector<Vector>();
            while (i.hasMoreElements()) {
                DBManutenzione.DBEntry entry = (DBManutenzione.DBEntry) i.nextElement();
                Vector<Object> v = new Vector<Object>();
                // Writes the four-element layout that load expects; the node is stored as its host
                // field, which load passes to findNodesByName.
                v.add(entry.node.host);
                v.add(entry.installTime);
                v.add(entry.monthFreq);
                v.add(entry.lastIntervent);
                vector.add(v);
            }
            encoder.writeObject(vector);
            encoder.close();
        } catch (FileNotFoundException ignore) {
        }
    }
}
