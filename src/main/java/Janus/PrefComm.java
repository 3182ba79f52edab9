/*
 * Preferences page for the serial link, with a text field for the PRTK code and a combo box of the
 * serial port names the platform reports. load and apply record the current field values, and
 * cancel puts those recorded values back, so a cancel undoes edits made since the last load or
 * apply. apply also asks the owning KWHMetro to save its settings.
 */
package Janus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.OsType;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class PrefComm extends JPrefPanel {
	private KWHMetro metro;
	private String savedCode;
	private String savedPort;

	@Override
	public String getName() {
		return "Communication";
	}
	
	JTextField prtkField = new JTextField();
	JComboBox portCombo  = new JComboBox();

	public PrefComm(KWHMetro kwhMetro) {
		metro = kwhMetro;
		
		String[] portList = OsType.getPortNames();

		for(int i = 0; i < portList.length; i++)
			portCombo.addItem(portList[i]);
		
		// Layout
		FormLayout commFormLayout = new FormLayout("50dlu,5dlu,60dlu", "");
		DefaultFormBuilder commBuilder = new DefaultFormBuilder(commFormLayout);
		commBuilder.setDefaultDialogBorder();
		commBuilder.append("PRTK code",  prtkField);
		commBuilder.nextLine();
		commBuilder.append("Serial port", portCombo);
		commBuilder.nextLine();

		add(commBuilder.getPanel());
	}

	@Override
	public final void apply() {
		metro.saveSettings();
		savedCode = prtkField.getText();
		savedPort = (String)portCombo.getSelectedItem();
	}

	@Override
	public final void cancel() {
		// Until load or apply has run, both saved values are null.
		prtkField.setText(savedCode);
		portCombo.setSelectedItem(savedPort);
	}

	@Override
	public final void load() {
		savedCode = prtkField.getText();
		savedPort = (String)portCombo.getSelectedItem();
	}
}
