/*
 * Table model over the same Vector of installed UPS rows that the UpsTableModel holds, so edits
 * here change those objects directly. Column 0 is a 1-based row number, 1 the name, 2 the
 * inputFrequency field and 3 the status field. Only columns 2 and 3 accept edits, and setValueAt
 * checks a new column 2 value against the values used in other rows before storing it.
 */
package com.galberio.graph;

import com.galberio.InstalledUps;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class SnmpConfTM extends AbstractTableModel
{

    public SnmpConfTM(UpsTableModel upstablemodel)
    {
        // Shares the vector reference, so rows added to or removed from the UpsTableModel change
        // this model's row count.
        installedUps = upstablemodel.rows;
    }

    public int getColumnCount()
    {
        return 4;
    }

    public int getRowCount()
    {
        return installedUps.size();
    }

    @Override
    public String getColumnName(int i)
    {
        switch(i)
        {
        default:
            return "SNMP Trap Port";

        case 0:
            return "No.";

        case 1:
            return "Name";

        case 2:
            return "SNMP Port";
        }
    }

    @Override
    public Class getColumnClass(int i)
    {
        return i != 1 ? Integer.class : java.lang.String.class;
    }

    public Object getValueAt(int i, int j)
    {
        InstalledUps installedups = (InstalledUps)installedUps.elementAt(i);
        switch(j)
        {
        default:
            return new Integer(installedups.status);

        case 0:
            return new Integer(i + 1);

        case 1:
            // An inputFrequency of 0 marks the row with " (no SNMP)" after its name.
            return installedups.inputFrequency != 0 ? installedups.upsName : (new StringBuilder()).append(installedups.upsName).append(" (no SNMP)").toString();

        case 2:
            return new Integer(installedups.inputFrequency);
        }
    }

    @Override
    public boolean isCellEditable(int i, int j)
    {
        return j == 2 || j == 3;
    }

    @Override
    public void setValueAt(Object obj, int i, int j)
    {
        int k;
        // A cleared cell is stored as 0; any value that is not an Integer throws
        // ClassCastException at the cast below.
        if(obj == null)
            obj = new Integer(0);
        k = ((Integer)obj).intValue();
        checkPortConflict(k, i, j);
        // Zero clears both of this row's fields before the column-specific write.
        if(k == 0)
        {
            ((InstalledUps)installedUps.elementAt(i)).inputFrequency = k;
            ((InstalledUps)installedUps.elementAt(i)).status = k;
        }
        if(j == 2)
        {
            ((InstalledUps)installedUps.elementAt(i)).inputFrequency = k;
            return;
        }
        // A column 3 edit sets the status of every row, so entering 0 in any row zeroes all status
        // fields.
        Iterator iterator = installedUps.iterator();
        while(iterator.hasNext()) 
        {
            InstalledUps installedups;
            (installedups = (InstalledUps)iterator.next()).status = k;
        }
    }

    /**
     * Takes the value, row and column in that order; an unchanged value returns at once.
     */
    private void checkPortConflict(int i, int j, int k)
    {
        int l = k;
        int i1 = j;
        int j1 = i;
        SnmpConfTM snmpconftm = this;
        int k1;
        if(l == 2)
            k1 = snmpconftm.installedUps.elementAt(i1).inputFrequency == j1 ? 1 : 0;
        else
            k1 = snmpconftm.installedUps.elementAt(i1).status == j1 ? 1 : 0;
        if(k1 != 0)
            return;
        // Only nonzero column 2 values are checked; each row whose either field equals the value
        // raises its own error dialog, so with two matching rows the user sees two dialogs.
        if(i != 0 && k != 3)
        {
            for(InstalledUps installedups : installedUps)
            {
                if(i != installedups.inputFrequency && i != installedups.status)
                    continue;
                JOptionPane.showMessageDialog(null, "SNMP Agents cannot share the same port!", "Upsetup", JOptionPane.ERROR_MESSAGE);
            }
            return;
        } else
        {
            return;
        }
    }

    private Vector<InstalledUps> installedUps;
}
