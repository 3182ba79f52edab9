/*
 * Renders each table cell as a new ColorLabel built from the cell value, which must be a Color;
 * selection and focus are not shown.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorRenderer implements TableCellRenderer
{
  public Component getTableCellRendererComponent(JTable table,
    Object value, boolean isSelected, boolean hasFocus,
    int row, int column)
  {
    ColorLabel label = new ColorLabel((Color) value);
    return label;
  }

}
