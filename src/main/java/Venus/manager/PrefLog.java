package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;

import java.awt.Dimension;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * User preference module: log
 */
public class PrefLog extends JPrefPanel implements TableModelListener {

    /**
     * Column 0 renders as a checkbox only because getColumnClass reports Boolean for it.
     */
    private JTable table = new JTable();
    private ActionHandler handler;
    /**
     * One flag per alarm level. Index i pairs with ActionHandler.alarmLabels[i], so alarmLabels
     * needs at least as many entries as this array.
     */
    private boolean[] logFlags = new boolean[6];

    public String getName() {
        return "Log";
    }

    PrefLog(ActionHandler handler) {

        this.handler = handler;

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(table);
        scrollPane.setPreferredSize(new Dimension(100, 200));

        FormLayout layout = new FormLayout("200,10,190,100");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();

        builder.append(scrollPane, 4);

        add(builder.getPanel());
        refreshTable();

    }

    /**
     * The log matrix is represented as a two column table. The first column is
     * Boolean, binded to checkbox, while the second is String of the alarm
     * level
     */
    private void refreshTable() {

        // A new model is built on every refresh, so the table always shows the current contents of
        // logFlags.
        table.setModel(new DefaultTableModel(buildTableData(),
                new String[]{ResourceBundle
                            .getBundle("i18n/ManagerBundle")
                            .getString("logthis"),
                    ResourceBundle.getBundle("i18n/ManagerBundle")
                            .getString("alarmlevel")}) {

            public Class getColumnClass(int column) {
                // Reads row 0 to get the class, so this needs at least one row, that is a
                // non-empty logFlags.
                return getValueAt(0, column).getClass();
            }

            public boolean isCellEditable(int row, int column) {
                if (column == 0) {
                    return true;
                } else {
                    return false;
                }
            }

        });

        // Added after setModel, so building the model never calls tableChanged. Each refresh drops
        // the old model together with its listener.
        table.getModel().addTableModelListener(this);

    }

    /**
     * Fill the model matrix : 2x6
     */
    private Object[][] buildTableData() {
        Object[][] data = new Object[logFlags.length][3];
        for (int i = 0; i < logFlags.length; i++) {
            data[i][0] = logFlags[i];
            data[i][1] = ActionHandler.alarmLabels[i];
        }
        return data;
    }

    @Override
    public final void apply() {

        // Pass the flags to the handler
        handler.logEnabled = logFlags;

        // Save settings to the config file
        try {
            XMLEncoder e = new XMLEncoder(
                    new BufferedOutputStream(
                            new FileOutputStream("ConfigLog.xml")));

            // Writes the whole boolean array. loadConfig and load cast what they read back to
            // boolean[].
            e.writeObject(this.logFlags);
            e.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public final void cancel() {
        // load handed the handler the arrays this panel edits: give it back the saved ones
        loadConfig(handler);
    }

    // Load variables
    public static void loadConfig(ActionHandler parHandler) {

        try {
            XMLDecoder d = new XMLDecoder(
                    new BufferedInputStream(
                            new FileInputStream("ConfigLog.xml")));
            // If the file is missing or unreadable, the stack trace is printed and the handler
            // keeps its previous array.
            parHandler.logEnabled = (boolean[]) d.readObject();
            d.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public final void load() {

        // Recall data
        try {
            XMLDecoder d = new XMLDecoder(
                    new BufferedInputStream(
                            new FileInputStream("ConfigLog.xml")));
            // On failure logFlags and the table keep their previous values.
            logFlags = (boolean[]) d.readObject();
            refreshTable();

            // The handler gets this same array, so later checkbox toggles reach it before apply is
            // called.
            handler.logEnabled = logFlags;
            d.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Handling of checkboxes: when a change occurs copy the value to the
     * alarm log array.
     *
     * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
     */
    public void tableChanged(TableModelEvent arg0) {

        // Flips the flag of the selected row instead of reading the edited cell, so the edited
        // checkbox must be in the selected row. Rebuilding the model then shows the array value
        // again.
        logFlags[table.getSelectedRow()] = !logFlags[table.getSelectedRow()];

        // Refresh the table
        refreshTable();

    }
}
