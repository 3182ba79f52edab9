/*
 * Keeps one setting, whether WAP is enabled, under key WAP of section Network in jupsmon.ini.
 * apply loads the file through ConfigFile, sets the flag and saves it, and load ticks the box from
 * the stored value.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class PrefWAP extends JPrefPanel {
	@Override
	public String getName() {
		return "WAP";
	}

	private JCheckBox wapCheckBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("enablewap"));


	PrefWAP() {
		FormLayout layout = new FormLayout(
	                "500");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
	    builder.setDefaultDialogBorder();
	    builder.append(wapCheckBox);

	    add(builder.getPanel());
	}

	@Override
	public final void apply() {
		ConfigFile cf;

		try {
			cf = new ConfigFile("jupsmon.ini");
			cf.setBoolean("Network", "WAP", wapCheckBox.isSelected());
			cf.save2("jupsmon.ini", " Java section");

		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Error in saving config file", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public final void cancel() { }

	@Override
	public final void load() {
		ConfigFile cf;
		try {
			cf = new ConfigFile("jupsmon.ini");
			// Only the exact string "1" ticks the box; any other stored value clears it, and an
			// IOException shows a dialog instead.
			this.wapCheckBox.setSelected(cf.getString("Network", "WAP").equals("1"));			
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Error in loading config file", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
		}
    }
}
