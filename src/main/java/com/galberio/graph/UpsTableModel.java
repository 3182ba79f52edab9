/*
 * Table model over a Vector of InstalledUps, with four columns: a 1-based row number, the name,
 * the model and a connection summary. A JTable reads cells through getValueAt, and getRow gives
 * callers the object behind a row, or null for an index it rejects.
 */
package com.galberio.graph;

import com.galberio.InstalledUps;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * UpsTableModel
 * <br>Modello della tabella degli UPS installati
 */
public class UpsTableModel extends AbstractTableModel {
    
	/**
	 * Public and edited directly by callers. This class fires no change events, so code that
	 * changes rows must call the AbstractTableModel fire methods itself for a JTable to refresh.
	 */
	public Vector<InstalledUps> rows;
    
    public UpsTableModel() {
        rows = new Vector<InstalledUps>();
    }
    
    public UpsTableModel(UpsTableModel utm) {
    	// Shares the other model's Vector rather than copying it, so a row added through one model
    	// is seen by both.
    	this.rows = utm.rows;
    }
    
    public int getColumnCount() {
        return 4;
    }
    
    public int getRowCount() {
        return rows.size();
    }
    
    public String getColumnName(int col) {
        String upsName = null;
        switch(col) {
            case 0:
                upsName = "No.";
                break;
            case 1:
                upsName = "Name";
                break;
            case 2:
                upsName = "Model";
                break;
            default:
                // Any column index from 3 up is named Parameters.
                upsName = "Parameters";
                break;
        }
    
        return upsName;
    }
    
    public Class<? extends Object> getColumnClass(int column) {
        // Takes the class from row 0's value, so it needs at least one row; column 0 reports
        // Integer.
        return getValueAt(0, column).getClass();
    }
    
    public Object getValueAt(int x, int y) {
        InstalledUps upsInfo = rows.elementAt(x);
        Object o = null;
        switch(y) {
            case 0:
                // Row index 0 is shown as 1.
                o = new Integer(x + 1);
                break;
            case 1:
                o = upsInfo.upsName;
                break;
            case 2:
                o = upsInfo.model;
                break;
            default:
                // For column 3 and beyond, local mode (nominalVoltage 0) shows the port held in
                // firmwareVersion. Otherwise serialNumber and outputPower are joined, so "ups1"
                // and 502 give "ups1, 502".
                if(upsInfo.nominalVoltage == 0)
                    o = upsInfo.firmwareVersion;
                
                else
                    o = upsInfo.serialNumber + ", " + upsInfo.outputPower;
                break;
        }
        return o;
    }

    /**
     * getRow
     * Rende l'UPS alla riga indicata, o null se l'indice non è valido
     */
	public final InstalledUps getRow(int idx) {
        // -1 is the index JTable.getSelectedRow returns when no row is selected, so that case
        // yields null.
        if(rows.isEmpty() || idx >= rows.size() || idx == -1)
            return null;
        else
            return rows.elementAt(idx);
    }
}
