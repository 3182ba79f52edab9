/*
 * Edits general settings: a server switch, one of three exclusive mode radios, a popup-always
 * option and a report option with an hour and minute. They are saved with XMLEncoder to
 * ConfigGeneral.xml as a sequence of values that load must read back in the same order. apply
 * writes straight from the widgets and load puts values straight back into them, so the panel
 * holds no state of its own.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class PrefService extends JPrefPanel {
	@Override
	public String getName() {
		return "General";
	}

	private JCheckBox serverEnabledCheckBox = new JCheckBox(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("serverenabled"));
	private JRadioButton pyroModeRadio = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("pirotecnico"));
	private JRadioButton popupBlockRadio = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("popupblock"));
	private JRadioButton popupNoBlockRadio = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("popupnoblock"));
	private JCheckBox popupAlwaysCheckBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("popupalways"));
	private JCheckBox sendReportCheckBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("sendreport"));

	private JComboBox hourCombo = new JComboBox();
	private JComboBox minuteCombo = new JComboBox();

	private ButtonGroup modeGroup = new ButtonGroup();



	PrefService() {
		// Minutes 0 to 59 and hours 0 to 23 are added in order, so an item's index equals its
		// value; this lets apply store indexes, e.g. 7:30 is saved as 7 and 30.
		for (int i = 0; i < 60; i++) {
			minuteCombo.addItem(i);
			if (i < 24)
				hourCombo.addItem(i);
		}

		FormLayout layout = new FormLayout(
	                "200,10,50,10,50,200");


		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
	    builder.setDefaultDialogBorder();
	    builder.append(serverEnabledCheckBox, 6);
	    builder.append(pyroModeRadio, 6);
	    builder.append(popupBlockRadio, 6);
	    builder.append(popupNoBlockRadio, 6);
	    builder.append(popupAlwaysCheckBox, 6);
	    builder.append(sendReportCheckBox);
	    builder.append(hourCombo);
	    builder.append(minuteCombo);

	    // The group makes the three radios exclusive; if none is selected, apply writes no mode
	    // value, which load and UPSnmp.main allow for.
	    modeGroup.add(pyroModeRadio);
	    modeGroup.add(popupBlockRadio);
	    modeGroup.add(popupNoBlockRadio);

	    add(builder.getPanel());
	}

	@Override
	public final void apply() {
		try {
			XMLEncoder xe = new XMLEncoder(new BufferedOutputStream(new FileOutputStream("ConfigGeneral.xml")));

			// Order written: server flag, an optional mode code (0 pyroModeRadio, 1
			// popupBlockRadio, 2 popupNoBlockRadio), popup-always flag, report flag, hour index,
			// minute index.
			xe.writeObject(serverEnabledCheckBox.isSelected());
			if (pyroModeRadio.isSelected())
				xe.writeObject(0);
			if (popupBlockRadio.isSelected())
				xe.writeObject(1);
			if (popupNoBlockRadio.isSelected())
				xe.writeObject(2);
			xe.writeObject(popupAlwaysCheckBox.isSelected());
			xe.writeObject(sendReportCheckBox.isSelected());
			xe.writeObject(hourCombo.getSelectedIndex());
			xe.writeObject(minuteCombo.getSelectedIndex());

			xe.close();
		} catch (IOException e1) {
			// The FileNotFoundException thrown when the file cannot be created is an IOException,
			// so it ends here in a dialog.
			JOptionPane.showMessageDialog(this, "Error in saving config file", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public final void cancel() { }

	@Override
	public final void load() {
		try {
			XMLDecoder xd = new XMLDecoder(new BufferedInputStream(new FileInputStream("ConfigGeneral.xml")));
			this.serverEnabledCheckBox.setSelected((Boolean)xd.readObject());
			// The mode is written only when one of its radios was selected; an unknown mode code
			// leaves the radio selection as it was.
			Object o = xd.readObject();
			// A Boolean here means no mode was written, since the popup-always flag comes next; o
			// then already holds that flag and no extra read is made.
			if (o instanceof Integer) {
			switch ((Integer)o) {
			case 0:
				this.pyroModeRadio.setSelected(true);
				break;
			case 1:
				this.popupBlockRadio.setSelected(true);
				break;
			case 2:
				this.popupNoBlockRadio.setSelected(true);
				break;
			}
			o = xd.readObject();
			}
			// A failed read or cast here or below jumps to the catch, leaving the remaining
			// widgets unchanged and printing a stack trace.
			this.popupAlwaysCheckBox.setSelected((Boolean)o);
			this.sendReportCheckBox.setSelected((Boolean)xd.readObject());
			this.hourCombo.setSelectedIndex((Integer)xd.readObject());
			this.minuteCombo.setSelectedIndex((Integer)xd.readObject());

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
