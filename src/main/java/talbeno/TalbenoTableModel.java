/*
 * Presents a Vector of Talbeno records to Swing as an eight-column table, with row i read from
 * element i. Only column 0, the upgrade flag, can be edited. Listeners are neither stored nor
 * notified, so changes to entries are not announced to views.
 */
package talbeno;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JProgressBar;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TalbenoTableModel implements TableModel{

	/**
	 * An out-of-range row index makes elementAt throw ArrayIndexOutOfBoundsException.
	 */
	public Vector<Talbeno> entries = new Vector<Talbeno>();

	@Override
	public int getRowCount() {
		return entries.size();
	}

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch(columnIndex) {
			case 0: return "Upgrade";
			case 1: return "Alive";
			case 2: return "Device"; 
			case 3: return "IP Address";
			case 4: return "Version";
			case 5: return "MAC Address"; 
			case 6: return "Upload";
			case 7: return "Status";
			default: return null;
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if( columnIndex == 0) return Boolean.class;
		if( columnIndex == 1) return ImageIcon.class;
		if( columnIndex == 6) return JProgressBar.class;
		return String.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if( columnIndex == 0) return true; 
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch(columnIndex) {
			case 0: return entries.elementAt(rowIndex).upgrade;
			case 1: 
				if( entries.elementAt(rowIndex).aliveState == 2)
					return Talbeno.checkIcon;
				else
					if( entries.elementAt(rowIndex).aliveState == 1)
						return Talbeno.deleteIcon;
					else
						return Talbeno.unknownIcon;
			case 2: return entries.elementAt(rowIndex).device; 
			case 3: return entries.elementAt(rowIndex).ipAddress;
			case 4: return entries.elementAt(rowIndex).version;
			case 5: return entries.elementAt(rowIndex).macAddress; 
			case 6: return entries.elementAt(rowIndex).uploadProgress;
			case 7: return entries.elementAt(rowIndex).status; 
			default: return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if( columnIndex == 0)  
			entries.elementAt(rowIndex).upgrade = (Boolean)aValue;
		
	}

	/**
	 * Both listener methods are empty, so no table events are ever fired.
	 */
	@Override
	public void addTableModelListener(TableModelListener l) {
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
	}

}
