/*
 * A Swing table model that shows one row per SnmpTreeNode held in a Vector, in five columns: the
 * node's text, last update time, host and port, a row color and an icon. Each cell is computed on
 * demand in getValueAt from the node's current fields, so a repaint picks up any node changes.
 */
package Venus.manager;

import Venus.UPSnmp;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * Modello per la JTable della main UI
 */
public class SnmpTableModel extends AbstractTableModel {
    
    /**
     * The second constructor keeps the caller's Vector itself, not a copy, so rows follow whatever
     * the caller adds or removes. The table redraws only when notified through
     * AbstractTableModel's fire methods.
     */
    private Vector<SnmpTreeNode> nodes;
    
    
    public SnmpTableModel(ManagerGui managerUi) {
        nodes = new Vector();
    }
    public SnmpTableModel(Vector<SnmpTreeNode> v, ManagerGui managerUi) {
        nodes = v;
    }
    
    @Override
    public int getColumnCount() {
        return 5;
    }
    
    @Override
    public int getRowCount() {
        return nodes.size();
    }
    
    /**
     * Header text is fetched from the bundle on every call. Any column past 3 takes the default
     * branch and gets tabmod5.
     */
    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return ResourceBundle.getBundle("i18n/ManagerBundle").getString("tabmod1");
            case 1:
                return ResourceBundle.getBundle("i18n/ManagerBundle").getString("tabmod2");
            case 2:
                return ResourceBundle.getBundle("i18n/ManagerBundle").getString("tabmod3");
            case 3:
                return ResourceBundle.getBundle("i18n/ManagerBundle").getString("tabmod4");
            default:
                return ResourceBundle.getBundle("i18n/ManagerBundle").getString("tabmod5");
        }
    }
    
    /**
     * These declared classes let JTable choose a renderer for each column: Color for column 3,
     * ImageIcon for column 4 and String elsewhere.
     */
    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 3:
                return Color.class;
            case 4:
                return ImageIcon.class;
            default:
                return String.class;
        }
    }
    
    @Override
    public Object getValueAt(int row, int col) {
        
        // A node with a lastUpdate gets a prefix of "*" and its status, plus "-" when it is
        // monitored, and the prefix starts columns 0 to 2. A monitored node with status S shows
        // "*S-" before its text, while a node with no update yet gets no prefix.
        SnmpTreeNode node = nodes.elementAt(row);
        String str = "";
        if (node.lastUpdate != null) {
            str = "*" + node.status;
            if (node.monitored) {
                str += "-";
            }
        }
        if (col == 0) {
            return str + node.toString();
        }
        if (col == 1) {
            // No date is shown when position is 0 or no update has arrived yet.
            if (node.position == 0 || node.lastUpdate == null) {
                return str + "n/a";
            } else {
                return str + new SimpleDateFormat("d/MM/yy h:mm a").format(node.lastUpdate);
            }
        }
        if (col == 2) {
            return str + node.host + ", " + node.port;
        }
        // The node selected in the manager UI gets a green tint whose strength and alpha follow
        // position. Position 50 gives red and blue of 255 - 12750/100 = 128 and alpha 50, which is
        // Color(128, 255, 128, 50). Among the other nodes, one at position 100 is grey and all the
        // rest are white.
        if (col == 3) {
            try {
                if (UPSnmp.managerUi != null &&
                        UPSnmp.managerUi.getSelectedNode2() == node) {
                    return new Color(255 - (255 * node.position / 100), 255, 255 - (255 * node.position / 100), node.position);
                }
                if (node.position == 100) {
                    return new Color(185, 185, 185, 100);
                } else {
                    return Color.white;
                }
            } catch (Exception e) {
                // If the selection lookup throws, the row gets the same position-based tint as a
                // selected node.
                return new Color(255 - (255 * node.position / 100), 255, 255 - (255 * node.position / 100), node.position);
            }
        } else {
            // Column 4, and any column index above it, returns the node's icon.
            return node.icon;
        }
    }
}
