/*
 * Edits and stores how each of 65 alarm events maps to one of the labels in
 * ActionHandler.alarmLabels. load reads an int array through loadAlarmConfig and shows it as a
 * two-column table of event text and label, where only the label can be edited, through a combo
 * box. apply turns the labels back into indices, installs the array as ActionHandler.alarmMap and
 * writes it to ConfigAlarm.xml. Table row i corresponds to array element i, so the row order in
 * load and the loop in apply must stay in step.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class PrefAlarms extends JPrefPanel {

    /**
     * Returns a fixed name, whatever name has been set on the component with setName.
     */
    @Override
    public String getName() {
        return "Alarms";
    }
    private ActionHandler actionHandler;
    private JScrollPane scrollPane = new JScrollPane();
    private JTable alarmTable = new JTable();
    /**
     * Static, so all instances share one editor. Each construction replaces it before load
     * attaches it to the severity column.
     */
    private static DefaultCellEditor severityEditor;
    /**
     * Holds the same array object as ActionHandler.alarmLabels. The position of a label in this
     * array is the value stored for each alarm.
     */
    private String[] eventNames;

    PrefAlarms(ActionHandler actionHandler) {
        this.eventNames = ActionHandler.alarmLabels;
        this.actionHandler = actionHandler;
        // Offers only labels 0 to 5, so edits can only produce indices 0 to 5. eventNames needs at
        // least six entries, or these calls throw.
        JComboBox comboBox = new JComboBox();
        comboBox.addItem(eventNames[0]);
        comboBox.addItem(eventNames[1]);
        comboBox.addItem(eventNames[2]);
        comboBox.addItem(eventNames[3]);
        comboBox.addItem(eventNames[4]);
        comboBox.addItem(eventNames[5]);

        // The editor must exist before load runs, because load attaches severityEditor to the
        // severity column of the model it builds.
        severityEditor = new DefaultCellEditor(comboBox);
        load();
        alarmTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

        scrollPane.setViewportView(alarmTable);

        FormLayout layout = new FormLayout("500");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append(scrollPane);

        this.add(builder.getPanel());

    }

    @Override
    public final void apply() {
        // Walks all 65 rows and looks up each row's label text in eventNames by equality, storing
        // the index of the match. For example, a row showing eventNames[2] stores 2. Text that
        // matches no label leaves 0, and if labels repeat, the last match wins.
        int[] alarmMap = new int[65];
        for (int i = 0; i < alarmMap.length; i++) {
            String option = (String) alarmTable.getModel().getValueAt(i, 1);
            for (int j = 0; j < eventNames.length; j++) {
                if (option.equals(eventNames[j])) {
                    alarmMap[i] = j;
                }
            }
        }
        // The in-memory map is replaced before the file write, so the new settings take effect
        // even if saving fails below.
        ActionHandler.alarmMap = alarmMap;
        try {
            // The relative name resolves against the working directory, which is the same file
            // that loadAlarmConfig reads.
            XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream("ConfigAlarm.xml")));
            encoder.writeObject(alarmMap);
            encoder.close();
        } catch (IOException e) {
            // A write failure is only printed, and apply returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void load() {
        // Rebuilds the whole table model from the stored indices, which replaces any edits not yet
        // applied. Each stored value must be a valid index into eventNames.
        int[] alarmMap = loadAlarmConfig();
        String endText = ResourceBundle.getBundle("i18n/ManagerBundle").getString("endevent");

        // Rows come in pairs per event: event k from 0 to 30 fills row 2k with its message and row
        // 2k+1 with endText before the message, reading alarmMap[2k] and alarmMap[2k+1]. Events 31
        // to 33 get one row each, at rows 62 to 64. That gives 31*2 + 3 = 65 rows, the length that
        // apply walks. For example, row 3 is the end row of event 1 and reads alarmMap[3].
        alarmTable.setModel(new DefaultTableModel(
                new Object[][]{
                    {ActionHandler.eventMessages[0], eventNames[alarmMap[0]]},
                    {endText +" " + ActionHandler.eventMessages[0], eventNames[alarmMap[1]]},
                    {ActionHandler.eventMessages[1], eventNames[alarmMap[2]]},
                    {endText +" " + ActionHandler.eventMessages[1], eventNames[alarmMap[3]]},
                    {ActionHandler.eventMessages[2], eventNames[alarmMap[4]]},
                    {endText +" " + ActionHandler.eventMessages[2], eventNames[alarmMap[5]]},
                    {ActionHandler.eventMessages[3], eventNames[alarmMap[6]]},
                    {endText +" " + ActionHandler.eventMessages[3], eventNames[alarmMap[7]]},
                    {ActionHandler.eventMessages[4], eventNames[alarmMap[8]]},
                    {endText +" " + ActionHandler.eventMessages[4], eventNames[alarmMap[9]]},
                    {ActionHandler.eventMessages[5], eventNames[alarmMap[10]]},
                    {endText +" " + ActionHandler.eventMessages[5], eventNames[alarmMap[11]]},
                    {ActionHandler.eventMessages[6], eventNames[alarmMap[12]]},
                    {endText +" " + ActionHandler.eventMessages[6], eventNames[alarmMap[13]]},
                    {ActionHandler.eventMessages[7], eventNames[alarmMap[14]]},
                    {endText +" " + ActionHandler.eventMessages[7], eventNames[alarmMap[15]]},
                    {ActionHandler.eventMessages[8], eventNames[alarmMap[16]]},
                    {endText +" " + ActionHandler.eventMessages[8], eventNames[alarmMap[17]]},
                    {ActionHandler.eventMessages[9], eventNames[alarmMap[18]]},
                    {endText +" " + ActionHandler.eventMessages[9], eventNames[alarmMap[19]]},
                    {ActionHandler.eventMessages[10], eventNames[alarmMap[20]]},
                    {endText +" " + ActionHandler.eventMessages[10], eventNames[alarmMap[21]]},
                    {ActionHandler.eventMessages[11], eventNames[alarmMap[22]]},
                    {endText +" " + ActionHandler.eventMessages[11], eventNames[alarmMap[23]]},
                    {ActionHandler.eventMessages[12], eventNames[alarmMap[24]]},
                    {endText +" " + ActionHandler.eventMessages[12], eventNames[alarmMap[25]]},
                    {ActionHandler.eventMessages[13], eventNames[alarmMap[26]]},
                    {endText +" " + ActionHandler.eventMessages[13], eventNames[alarmMap[27]]},
                    {ActionHandler.eventMessages[14], eventNames[alarmMap[28]]},
                    {endText +" " + ActionHandler.eventMessages[14], eventNames[alarmMap[29]]},
                    {ActionHandler.eventMessages[15], eventNames[alarmMap[30]]},
                    {endText +" " + ActionHandler.eventMessages[15], eventNames[alarmMap[31]]},
                    {ActionHandler.eventMessages[16], eventNames[alarmMap[32]]},
                    {endText +" " + ActionHandler.eventMessages[16], eventNames[alarmMap[33]]},
                    {ActionHandler.eventMessages[17], eventNames[alarmMap[34]]},
                    {endText +" " + ActionHandler.eventMessages[17], eventNames[alarmMap[35]]},
                    {ActionHandler.eventMessages[18], eventNames[alarmMap[36]]},
                    {endText +" " + ActionHandler.eventMessages[18], eventNames[alarmMap[37]]},
                    {ActionHandler.eventMessages[19], eventNames[alarmMap[38]]},
                    {endText +" " + ActionHandler.eventMessages[19], eventNames[alarmMap[39]]},
                    {ActionHandler.eventMessages[20], eventNames[alarmMap[40]]},
                    {endText +" " + ActionHandler.eventMessages[20], eventNames[alarmMap[41]]},
                    {ActionHandler.eventMessages[21], eventNames[alarmMap[42]]},
                    {endText +" " + ActionHandler.eventMessages[21], eventNames[alarmMap[43]]},
                    {ActionHandler.eventMessages[22], eventNames[alarmMap[44]]},
                    {endText +" " + ActionHandler.eventMessages[22], eventNames[alarmMap[45]]},
                    {ActionHandler.eventMessages[23], eventNames[alarmMap[46]]},
                    {endText +" " + ActionHandler.eventMessages[23], eventNames[alarmMap[47]]},
                    {ActionHandler.eventMessages[24], eventNames[alarmMap[48]]},
                    {endText +" " + ActionHandler.eventMessages[24], eventNames[alarmMap[49]]},
                    {ActionHandler.eventMessages[25], eventNames[alarmMap[50]]},
                    {endText +" " + ActionHandler.eventMessages[25], eventNames[alarmMap[51]]},
                    {ActionHandler.eventMessages[26], eventNames[alarmMap[52]]},
                    {endText +" " + ActionHandler.eventMessages[26], eventNames[alarmMap[53]]},
                    {ActionHandler.eventMessages[27], eventNames[alarmMap[54]]},
                    {endText +" " + ActionHandler.eventMessages[27], eventNames[alarmMap[55]]},
                    {ActionHandler.eventMessages[28], eventNames[alarmMap[56]]},
                    {endText +" " + ActionHandler.eventMessages[28], eventNames[alarmMap[57]]},
                    {ActionHandler.eventMessages[29], eventNames[alarmMap[58]]},
                    {endText +" " + ActionHandler.eventMessages[29], eventNames[alarmMap[59]]},
                    {ActionHandler.eventMessages[30], eventNames[alarmMap[60]]},
                    {endText +" " + ActionHandler.eventMessages[30], eventNames[alarmMap[61]]},
                    {ActionHandler.eventMessages[31], eventNames[alarmMap[62]]},
                    {ActionHandler.eventMessages[32], eventNames[alarmMap[63]]},
                    {ActionHandler.eventMessages[33], eventNames[alarmMap[64]]}
                },
                new String[]{
                    ResourceBundle.getBundle("i18n/ups").getString("alarm"), ResourceBundle.getBundle("i18n/ups").getString("severity")
                }) {

            boolean[] canEdit = new boolean[]{
                false, true
            };

            // Indexed by column, so only the label column in column 1 accepts edits.
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });

        // Set after setModel because the new model makes the table recreate its columns, which
        // would discard an editor set earlier.
        TableColumn severityColumn = alarmTable.getColumnModel().getColumn(1);
        severityColumn.setCellEditor(severityEditor);
    }

    /**
     * Needs no instance. Returns the stored array, or 65 zeros when the file cannot be read or the
     * stored array is shorter than 65; a longer array is returned unchanged.
     */
    public static int[] loadAlarmConfig() {
        int[] alarmMap = null;
        try {
            XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream("ConfigAlarm.xml")));
            alarmMap = (int[]) decoder.readObject();
            decoder.close();
            if (alarmMap.length < 65) {
                alarmMap = new int[65];
            }
        } catch (Exception e) {
            // Catching Exception also covers content that is not an int array (ClassCastException)
            // or a null object, so callers always get an array in these cases too.
            alarmMap = new int[65];
            e.printStackTrace();
        }
        return alarmMap;
    }
}
