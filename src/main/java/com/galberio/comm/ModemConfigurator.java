package com.galberio.comm;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import com.galberio.util.OsType;

/**
 * Modem configuration dialog box.
 * 
 */
public class ModemConfigurator extends Dialog {

	/** The settings read from modem.ser, which the fields below edit. */
	ModemData data = new ModemData();
	Choice type = new Choice();
	Choice port = new Choice();
	TextField tel = new TextField(data.tel, 20);
	TextField dial = new TextField(data.dial, 20);
	TextField init = new TextField(data.init, 20);
	/** The earlier init strings; choosing one puts it in the init field. */
	List inits = new List(4);

	/**
	 * Modem configurator.
	 * 
	 * @param parent frame
	 * @param modal true for a modal dialog
	 */
	public ModemConfigurator(Frame parent, boolean modal) {
		super(parent, modal);
		type.add("Standard modem");
		type.add("Nokia phone");
		type.select(data.type);
		String[] ports = OsType.getPortNames();
		for (int i = 0; i < ports.length; i++)
			port.add(ports[i]);
		port.select(data.port);
		inits.add(data.tel2);
		inits.add(data.tel3);
		inits.add(data.tel4);
		inits.add(data.tel5);
		Button save = new Button("Save");
		Button cancel = new Button("Cancel");
		type.addItemListener(new ModemConfigurator$1(this));
		addWindowListener(new ModemConfigurator$2(this));
		inits.addItemListener(new ModemConfigurator$3(this));
		save.addActionListener(new ModemConfigurator$4(this));
		cancel.addActionListener(new ModemConfigurator$5(this));
		setLayout(new GridLayout(0, 2));
		add(new Label("Type"));
		add(type);
		add(new Label("Port"));
		add(port);
		add(new Label("Phone number"));
		add(tel);
		add(new Label("Dial"));
		add(dial);
		add(new Label("Init"));
		add(init);
		add(new Label("Earlier init"));
		add(inits);
		add(save);
		add(cancel);
		pack();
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
		ModemData data = configurator.data;
		data.type = configurator.type.getSelectedItem();
		data.port = configurator.port.getSelectedItem();
		data.tel = configurator.tel.getText();
		data.dial = configurator.dial.getText();
		data.tel5 = data.tel4;
		data.tel4 = data.tel3;
		data.tel3 = data.tel2;
		data.tel2 = data.init;
		data.init = configurator.init.getText();
		Object settings = data;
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
