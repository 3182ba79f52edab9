/*
 * Read-only table model that decodes each encoded schedule string in a Vector into four columns: a
 * 1-based row number, a fixed UPS name, the action label and a readable time description. Every
 * cell is decoded from the vector when it is asked for, so the model keeps no copy of the data.
 */
package com.galberio.graph;

import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SchedulerTableModel extends AbstractTableModel {
	/**
	 * Shared with whoever passed it in; the model never adds or removes entries.
	 */
	public Vector<String> schedules;
	private ResourceBundle bundle;

	public SchedulerTableModel(Vector<String> schedules) {
		this.schedules = schedules;
		bundle = ResourceBundle.getBundle("i18n/ups");

	}

	/**
	 * Starts with an empty vector, so the table has no rows.
	 */
	public SchedulerTableModel() {
		this.schedules = new Vector<String>();
		bundle = ResourceBundle.getBundle("i18n/ups");
	}

	public int getColumnCount() {
		/* No, Name, Actions, Parameters */
		return 4;
	}

	public int getRowCount() {
		return schedules.size();
	}

	public String getColumnName(int columnIndex) {

		switch (columnIndex) {
			case 0 : return bundle.getString("No");
			case 1 : return bundle.getString("Name");
			case 2 : return bundle.getString("Actions");
			default : return bundle.getString("Parameters");
		}
	}

	/**
	 * Column 0 is reported as Integer, so JTable shows the row number with its numeric renderer.
	 */
	public Class getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case 0 : return Integer.class;
			default : return String.class;
		}

	}

	public Object getValueAt(int rowIndex, int columnIndex) {

		String param = schedules.elementAt(rowIndex);
		switch (columnIndex) {
			case 0 : return new Integer(rowIndex + 1);
			case 1 : return "Local UPS";
			// Codes '1' to '5' map to act1 to act5; any other character at position 13, including
			// '6', shows act6.
			case 2 :  switch(param.charAt(13)){
							  case '1':
										return bundle.getString("act1");
							case '2':
									return bundle.getString("act2");
							case '3':
											 return bundle.getString("act3");
							case '4':
												return bundle.getString("act4");
							case '5':
														return bundle.getString("act5");
														default:
														return bundle.getString("act6");
								  }
			// The time comes from the first eight hex characters read as epoch seconds. Hours and
			// minutes are not zero-padded, so 9:05 shows as 9:5.
			default	:	Date date = new Date(Long.parseLong(param.substring(0, 8),16) * (long)1000);

					switch (param.charAt(15)) {
						case '1':
								return bundle.getString("onetime")+","
											+date.toLocaleString();
						case '2':
								return bundle.getString("Daily")+","
											+date.getHours()+":"+date.getMinutes();
						case '3':
								String day = "";
								// The weekly day field is read as decimal. "01" to "06" give
								// Monday to Saturday, and "00" or any other number gives Sunday,
								// following Date.getDay numbering.
								switch(Integer.parseInt(param.substring(16, 18))){
									  case 1:			day=this.bundle.getString("Monday");break; 
										case 2:			day=this.bundle.getString("Tuesday");break;                                                
										case 3:			day=this.bundle.getString("Wednesday");break;                                         
										case 4:			day=this.bundle.getString("Thursday");break;
										case 5:			day=this.bundle.getString("Friday");break;
										case 6:			day=this.bundle.getString("Saturday");break;
										default:				day=this.bundle.getString("Sunday");
								}
								return bundle.getString("Weekly")+","
											+day+","
											+date.getHours()+":"
											+date.getMinutes();
						default:
								// The monthly day field is read as hex, so "0f" shows as 15.
								return bundle.getString("Monthly")+","
											+Integer.parseInt(param.substring(16, 18),16)+","
											+date.getHours()+":"+date.getMinutes();
					}
		}
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
