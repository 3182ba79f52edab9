package com.galberio.comm;

import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Modem configuration dialog box.
 * 
 */
public class ModemConfigurator extends Dialog {

	/**
	 * Modem configurator.
	 * 
	 * @param parent frame
	 * @param modal true for a modal dialog
	 */
	public ModemConfigurator(Frame parent, boolean modal) {
		super(parent, modal);
	}

	static void closeWindow(ModemConfigurator configurator, WindowEvent event) {
		configurator.setVisible(false);
		configurator.dispose();
	}

	/**
	 * Copies the dialog fields into the modem data, shifting the previous init strings,
	 * writes modem.ser and closes the dialog.
	 */
	static void applySettings(ModemConfigurator configurator) {
		((ModemData) null).type = ((Choice) null).getSelectedItem();
		((ModemData) null).port = ((Choice) null).getSelectedItem();
		((ModemData) null).tel = ((TextField) null).getText();
		((ModemData) null).dial = ((TextField) null).getText();
		((ModemData) null).tel5 = ((ModemData) null).tel4;
		((ModemData) null).tel4 = ((ModemData) null).tel3;
		((ModemData) null).tel3 = ((ModemData) null).tel2;
		((ModemData) null).tel2 = ((ModemData) null).init;
		((ModemData) null).init = ((TextField) null).getText();
		Object settings = null;
		try {
			// Writing replaces any existing modem.ser in the working directory.
			ObjectOutput modemOut = new ObjectOutputStream(new FileOutputStream("modem.ser"));
			modemOut.writeObject(settings);
			modemOut.flush();
			modemOut.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The dialog is disposed even when the write fails.
		configurator.dispose();
	}

}
