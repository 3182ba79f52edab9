/*
 * Preferences page for logging, with sliders for the maximum and minimum log size in megabytes, a
 * polling interval spinner in seconds and a start-on-next-run check box. Each slider's listener
 * mirrors its value into the text field beside it. load and apply copy the four widget values into
 * private fields and cancel writes them back, so cancel reverts to the state of the last load or
 * apply.
 */
package Janus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrefLog extends JPrefPanel {
	private int maxSize;
	private int minSize;
	private int pollingFrequency;
	private boolean startOnNextRun;

	@Override
	public String getName() {
		return "Log";
	}
	
	JTextField minSizeLabel = new JTextField();
	JTextField maxSizeLabel = new JTextField();
	JSlider maxSlider = new JSlider();
	JSlider minSlider = new JSlider();
	JSpinner pollingSpinner = new JSpinner();
	JCheckBox startCheck = new JCheckBox("Start log on next run");

	public PrefLog(KWHMetro kwhMetro) {
		// Registering the listeners first means the setMaximum calls below, which change the
		// slider models, already fill the size fields.
		maxSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				maxSizeLabel.setText(maxSlider.getValue() +" Mb");
			}
		});
		minSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				minSizeLabel.setText(minSlider.getValue() +" Mb");
			}
		});
		
		// The sliders keep JSlider's default minimum of 0, so sizes range from 0 to 400 Mb.
		maxSlider.setMaximum(400);
		minSlider.setMaximum(400);
		
		// Starts at 1 and allows 0 to 3600 in steps of 1. The value is an Integer, which the casts
		// in apply and load rely on.
		pollingSpinner.setModel(new SpinnerNumberModel(1, 0, 3600, 1));

		// Layout
		FormLayout logFormLayout = new FormLayout("30dlu,5dlu,130dlu,5dlu,24dlu", "");
		DefaultFormBuilder logBuilder = new DefaultFormBuilder(logFormLayout);
		logBuilder.setDefaultDialogBorder();
		logBuilder.appendSeparator("Max file size");
		logBuilder.append(maxSlider,	3);
		logBuilder.append(maxSizeLabel);
		logBuilder.appendSeparator("Min file size");
		logBuilder.append(minSlider,	3);
		logBuilder.append(minSizeLabel);
		logBuilder.appendSeparator("Polling frequency");
		logBuilder.append(pollingSpinner,	new JLabel("sec."));
		logBuilder.nextRow();
		logBuilder.append(startCheck, 3);
		logBuilder.nextLine();
		add(logBuilder.getPanel());
	}

	@Override
	public final void apply() {
		pollingFrequency = ((Integer)pollingSpinner.getValue()).intValue();
		startOnNextRun   = startCheck.isSelected();
		maxSize  = maxSlider.getValue ();
		minSize  = minSlider.getValue ();
	}

	@Override
	public final void cancel() {
		pollingSpinner.setValue(new Integer(pollingFrequency));
		startCheck.setSelected(startOnNextRun);
		maxSlider.setValue(maxSize);
		minSlider.setValue(minSize);
	}

	@Override
	public final void load() {
		pollingFrequency = ((Integer)pollingSpinner.getValue()).intValue();
		startOnNextRun   = startCheck.isSelected();
		maxSize = maxSlider.getValue ();
		minSize = minSlider.getValue ();
	}
}
