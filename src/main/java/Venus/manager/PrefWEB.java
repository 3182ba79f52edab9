/*
 * Edits the WEB settings in section Network of jupsmon.ini: an enable flag, the page type, the
 * character encoding and the port. apply writes all four through ConfigFile and load reads them
 * back. Any error in either method shows a dialog.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PrefWEB extends JPrefPanel {
	@Override
	public String getName() {
		return "WEB";
	}


	private JCheckBox webCheckBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("enableweb"));
	/**
	 * Lists every charset the running JVM offers; the items are Charset objects, which is what the
	 * casts in apply and load expect.
	 */
	private JComboBox charsetCombo = new JComboBox(new Vector(Charset.availableCharsets().values()));
	private JComboBox webTypeCombo = new JComboBox();
	/**
	 * Starts at 80 and accepts 0 to 65536 in steps of 1; the int arguments make getValue return an
	 * Integer.
	 */
	private JSpinner portSpinner = new JSpinner(new SpinnerNumberModel(80, 0, 65536, 1));

	PrefWEB() {
		// The item index is what gets stored as WEBType: 0 Classic, 1 Java Applet, 2 Simple.
		webTypeCombo.addItem("Classic");
		webTypeCombo.addItem("Java Applet");
		webTypeCombo.addItem("Simple");		

		FormLayout layout = new FormLayout(
	                "200,10,160,130");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
	    builder.setDefaultDialogBorder();

	    builder.append(webCheckBox);
	    builder.nextLine();
	    builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("webtype"), webTypeCombo);
	    builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("charenc"), charsetCombo);
	    builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("cusport"), portSpinner);	    

	    add(builder.getPanel());
	}

	@Override
	public final void apply() {
		ConfigFile cf;

		try {
			cf = new ConfigFile("jupsmon.ini");
			cf.setBoolean("Network", "WEB", webCheckBox.isSelected());			
			cf.setString("Network", "WEBcharencoding", ((Charset)charsetCombo.getSelectedItem()).displayName());
			cf.setInt("Network", "WEBPort", (Integer)portSpinner.getValue());
			cf.setInt("Network", "WEBType", webTypeCombo.getSelectedIndex());
			cf.save2("jupsmon.ini", " Java section");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Error in saving config file", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public final void cancel() { }

	@Override
	public final void load() {
		try {
			ConfigFile cf = new ConfigFile("jupsmon.ini");
			this.webCheckBox.setSelected(cf.getString("Network", "WEB").equals("1"));

			String selCharsetName = cf.getString("Network", "WEBcharencoding");

			// Matched by display name, the form apply stores; with no match the combo keeps its
			// current choice.
			for (int i=0; i<this.charsetCombo.getItemCount(); i++) {
				if (selCharsetName.equals(((Charset)this.charsetCombo.getItemAt(i)).displayName()))
					this.charsetCombo.setSelectedIndex(i);
			}

			// An empty stored port keeps the spinner's current value, which starts at 80.
			if (!cf.getString("Network", "WEBPort").equals(""))
				this.portSpinner.setValue(Integer.parseInt(cf.getString("Network", "WEBPort")));

			// A parse error here or earlier goes to the catch, so the fields after it stay
			// unchanged and a dialog appears.
			this.webTypeCombo.setSelectedIndex(Integer.parseInt(cf.getString("Network", "WEBType")));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error in loading config file", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
		}
    }
}
