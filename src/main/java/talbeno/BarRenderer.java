package talbeno;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 *  Renders table cells as progress bars.
 */
public class BarRenderer
        implements TableCellRenderer {

    private Vector<JProgressBar> bars = new Vector<JProgressBar>();

    /**
     *  Gets the tableCellRendererComponent attribute of the BarRenderer object
     *
     *@param  table       the table being rendered
     *@param  value       the progress value of the cell
     *@param  isSelected  whether the cell is selected
     *@param  hasFocus    whether the cell has focus
     *@param  row         the row of the cell
     *@param  column      the column of the cell
     *@return             The tableCellRendererComponent value
     */
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
                // one progress bar per row
                if (bars.size()<row+1 || bars.elementAt(row)==null) {
                        // Bars are created lazily, one per row, and reused on later calls.
                        // Rows may be requested in any order; the vector grows as needed.
                        if (bars.size()<row+1) bars.setSize(row+1);
                        bars.setElementAt(new JProgressBar(),row);
                }
                // The cell value must be an Integer. Any other type throws ClassCastException, and
                // null throws NullPointerException.
                bars.elementAt(row).setValue(((Integer) value).intValue());
                return bars.elementAt(row);
        }
}
