/*
 * Renders each table cell as a new LabelColor built from the cell value, which must be a String;
 * the selection and focus flags are ignored.
 */
package com.galberio.graph;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class LabelRenderer implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        LabelColor label2 = new LabelColor((String) value);
        return label2;
    }
}
