/*
 * Modal Swing dialog that edits one InstalledUps object. The constructor fills absolutely
 * positioned widgets from the object's fields. The OK handler checks the protection code, copies
 * the widgets back into the same fields and passes the object to the parent UPSetup, through
 * addUps in add mode or updateUps in edit mode. The local/remote radio listeners write the
 * connection mode into installedUps.nominalVoltage (0 local, 3 remote) as soon as it changes, and
 * switch which connection widgets are enabled. Each checkbox listener is attached before the
 * stored value is applied, so a stored true value also sets the dependent widgets.
 */
package com.galberio.graph;

import Venus.UPSetup;

import com.galberio.InstalledUps;
import com.galberio.util.OsType;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * UPSConf
 * <br>Finestra di configurazione di un UPS installato
 */
public class UPSConf extends javax.swing.JDialog {
	private JPanel mainPanel = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JLabel nameLabel = new JLabel();
	private JLabel typeLabel = new JLabel();
	private JLabel connectionLabel = new JLabel();
	private JTextField nameField = new JTextField();
	private JTextField serialCodeField = new JTextField();
	private JRadioButton localRadio = new JRadioButton();
	private JRadioButton remoteRadio = new JRadioButton();
	private JLabel serialLabel = new JLabel();
	private JLabel ipLabel = new JLabel();
	private JLabel deviceNumberLabel = new JLabel();
	private JComboBox portCombo = new JComboBox();
	private JTextField ipAddressField = new JTextField();
	private JTextField tcpPortField = new JTextField();
	private JLabel addressLabel = new JLabel();
	private JTextField deviceNumberField = new JTextField();
	private JComboBox protocolCombo = new JComboBox();
	private JPanel connectionPanel = new JPanel();

	private JPanel systemPanel = new JPanel();
	private TitledBorder systemBorder;

	private JPanel upsPanel = new JPanel();
	private JPanel rebootPanel = new JPanel();
	private Border upsBorderLine;
	private TitledBorder upsBorder;
	private Border rebootBorderLine;
	private TitledBorder rebootBorder;
	private JCheckBox systemEnabledCheck = new JCheckBox();
	private JCheckBox delayAfterCheck = new JCheckBox();
	private JCheckBox authCheck = new JCheckBox();
	private JCheckBox windowedCheck = new JCheckBox();
	private JTextField delayMinutesField = new JTextField();
	private JTextField authMinutesField = new JTextField();
	private JLabel delayMinLabel = new JLabel();
	private JLabel authMinLabel = new JLabel();

	JCheckBox upsEnabledCheck = new JCheckBox();
	private JLabel upsDelayLabel = new JLabel();
	JTextField upsDelayField = new JTextField();
	private JLabel upsDelayMinLabel = new JLabel();

	JCheckBox rebootEnabledCheck = new JCheckBox();
	JTextField rebootDelayField = new JTextField();
	private JLabel rebootDelayLabel = new JLabel();
	private JLabel rebootDelayMinLabel = new JLabel();

	/**
	 * Puts localRadio and remoteRadio in one group, so selecting one deselects the other.
	 */
	private ButtonGroup radioGroup = new ButtonGroup();
	/**
	 * Parent frame cast to UPSetup; it receives the edited object when OK succeeds.
	 */
	private UPSetup upSetup;
	private InstalledUps installedUps;

	/**
	 * Chooses addUps or updateUps at OK time; edit mode also zeroes the two status fields first.
	 */
	private boolean addMode;

	private ResourceBundle bundle;

	public UPSConf(Frame parent, String title, InstalledUps installedUps, boolean modal, boolean addMode) {
		super(parent, title, true);
		this.installedUps = installedUps;
		this.addMode = addMode;
		// parent must be a UPSetup. The cast runs before the try block, so any other Frame makes
		// the constructor throw ClassCastException. installedUps is edited in place, and it is the
		// same object later passed to addUps or updateUps.
		this.upSetup = (UPSetup)parent;
		// Every visible text comes from this bundle. A missing key throws
		// MissingResourceException, which the catch at the end only prints, leaving the dialog
		// partly built.
		bundle = ResourceBundle.getBundle("i18n/ups", Locale.getDefault());
		try {
			systemBorder = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white,
			new Color(134, 134, 134)), bundle.getString("syssd"));
			upsBorderLine = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134));
			upsBorder = new TitledBorder(upsBorderLine, bundle.getString("upssd"));
			rebootBorderLine = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134));
			rebootBorder = new TitledBorder(rebootBorderLine, bundle.getString("upsreboot"));
			// With a null layout each component needs its own setBounds; a component without
			// bounds has zero size and does not show.
			mainPanel.setLayout(null);
			okButton.setText(bundle.getString("OK"));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The checks run in order: protection code first, then a port when in local
					// mode. The widget values are copied only after both pass. The code is stored
					// upper-cased, so "htser112abcd" is saved as "HTSER112ABCD".
					final String prtk = serialCodeField.getText(); //codice di protezione
					boolean serialOk = true; // controller di errori seriale
					//testa la serialcode
					if (!isValidCode(prtk)) {
						JOptionPane.showMessageDialog(UPSConf.this,
						bundle.getString("invalidprtk"), "Upsetup",
						JOptionPane.ERROR_MESSAGE);
						serialOk = false;
					} else {
						// This is written at once, so the new model stays in the object even if
						// the port check below returns.
						installedUps.model = prtk.toUpperCase();
					}

					if (serialOk) {
						// In local mode (nominalVoltage 0) a port must be selected. The list is
						// empty on platforms not matched below, so local mode cannot be saved
						// there. The return keeps the dialog open.
						if (portCombo.getSelectedItem() == null && installedUps.nominalVoltage == 0) {
							JOptionPane.showMessageDialog(UPSConf.this,
							bundle.getString("invalidser"), "Upsetup",
							JOptionPane.ERROR_MESSAGE);
							return;
						}
						// Each widget goes back into the same field it was loaded from in the
						// constructor, under that field's own name: port into firmwareVersion, the
						// IP field into serialNumber, the TCP port into outputPower and the device
						// number into nominalFrequency. Keep the load and save sides in step when
						// changing a mapping.
						installedUps.upsName = nameField.getText();
						installedUps.firmwareVersion = (String)portCombo.getSelectedItem();
						installedUps.serialNumber = ipAddressField.getText();
						// Integer.parseInt throws NumberFormatException on empty or non-numeric
						// text such as "" or "5m". The handler then stops and the dialog stays
						// open, but the fields already assigned above keep their new values.
						installedUps.outputPower = Integer.parseInt(tcpPortField.getText());
						installedUps.nominalFrequency = Integer.parseInt(deviceNumberField.getText());
						installedUps.connected = windowedCheck.isSelected();

						installedUps.bypassActive = systemEnabledCheck.isSelected();
						installedUps.overloaded = delayAfterCheck.isSelected();
						installedUps.inputVoltage = Integer.parseInt(delayMinutesField.getText());
						installedUps.outputVoltage = Integer.parseInt(authMinutesField.getText());

						installedUps.selfTestRunning = upsEnabledCheck.isSelected();
						installedUps.temperature = Integer.parseInt(upsDelayField.getText());
						installedUps.charging = rebootEnabledCheck.isSelected();
						installedUps.runtimeMinutes = Integer.parseInt(rebootDelayField.getText());

						// Add mode hands the object to addUps. Edit mode first zeroes statusCode
						// and statusDetail, then calls updateUps.
						if (UPSConf.this.addMode) {
							upSetup.addUps(installedUps);
						} else {
							installedUps.statusCode = 0;
							installedUps.statusDetail = 0;
							upSetup.updateUps(installedUps);
						}
						// Reached only after every parse and the parent call have succeeded.
						dispose();
					}
				}
			});
			okButton.setBounds(new Rectangle(171, 470, 141, 27));
			cancelButton.setText(bundle.getString("Cancel"));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancel only disposes, so widget edits are dropped. A radio change, however,
					// has already been written into nominalVoltage.
					dispose();
				}
			});
			cancelButton.setBounds(new Rectangle(326, 470, 145, 26));
			nameLabel.setText(bundle.getString("upsname"));
			nameLabel.setBounds(new Rectangle(20, 30, 159, 25));
			typeLabel.setText(bundle.getString("upstype"));
			typeLabel.setBounds(new Rectangle(20, 62, 153, 24));
			connectionLabel.setText(bundle.getString("upsconnecti"));
			connectionLabel.setBounds(new Rectangle(20, 94, 168, 28));
			nameField.setText(installedUps.upsName);
			nameField.setBounds(new Rectangle(205, 33, 186, 24));
			serialCodeField.setText(installedUps.model);
			serialCodeField.setBounds(new Rectangle(205, 62, 186, 23));
			localRadio.setText(bundle.getString("local"));
			radioGroup.add(localRadio);
			radioGroup.add(remoteRadio);
			localRadio.setBounds(new Rectangle(205, 97, 130, 21));
			localRadio.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Both radio listeners run this same body. A ChangeListener fires on every
					// button model change (armed, pressed and rollover as well as selection), so
					// the body recomputes everything from the current selection and gives the same
					// result however often it runs. Any non-local state is written as 3.
					installedUps.nominalVoltage = 3;
					if (localRadio.isSelected()) {
						installedUps.nominalVoltage = 0;
					}
					portCombo.setEnabled(localRadio.isSelected());
					deviceNumberField.setEnabled(localRadio.isSelected());
					ipAddressField.setEnabled(remoteRadio.isSelected());
					tcpPortField.setEnabled(remoteRadio.isSelected());
					protocolCombo.setEnabled(remoteRadio.isSelected());
				}
			});
			// The listener is attached first, so this call applies the enable states when the
			// stored mode is 0. For any other stored value, such as 5, the remote radio is
			// selected below, and its listener rewrites nominalVoltage to 3.
			localRadio.setSelected(installedUps.nominalVoltage == 0);
			remoteRadio.setText(bundle.getString("remote"));
			remoteRadio.setBounds(new Rectangle(205, 125, 130, 24));
			remoteRadio.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					installedUps.nominalVoltage = 3;
					if (localRadio.isSelected()) {
						installedUps.nominalVoltage = 0;
					}
					portCombo.setEnabled(localRadio.isSelected());
					deviceNumberField.setEnabled(localRadio.isSelected());
					ipAddressField.setEnabled(remoteRadio.isSelected());
					tcpPortField.setEnabled(remoteRadio.isSelected());
					protocolCombo.setEnabled(remoteRadio.isSelected());
				}
			});
			remoteRadio.setSelected(installedUps.nominalVoltage != 0);
			serialLabel.setText(bundle.getString("serial"));
			serialLabel.setBounds(new Rectangle(340, 100, 68, 21));
			ipLabel.setText(bundle.getString("ipaddr"));
			ipLabel.setBounds(new Rectangle(340, 129, 118, 21));
			deviceNumberLabel.setText(bundle.getString("devicenum"));
			deviceNumberLabel.setBounds(new Rectangle(340, 160, 121, 27));
			portCombo.setBounds(new Rectangle(418, 100, 103, 27));
			// OsType is checked in this order, and the first match fills the port list: nine COM
			// names on Windows, ten ttyS devices on Linux, ten tty devices on Solaris, and a
			// single entry on macOS. Any other platform gets an error box with no parent and an
			// empty list.
			if (OsType.isWindows()) {
				portCombo.addItem("COM1");
				portCombo.addItem("COM2");
				portCombo.addItem("COM3");
				portCombo.addItem("COM4");
				portCombo.addItem("COM5");
				portCombo.addItem("COM6");
				portCombo.addItem("COM7");
				portCombo.addItem("COM8");
				portCombo.addItem("COM9");
			} else if (OsType.isLinux()) {
				portCombo.addItem("/dev/ttyS0");
				portCombo.addItem("/dev/ttyS1");
				portCombo.addItem("/dev/ttyS2");
				portCombo.addItem("/dev/ttyS3");
				portCombo.addItem("/dev/ttyS4");
				portCombo.addItem("/dev/ttyS5");
				portCombo.addItem("/dev/ttyS6");
				portCombo.addItem("/dev/ttyS7");
				portCombo.addItem("/dev/ttyS8");
				portCombo.addItem("/dev/ttyS9");
			} else if (OsType.isSolaris()) {
				portCombo.addItem("/dev/ttya");
				portCombo.addItem("/dev/ttyb");
				portCombo.addItem("/dev/ttyc");
				portCombo.addItem("/dev/ttyd");
				portCombo.addItem("/dev/ttye");
				portCombo.addItem("/dev/ttyf");
				portCombo.addItem("/dev/ttyg");
				portCombo.addItem("/dev/ttyh");
				portCombo.addItem("/dev/ttyi");
				portCombo.addItem("/dev/ttyl");
			}
			else if (OsType.isMacOs()) {
				portCombo.addItem("usb");
			} else {
				JOptionPane.showMessageDialog(null, "Non so che nome dare alle seriali! Piattaforma non supportata?", "Upsetup", JOptionPane.ERROR_MESSAGE);
			}
			// A value not in the list leaves the current selection, which is the first item added.
			// A null value clears the selection, and the OK check then rejects it in local mode.
			portCombo.setSelectedItem(installedUps.firmwareVersion); 
			ipAddressField.setText(installedUps.serialNumber);
			ipAddressField.setBounds(new Rectangle(418, 130, 102, 26));
			// Numbers are shown as text and must parse back as integers at OK.
			tcpPortField.setText(installedUps.outputPower + "");
			tcpPortField.setBounds(new Rectangle(442, 159, 57, 24));
			addressLabel.setText(bundle.getString("address"));
			addressLabel.setBounds(new Rectangle(531, 102, 71, 21));
			deviceNumberField.setText(installedUps.nominalFrequency + "");
			deviceNumberField.setBounds(new Rectangle(617, 102, 32, 26));
			protocolCombo.setBounds(new Rectangle(557, 130, 79, 25));
			// The protocol list has a single fixed entry.
			protocolCombo.addItem("TCP/IP");
			windowedCheck.setText(bundle.getString("finestra"));
			windowedCheck.setBounds(20, 160, 250, 20);
			windowedCheck.setSelected(installedUps.connected);
			mainPanel.add(windowedCheck);
			connectionPanel.setBounds(new Rectangle(11, 198, 652, 81));
			connectionPanel.setLayout(null);
			systemPanel.setBorder(systemBorder);
			systemPanel.setBounds(new Rectangle(15, 289, 647, 88));
			systemPanel.setLayout(null);
			upsPanel.setBorder(upsBorder);
			upsPanel.setBounds(new Rectangle(17, 385, 328, 77));
			upsPanel.setLayout(null);
			rebootPanel.setBorder(rebootBorder);
			rebootPanel.setBounds(new Rectangle(349, 385, 310, 79));
			rebootPanel.setLayout(null);
			systemEnabledCheck.setText(bundle.getString("Enabled"));
			systemEnabledCheck.setBounds(new Rectangle(10, 36, 99, 30));
			// The system checkbox enables the delay checkbox and both minute fields, and copies
			// its own selection into authCheck. authCheck is disabled when it is set up below, so
			// this listener is the only thing that changes it.
			systemEnabledCheck.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					delayAfterCheck.setEnabled(systemEnabledCheck.isSelected());
					authCheck.setSelected(systemEnabledCheck.isSelected());
					delayMinutesField.setEnabled(systemEnabledCheck.isSelected());
					authMinutesField.setEnabled(systemEnabledCheck.isSelected());
				}
			});
			// Applied after the listener is attached, so a stored true value also enables the
			// dependent widgets.
			systemEnabledCheck.setSelected(installedUps.bypassActive);
			delayAfterCheck.setText(bundle.getString("delayafter"));
			delayAfterCheck.setBounds(new Rectangle(140, 21, 184, 27));
			delayAfterCheck.setSelected(installedUps.overloaded);
			              
			authCheck.setText(bundle.getString("ifauth"));
			authCheck.setBounds(new Rectangle(139, 53, 205, 27));
			// authCheck starts equal to systemEnabledCheck, and the listener above keeps it equal.
			authCheck.setSelected(systemEnabledCheck.isSelected());
			authCheck.setEnabled(false);
			delayMinutesField.setText(installedUps.inputVoltage + "");
			delayMinutesField.setBounds(new Rectangle(346, 28, 79, 22));
			authMinutesField.setText(installedUps.outputVoltage + "");
			authMinutesField.setBounds(new Rectangle(346, 55, 78, 22));
			delayMinLabel.setText(bundle.getString("min."));
			delayMinLabel.setBounds(new Rectangle(434, 29, 46, 25));
			authMinLabel.setText(bundle.getString("min."));
			authMinLabel.setBounds(new Rectangle(434, 58, 42, 18));
			upsEnabledCheck.setText(bundle.getString("Enabled"));
			upsEnabledCheck.setBounds(new Rectangle(10, 28, 93, 33));
			upsEnabledCheck.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The UPS delay field is editable only while its checkbox is selected.
					upsDelayField.setEnabled(upsEnabledCheck.isSelected());
				}
			});
			// Set after the listener so a stored true value enables the delay field.
			upsEnabledCheck.setSelected(installedUps.selfTestRunning);
			upsDelayLabel.setText(bundle.getString("Delay"));
			upsDelayLabel.setBounds(new Rectangle(118, 35, 79, 21));
			upsDelayField.setText(installedUps.temperature + "");
			upsDelayField.setBounds(new Rectangle(203, 34, 45, 27));
			upsDelayMinLabel.setText(bundle.getString("min."));
			upsDelayMinLabel.setBounds(new Rectangle(258, 35, 49, 26));
			rebootEnabledCheck.setBounds(new Rectangle(18, 29, 93, 33));
			rebootEnabledCheck.setText(bundle.getString("Enabled"));
			rebootEnabledCheck.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The reboot delay field follows its checkbox in the same way.
					rebootDelayField.setEnabled(rebootEnabledCheck.isSelected());
				}
			});
			rebootEnabledCheck.setSelected(installedUps.charging);
			// Several reboot-panel components get setBounds more than once, and only the last call
			// counts. Their final positions are the ones set again after the panels are filled, at
			// the end of the block.
			rebootDelayField.setBounds(new Rectangle(203, 34, 45, 27));
			rebootDelayField.setBounds(new Rectangle(199, 33, 45, 27));
			rebootDelayField.setText(installedUps.runtimeMinutes + "");
			rebootDelayLabel.setBounds(new Rectangle(118, 35, 79, 21));
			rebootDelayLabel.setBounds(new Rectangle(111, 35, 79, 21));
			rebootDelayLabel.setText(bundle.getString("Delay"));
			rebootDelayMinLabel.setBounds(new Rectangle(258, 35, 49, 26));
			rebootDelayMinLabel.setBounds(new Rectangle(252, 32, 49, 26));
			rebootDelayMinLabel.setText(bundle.getString("min."));
			this.getContentPane().add(mainPanel);
			mainPanel.add(nameLabel, null);
			mainPanel.add(typeLabel, null);
			mainPanel.add(connectionLabel, null);
			mainPanel.add(nameField, null);
			mainPanel.add(serialCodeField, null);
			mainPanel.add(localRadio, null);
			mainPanel.add(remoteRadio, null);
			mainPanel.add(serialLabel, null);
			mainPanel.add(ipLabel, null);
			mainPanel.add(deviceNumberLabel, null);
			mainPanel.add(portCombo, null);
			mainPanel.add(ipAddressField, null);
			mainPanel.add(tcpPortField, null);
			mainPanel.add(addressLabel, null);
			mainPanel.add(deviceNumberField, null);
			mainPanel.add(protocolCombo, null);
			mainPanel.add(connectionPanel, null);
			mainPanel.add(okButton, null);
			mainPanel.add(cancelButton, null);
			mainPanel.add(systemPanel, null);
			// Bounds of these components are relative to systemPanel, not mainPanel, so their
			// small coordinates place them inside the titled border.
			systemPanel.add(systemEnabledCheck, null);
			systemPanel.add(delayAfterCheck, null);
			systemPanel.add(authCheck, null);
			systemPanel.add(authMinutesField, null);
			systemPanel.add(delayMinutesField, null);
			systemPanel.add(delayMinLabel, null);
			systemPanel.add(authMinLabel, null);
			mainPanel.add(upsPanel, null);
			upsPanel.add(upsEnabledCheck, null);
			upsPanel.add(upsDelayLabel, null);
			upsPanel.add(upsDelayField, null);
			upsPanel.add(upsDelayMinLabel, null);
			mainPanel.add(rebootPanel, null);
			rebootPanel.add(rebootEnabledCheck, null);
			rebootPanel.add(rebootDelayLabel, null);
			rebootPanel.add(rebootDelayField, null);
			rebootPanel.add(rebootDelayMinLabel, null);
			rebootEnabledCheck.setBounds(new Rectangle(10, 28, 93, 33));
			rebootEnabledCheck.setBounds(new Rectangle(10, 28, 93, 33));
			rebootDelayField.setBounds(new Rectangle(203, 34, 45, 27));
			rebootDelayField.setBounds(new Rectangle(203, 34, 45, 27));
			rebootDelayLabel.setBounds(new Rectangle(118, 35, 79, 21));
			rebootDelayLabel.setBounds(new Rectangle(118, 35, 79, 21));
			rebootDelayMinLabel.setBounds(new Rectangle(258, 35, 49, 26));
			rebootDelayMinLabel.setBounds(new Rectangle(258, 35, 49, 26));
		} catch (Exception e) {
			// Any exception in the setup block is only printed. Components not yet configured or
			// added stay missing, and the dialog is still returned.
			e.printStackTrace();
		}
	}

    /**
     * isValidCode
     * Rende true se la chiave introdotta è valida
     */
    public static boolean isValidCode(final String prtk) {
    	// null is rejected before the length is read.
    	if(prtk == null)
    		return false;
    	int lunghezza = prtk.length();
    	// The code must be exactly 12 characters, and only the first 8 are checked. For example,
    	// HTSER112ABCD passes (prefix HTSER1, then 12), HTSER199ABCD fails on the pair 99, and
    	// HTSER112ABC fails on length.
    	if(lunghezza != 12) // la chiave è lunga 12
    		return false;
    	//la chiave deve cominciare per un un serial value valido
    	String serialNumber = prtk.substring(0,6);
    	// The prefix is compared ignoring case, so a lower-case code passes here; the OK handler
    	// upper-cases it before storing.
    	if( !( serialNumber.equalsIgnoreCase("HTSER1") || 
    		   serialNumber.equalsIgnoreCase("HTSER2") ||
    		   serialNumber.equalsIgnoreCase("HTSER4") ||
    		   serialNumber.equalsIgnoreCase("SENTR1") ||
    		   serialNumber.equalsIgnoreCase("GPSER1")))
    		return false;
    	//la chiave deve avere un parametro di ritardo shutdown corretto
    	String parms = prtk.substring(6,8);
    	// Characters 7 and 8 must be exactly one of these digit pairs.
    	if( ! ( parms.equals("12") || 
    			parms.equals("96") ) )
    		return false;
    	return true;
    }

    /**
     * parseModeCode
     * Indicazione UPS operativo: 'R' = 1, 'A' = 3, altrimenti 0
     */
	public static int parseModeCode(char mode) {
		// Case-sensitive: 'r' and 'a' give 0, like any other character.
		if (mode == 'R')
			return 1;
		else if (mode == 'A')
			return 3;
		return 0;
	}
}
