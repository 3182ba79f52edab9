/*
 * Shows the maintenance records held by DBManutenzione in a table with Add and Delete buttons, and
 * offers the calls other code uses to filter, remove and add entries. The model instance here
 * drives the table, but the records live in its static lists. Every change therefore goes through
 * those statics and is followed by a fire call so the JTable re-reads them. initialize must run
 * before the table shows data: it loads the stored records, attaches the model and starts the
 * model's checking thread.
 */
package Venus.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class DBManutenzPanel extends JPanel {
    /**
     * Serves as both the table model and the Runnable for the checking thread; it is attached to
     * the table only in initialize.
     */
    private DBManutenzione model = new DBManutenzione();
    private JScrollPane tableScroll;
    private JTable table;
    private JButton addButton;
    private JButton deleteButton;
    private JPanel mainPanel;
    private JPanel buttonBar;
    private JPanel leftFiller;
    private JPanel rightFiller;
    private int scaleBase;
    private double uiScale;

    public DBManutenzPanel () {
        localize("Title");

        // Initialize multi resolution scale values
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Uses the same rule as DBMaNewentry: the smaller of the width and four thirds of the
        // height.
        scaleBase = Math.min((screenSize.height << 2) / 3, screenSize.width);
        uiScale = 1.0;
        // 1280 x 1024 pixel resolution
        if (screenSize.height == 1024 && screenSize.width == 1280) {
            uiScale = 1280.0 / 1200.0;
        }

        double minAreaFactor = 0.13333333333333333;
        double minRatio = 0.07500000000000001;
        Dimension minSize = new Dimension((int) (scaleBase * Math.sqrt(minAreaFactor) / uiScale), (int) (scaleBase * Math.sqrt(minRatio) * uiScale));

        mainPanel = new JPanel();
        table = new JTable();
        tableScroll = new JScrollPane(table);
        buttonBar = new JPanel();
        leftFiller = new JPanel();
        addButton = new JButton();
        deleteButton = new JButton();
        rightFiller = new JPanel();

        mainPanel.setLayout(new GridBagLayout());
        buttonBar.setLayout(new GridBagLayout());
        leftFiller.setPreferredSize(new Dimension(0, 0));
        addButton.setText(localize("Add"));
        deleteButton.setText(localize("Delete"));
        rightFiller.setPreferredSize(new Dimension(0, 0));
        // The scroll pane takes all spare space, while the button bar below keeps its preferred
        // height.
        mainPanel.add(tableScroll, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(2, 2, 2, 2), 0, 0));
        mainPanel.add(buttonBar, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(0, 0, 0, 0), 0, 0));
        // Weighted zero-size fillers on both sides keep the two buttons centred.
        buttonBar.add(leftFiller, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(0, 0, 0, 0), 0, 0));
        buttonBar.add(addButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(2, 2, 2, 2), 0, 0));
        buttonBar.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(2, 2, 2, 2), 0, 0));
        buttonBar.add(rightFiller, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(0, 0, 0, 0), 0, 0));

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getSelectedRow returns -1 when nothing is selected, which would be an invalid
                // index for removeVisibleEntry.
                if (table.getSelectedRow() < 0)
                    return;
                // The row index refers to the filtered list; the record is removed from both the
                // visible list and the full list.
                DBManutenzione.removeVisibleEntry(table.getSelectedRow());
                // The set of rows changed but the columns did not, so a data change event is
                // enough.
                model.fireTableDataChanged();
            }
        });

        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog receives this panel and calls addEntry when OK is pressed.
                new DBMaNewentry(DBManutenzPanel.this).show();
            }
        });
    }

    public final void filterByNode(SnmpTreeNode node) {
        DBManutenzione.filterByNode(node);
        // Fires a structure change rather than a data change, so the JTable rebuilds its columns
        // from the model as well as its rows.
        model.fireTableStructureChanged();
    }

    public final void removeNode(SnmpTreeNode node) {
        // Removes every record for the node from both lists, not only the visible ones.
        DBManutenzione.removeEntries(node);
        model.fireTableDataChanged();
    }

    public final void addEntry(SnmpTreeNode node, GregorianCalendar date, int freq) {
        // The model refilters with the current filter node, if one is set, before the table is
        // told to refresh.
        model.addEntry(node, date, freq);
        model.fireTableDataChanged();
    }

    /**
     * Returns a string corresponding to key.
     */
    private static String localize(String item) {
        // Title is fixed, Add and Delete come from i18n/ups, and any other key comes from
        // i18n/ManagerBundle.
        if (item.equals("Title"))
            return "PowerNETGuard";
        else if (item.equals("Add"))
            return ResourceBundle.getBundle("i18n/ups").getString(item);
        else if (item.equals("Delete"))
            return ResourceBundle.getBundle("i18n/ups").getString(item);
        else
            return ResourceBundle.getBundle("i18n/ManagerBundle").getString(item);
    }

    public final void initialize() {
        // Stored records are loaded before the model is attached, and only then does model.run
        // start on a new thread that loops forever, checking due dates once a day.
        model.load();
        table.setModel(model);
        (new Thread(model)).start();
    }

    private Insets scaledInsets(int top, int left, int bottom, int right) {
        // Rounds to the nearest thousandth of scaleBase, then multiplies vertical values by
        // uiScale and divides horizontal ones by it, as in DBMaNewentry.
        top = (int)(((scaleBase * top + 500) / 1000 * uiScale));
        bottom = (int)(((scaleBase * bottom + 500) / 1000 * uiScale));
        left = (int)(((scaleBase * left + 500) / 1000 / uiScale));
        right = (int)(((scaleBase * right + 500) / 1000 / uiScale));
        return new Insets(top, left, bottom, right);
    }

    class CustomSeparator extends JComponent {

    }

}
