/*
 * Renders each table cell as a new JLabel: an Image value becomes the label's icon, and any other
 * value is cast to String and shown as text.
 */
package Phobos.TT2;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class EventLogRenderer implements TableCellRenderer {
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        if (value instanceof Image) {
            return new JLabel(new ImageIcon((Image)value));
        }
        else {
            // Selection, focus, row and column are ignored, so a cell looks the same in every
            // state; a null value passes the cast and gives a label with no text.
            return new JLabel((String)value);
        }
    }
}
