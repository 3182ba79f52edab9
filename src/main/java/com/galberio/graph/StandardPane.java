/*
 * Shows the live status of a UPS as a fixed-size Swing panel: a column of nine LED indicators, bar
 * gauges for input voltage, load and battery charge, white boxed readouts for frequencies and
 * voltages, and a charge widget. Outside code calls the public setters, and each one updates
 * widgets here and also writes a formatted string or flag into fields of the shared SchemePane.
 * setLoadText reads a text prefix as a state from 0 to 2. A change of state re-runs updateLayout
 * and calls schemePane.refreshInfo. Placement is absolute: updateLayout gives every widget its
 * bounds, and the constructor-time type decides how many phase rows appear.
 */
package com.galberio.graph;

import com.galberio.swing.ChargeStatus;
import com.galberio.swing.LedState;
import com.galberio.util.UpsApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

public class StandardPane extends JPanel implements StandardPaneInterface {
  /**
   * Shared with the scheme view. Setters write its text fields and relay flags, and read back its
   * topology and voltageLabel to build strings.
   */
  private SchemePane schemePane;

  /**
   * Fixed at construction. updateLayout uses it to choose one or three rows per measurement:
   * MONOMONO hides the extra input rows, and only TRITRI shows the extra load, output and bypass
   * rows.
   */
  private StandardPane2.Type type;

  /**
   * Starts at 0 as an int field default, so a first setLoadText that maps to 0 changes nothing and
   * triggers no relayout.
   */
  private int state;

  /**
   * Loaded once in the constructor and used for every label in updateLayout; the setters look the
   * bundle up again by name on each call.
   */
  private ResourceBundle bundle;

  private ImageIcon upsIcon = new ImageIcon(getClass().getResource("/img/32/upson.png"));

  private ImageIcon plugIcon = new ImageIcon(getClass().getResource("/img/32/plug.png"));

  private ImageIcon weightIcon = new ImageIcon(getClass().getResource("/img/32/weight2.png"));

  private ImageIcon thermometerIcon = new ImageIcon(getClass().getResource("/img/32/thermometer.png"));

  private ImageIcon bypassIcon = new ImageIcon(getClass().getResource("/img/32/bypass.png"));

  private ImageIcon batteryOkIcon = new ImageIcon(getClass().getResource("/img/32/battery_ok.png"));

  private ImageIcon batteryWarningIcon = new ImageIcon(getClass().getResource("/img/32/battery_warning.png"));

  private ImageIcon batteryDeleteIcon = new ImageIcon(getClass().getResource("/img/32/battery_delete.png"));

  private ImageIcon warningIcon = new ImageIcon(getClass().getResource("/img/32/warning.png"));

  /**
   * Vertical box holding the nine LEDs and, last, onlineIndicatorLabel; setUpsOn must walk it
   * separately because its children are not direct children of this panel.
   */
  private JPanel ledPanel;

  private LedState upsOnLed;

  private LedState onlineLed;

  private LedState onBatteryLed;

  private LedState batteryLowLed;

  private LedState bypassOnLed;

  private LedState overloadLed;

  private LedState overtemperatureLed;

  private LedState replaceBatteryLed;

  private LedState alarmLed;

  private JLabel inputVoltageTitleLabel;

  private JLabel loadTitleLabel;

  /**
   * Range 150–280 V is set in updateLayout, matching the "150 V" and "280 V" scale labels added in
   * the constructor.
   */
  private JProgressBar inputVoltageBar;

  private JProgressBar inputVoltageBarPhase2;

  private JProgressBar inputVoltageBarPhase3;

  /**
   * Maximum 110 is set in updateLayout, so readings up to 110 % fit on the bar, matching the "110
   * %" scale label.
   */
  private JProgressBar loadBar;

  private JProgressBar loadBarPhase2;

  private JProgressBar loadBarPhase3;

  /**
   * Keeps the JProgressBar default range of 0–100, matching the "0 %" and "100 %" scale labels.
   */
  private JProgressBar batteryBar;

  private JLabel batteryLabel;
    
  private JLabel voltageValueLabel;

  private JLabel bypassLabel;

  private JLabel outputLabel;

  private JLabel frequencyTitleLabel;

  private JLabel outputFrequencyLabel;

  private JLabel outputVoltageLabel;

  private JLabel outputVoltageLabelPhase2;

  private JLabel outputVoltageLabelPhase3;

  private JLabel voltageTitleLabel;

  private JLabel autonomyLabel;

  /**
   * Receives the battery percent from setBatteryCharge and the remaining time in seconds from
   * setRemainingTime; updateLayout resets both to 0.
   */
  private ChargeStatus chargeStatus;

  private JLabel inputVoltageLabel;

  private JLabel inputVoltageLabelPhase2;

  private JLabel inputVoltageLabelPhase3;

  private JLabel loadPercentLabel;

  private JLabel loadPercentLabelPhase2;

  private JLabel loadPercentLabelPhase3;

  private JLabel batteryPercentLabel;

  private JLabel inputFrequencyLabel;

  private JLabel bypassFrequencyLabel;

  private JLabel bypassVoltageLabel;

  private JLabel bypassVoltageLabelPhase2;

  private JLabel bypassVoltageLabelPhase3;

  /**
   * Sits inside ledPanel; updateLayout shows it only in state 2, and setWarning colours its
   * background.
   */
  private JLabel onlineIndicatorLabel;
  
  /**
   * icon is an index handed to UpsApp.getImageIcon for the picture at the bottom left. Every
   * widget is created before updateLayout runs, because that method sets text, bounds and styling
   * on all of them.
   */
  public StandardPane(final StandardPane2.Type type, final int icon, final SchemePane schemePane) {
    super();
    this.type = type;
    this.schemePane = schemePane;
    bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
    ledPanel = new JPanel();
    upsOnLed = new LedState();
    onlineLed = new LedState();
    onBatteryLed = new LedState();
    batteryLowLed = new LedState();
    bypassOnLed = new LedState();
    overloadLed = new LedState();
    overtemperatureLed = new LedState();
    replaceBatteryLed = new LedState();
    alarmLed = new LedState();
    // All LEDs start unlit until the status setters are called.
    upsOnLed.setLit(false);
    onlineLed.setLit(false);
    onBatteryLed.setLit(false);
    batteryLowLed.setLit(false);
    bypassOnLed.setLit(false);
    overloadLed.setLit(false);
    overtemperatureLed.setLit(false);
    replaceBatteryLed.setLit(false);
    alarmLed.setLit(false);

    inputVoltageTitleLabel = new JLabel("", JLabel.CENTER);
    loadTitleLabel = new JLabel("", JLabel.CENTER);
    // Readouts show "???" placeholders until the matching setter supplies a value.
    inputVoltageLabel = new JLabel("??? V", JLabel.CENTER);
    inputVoltageLabelPhase2 = new JLabel("??? V", JLabel.CENTER);
    inputVoltageLabelPhase3 = new JLabel("??? V", JLabel.CENTER);
    loadPercentLabel = new JLabel("??? %", JLabel.CENTER);
    loadPercentLabelPhase2 = new JLabel("??? %", JLabel.CENTER);
    loadPercentLabelPhase3 = new JLabel("??? %", JLabel.CENTER);
    batteryPercentLabel = new JLabel("??? %", JLabel.CENTER);
    inputVoltageBar = new JProgressBar();
    inputVoltageBarPhase2 = new JProgressBar();
    inputVoltageBarPhase3 = new JProgressBar();
    loadBar = new JProgressBar();
    loadBarPhase2 = new JProgressBar();
    loadBarPhase3 = new JProgressBar();
    batteryBar = new JProgressBar();
    batteryLabel = new JLabel("", JLabel.CENTER);
    voltageValueLabel = new JLabel("??? V", JLabel.CENTER);
      
    bypassLabel = new JLabel();
    outputLabel = new JLabel();
    frequencyTitleLabel = new JLabel();
    outputFrequencyLabel = new JLabel("??? Hz", JLabel.CENTER);
    outputVoltageLabel = new JLabel("??? V", JLabel.CENTER);
    outputVoltageLabelPhase2 = new JLabel("??? V", JLabel.CENTER);
    outputVoltageLabelPhase3 = new JLabel("??? V", JLabel.CENTER);
    voltageTitleLabel = new JLabel();
    autonomyLabel = new JLabel("", JLabel.CENTER);
    chargeStatus = new ChargeStatus();
    inputFrequencyLabel = new JLabel();
    bypassFrequencyLabel = new JLabel("??? Hz", JLabel.CENTER);
    bypassVoltageLabel = new JLabel("??? V", JLabel.CENTER);
    bypassVoltageLabelPhase2 = new JLabel("??? V", JLabel.CENTER);
    bypassVoltageLabelPhase3 = new JLabel("??? V", JLabel.CENTER);
    onlineIndicatorLabel = new JLabel();
    // With no layout manager, a child that never gets setBounds stays zero-sized and invisible, so
    // every added widget needs bounds here or in updateLayout.
    setLayout(null);
    // 570 by 440 just fits the widest and lowest items: the right scale labels at x 530 with width
    // 40 end at 570, and the UPS picture at y 350 with height 90 ends at 440.
    setPreferredSize(new Dimension(570, 440));
    ledPanel.setLayout(new BoxLayout(ledPanel, BoxLayout.Y_AXIS));
    ledPanel.setBorder(new TitledBorder(""));
    updateLayout();
    final JLabel upsLabel = new JLabel();
    upsLabel.setIcon(UpsApp.getImageIcon(icon));
    add(upsLabel);
    ledPanel.add(upsOnLed);
    ledPanel.add(onlineLed);
    ledPanel.add(onBatteryLed);
    ledPanel.add(batteryLowLed);
    ledPanel.add(bypassOnLed);
    ledPanel.add(overloadLed);
    ledPanel.add(overtemperatureLed);
    ledPanel.add(replaceBatteryLed);
    ledPanel.add(alarmLed);
    ledPanel.add(onlineIndicatorLabel);
    add(ledPanel);

    add(inputVoltageTitleLabel);
    add(loadTitleLabel);
    add(inputVoltageLabel);
    add(loadPercentLabel);
    add(batteryPercentLabel);
    add(voltageValueLabel);
    add(inputVoltageLabelPhase2);
    add(inputVoltageLabelPhase3);
    add(inputVoltageBar);
    add(loadBar);
    add(batteryBar);
    add(inputVoltageBarPhase2);
    add(inputVoltageBarPhase3);
    add(batteryLabel);
    add(bypassLabel);
    add(outputLabel);
    add(frequencyTitleLabel);
    add(outputFrequencyLabel);
    add(outputVoltageLabel);
    add(bypassFrequencyLabel);
    add(bypassVoltageLabel);
    add(voltageTitleLabel);
    add(autonomyLabel);
    add(chargeStatus);
    
    add(loadPercentLabelPhase2);
    add(loadPercentLabelPhase3);
    add(loadBarPhase2);

    add(loadBarPhase3);
    add(outputVoltageLabelPhase2);
    add(outputVoltageLabelPhase3);
    add(bypassVoltageLabelPhase2);
    add(bypassVoltageLabelPhase3);

    // Fixed scale captions at the left (x 230) and right (x 530) ends of each bar: input voltage
    // at y 90, load at y 170 and battery at y 250, just under each bar.
    JLabel inlabel = new JLabel("150 V");
    inlabel.setBounds(230, 90, 40, 20);
    add(inlabel);

    inlabel = new JLabel("280 V");
    inlabel.setBounds(530, 90, 40, 20);
    add(inlabel);

    inlabel = new JLabel("0 %");
    inlabel.setBounds(230, 170, 40, 20);
    add(inlabel);
    inlabel = new JLabel("110 %");
    inlabel.setBounds(530, 170, 40, 20);
    add(inlabel);

    inlabel = new JLabel("0 %");
    inlabel.setBounds(230, 250, 40, 20);
    add(inlabel);
    inlabel = new JLabel("100 %");
    inlabel.setBounds(530, 250, 40, 20);
    add(inlabel);

    upsLabel.setBounds(10, 350, 180, 90);
  }

  /**
   * Acts only on a real change. It rebuilds the layout first so the indicator's visibility follows
   * the new state, then tells the scheme pane the new state.
   */
  private void setState(final int state) {
    if (this.state != state) {
      this.state = state;
      updateLayout();
      schemePane.refreshInfo(state);
    }
  }

  /**
   * The text is prefixed with the "Id" bundle entry, and NUL characters become spaces; a null
   * argument throws NullPointerException from replace.
   */
  public final void setBatteryText(String batteryText) {
    schemePane.generalSummary = ResourceBundle.getBundle("i18n/ManagerBundle").getString("Id") + ": "
        + batteryText.replace('\0', ' ');
  }

  /**
   * The text is stored in full whatever it holds. Its prefix picks the state: "HTSER1…" gives 0,
   * "HTSER2…" gives 1, "GPSER1…" gives 2, and any other prefix leaves the state as it was. For
   * example, "GPSER1-A" moves to state 2 and makes the indicator label visible.
   */
  public final void setLoadText(String text) {
    schemePane.generalPhase2 = ResourceBundle.getBundle("i18n/ManagerBundle").getString("Prtk") + ": " + text;
    if (text.startsWith("HTSER1")) {
      setState(0);
    } else if (text.startsWith("HTSER2")) {
      setState(1);
    } else if (text.startsWith("GPSER1")) {
      setState(2);
    }
  }

  /**
   * Stored with the "Serial" bundle entry as prefix, with NUL characters turned into spaces; null
   * text throws NullPointerException.
   */
  public final void setStatusText(String text) {
    schemePane.generalPhase1 = ResourceBundle.getBundle("i18n/ManagerBundle").getString("Serial") + ": "
        + text.replace('\0', ' ');
  }

  public final void setBatteryCharge(int batteryCharge) {
    schemePane.batteryCurrent = ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString(
        "batcap")
        + " " + batteryCharge + " %";
    // Colour bands: under 10 is red, 10 to 19 is yellow, 20 and up is green; for example, 15 gives
    // yellow. The colour is set before the value so the bar repaints in the new colour.
    if (batteryCharge < 10) {
      batteryBar.setForeground(Color.red);
    } else if (batteryCharge < 20) {
      batteryBar.setForeground(Color.yellow);
    } else {
      batteryBar.setForeground(Color.green);
    }
    // Values outside 0–100 are clamped by the bar's default range model, but the label and charge
    // widget get the raw number.
    batteryBar.setValue(batteryCharge);
    batteryPercentLabel.setText(batteryCharge + " %");
    chargeStatus.setPercent(batteryCharge);
  }

  public final void setInputVoltages(int voltage1, int voltage2, int voltage3) {
    schemePane.setInputVoltages(voltage1, 0, 0);
    // The colour comes from setVoltageBarColor; for example, 230 V gives green and 190 V gives
    // yellow.
    setVoltageBarColor(voltage1, inputVoltageBar);
    setVoltageBarColor(0, inputVoltageBarPhase2);
    setVoltageBarColor(0, inputVoltageBarPhase3);
    inputVoltageBar.setValue(voltage1);
    inputVoltageLabel.setText(voltage1 + " V");
    inputVoltageBarPhase2.setValue(0);
    inputVoltageLabelPhase2.setText(0 + " V");
    inputVoltageBarPhase3.setValue(0);
    inputVoltageLabelPhase3.setText(0 + " V");
  }

  /**
   * Under TRITRI the two extra scheme load strings get "Load" text. Every other topology gets
   * empty strings so nothing extra is drawn.
   */
  public final void setLoadPercents(int load1, int load2, int load3) {    
    schemePane.outputPhase3 = ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString("Load") + " "
        + load1 + " %";
    if (schemePane.topology == StandardPane2.Type.TRITRI) {
      schemePane.outputPhase4 = ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString("Load") + " "
          + 0 + " %";
      schemePane.outputPhase5 = ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString("Load") + " "
        + 0 + " %";
    } else {
      schemePane.outputPhase4 = "";
      schemePane.outputPhase5 = "";
    }

    // With bar maximum 110, a load of 105 fits on the bar and is coloured red; 95 is yellow.
    setLoadBarColor(load1, loadBar);
    setLoadBarColor(0, loadBarPhase2);
    setLoadBarColor(0, loadBarPhase3);
    loadPercentLabel.setText(load1 + " %");
    loadPercentLabelPhase2.setText(0 + " %");
    loadPercentLabelPhase3.setText(0 + " %");
    loadBar.setValue(load1);
    loadBarPhase2.setValue(0);
    loadBarPhase3.setValue(0);
  }

  public final void setRemainingTime(int remainingTime) {
	// The scheme text is built from the "Authonomy" and "min" bundle entries around the number of
	// minutes; for example, 12 gives "<Authonomy> 12 <min>", and the charge widget receives 720.
	schemePane.batteryVoltage = ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault())
		.getString("Authonomy") + " " + remainingTime + " "
		+ ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString("min"); 
    chargeStatus.setRemainingTime(remainingTime * 60);	//minutes to seconds
  }

  public final void setBatteryVoltage(float batteryVoltage) {
    // Reuses the scheme pane's voltageLabel as prefix. The float is printed by String.valueOf, so
    // 27.0f shows as "27.0 V".
    schemePane.batterySummary = schemePane.voltageLabel + " " + batteryVoltage + " V";
    voltageValueLabel.setText((String.valueOf(batteryVoltage) + " V"));
  }

  public final void setOutputFrequency(float frequency) {
    // The float is appended as is, so 50.0f becomes "50.0 Hz" in both places.
    schemePane.inputPhase1 = ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString("Frequency")
        + " " + frequency + " Hz";
    inputFrequencyLabel.setText(bundle.getString("freqin") + frequency + " Hz");
  }

  public final void setBypassFrequency(float frequency) {
    schemePane.outputNeutral = ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString(
        "Frequency")
        + " " + frequency + " Hz";
    outputFrequencyLabel.setText(frequency + " Hz");
  }

  public final void setOutputVoltages(int voltage1, int voltage2, int voltage3) {
    // The single-phase summary always gets voltage1. The two extra scheme strings are filled only
    // under TRITRI and are emptied otherwise, as in setLoadPercents.
    schemePane.outputSummary = schemePane.voltageLabel + " " + voltage1 + " V";
    if (schemePane.topology == StandardPane2.Type.TRITRI) {
      schemePane.outputPhase1 = schemePane.voltageLabel + " " + 0 + " V";
      schemePane.outputPhase2 = schemePane.voltageLabel + " " + 0 + " V";
    } else {
      schemePane.outputPhase1 = "";
      schemePane.outputPhase2 = "";
    }

    outputVoltageLabel.setText(voltage1 + " V");
    outputVoltageLabelPhase2.setText(0 + " V");
    outputVoltageLabelPhase3.setText(0 + " V");
  }

  /**
   * The bundle is looked up without an explicit locale; the readout gets the frequency text
   * without any prefix.
   */
  public final void setInputFrequency(float frequency) {
    schemePane.bypassVoltage = ResourceBundle.getBundle("i18n/ManagerBundle").getString("Frequency") + " " + frequency
        + " Hz";
    bypassFrequencyLabel.setText(frequency + " Hz");
  }

  /**
   * Only MONOMONO clears the two extra bypass strings. Every other topology, TRITRI included,
   * stores voltage2 and voltage3. All three labels always get text, though updateLayout shows the
   * phase labels only under TRITRI.
   */
  public final void setBypassVoltages(int voltage1, int voltage2, int voltage3) {
    schemePane.bypassSummary = schemePane.voltageLabel + " " + voltage1 + " V";
    if (schemePane.topology == StandardPane2.Type.MONOMONO) {
      schemePane.bypassPhase2 = "";
      schemePane.bypassPhase3 = "";
    } else {
      schemePane.bypassPhase2 = schemePane.voltageLabel + " " + voltage2 + " V";
      schemePane.bypassPhase3 = schemePane.voltageLabel + " " + voltage3 + " V";
    }
    bypassVoltageLabel.setText(voltage1 + " V");
    bypassVoltageLabelPhase2.setText(voltage2 + " V");
    bypassVoltageLabelPhase3.setText(voltage3 + " V");
  }

  /**
   * Each setter below lights the LED its parameter names; the scheme flag it sets is the one named
   * in its body.
   */
  public final void setUpsPowerOn(boolean upsOn) {
    upsOnLed.setLit(upsOn);
    schemePane.batteryAltOn = upsOn;
  }

  public final void setBypassActive(boolean bypassOn) {
    bypassOnLed.setLit(bypassOn);
    schemePane.inputRelayOn = bypassOn;
  }

  /**
   * Drives only its LED; no scheme flag is set.
   */
  public final void setOnline(boolean upsOnline) {
    onlineLed.setLit(upsOnline);
  }

  /**
   * The scheme flag is the inverse of the input: true lights the LED and sets outputRelayOn to
   * false.
   */
  public final void setOnBattery(boolean batteryOn) {
    onBatteryLed.setLit(batteryOn);
    schemePane.outputRelayOn = !batteryOn;
  }

  public final void setBatteryLow(boolean batteryLow) {
    batteryLowLed.setLit(batteryLow);
    schemePane.bypassRelayOn = batteryLow;
  }

  /**
   * Like setOnline, setOvertemperature and setAlarm, this drives only its LED.
   */
  public final void setOverload(boolean overload) {
    overloadLed.setLit(overload);
  }

  public final void setOvertemperature(boolean tempWarning) {
    overtemperatureLed.setLit(tempWarning);
  }

  public final void setAlarm(boolean alarm) {
    alarmLed.setLit(alarm);
  }

  public final void setReplaceBattery(boolean replaceBattery) {
    replaceBatteryLed.setLit(replaceBattery);
    schemePane.batteryRelayOn = replaceBattery;
  }

  public final void setWarning(boolean warning) {
    // Takes effect only because styleLabel made the label opaque. False restores the LED panel's
    // own background.
    onlineIndicatorLabel.setBackground((warning) ? Color.green : ledPanel.getBackground());
  }

  /**
   * The bands are symmetric around the green middle: under 180 is red, 180–199 yellow, 200–250
   * green, 251–265 yellow, and above 265 red. For example, 0 V is red and 255 V is yellow.
   */
  private static void setVoltageBarColor(int voltage, JProgressBar bar) {
    if (voltage < 180) {
      bar.setForeground(Color.red);
    } else if (voltage < 200) {
      bar.setForeground(Color.yellow);
    } else if (voltage > 265) {
      bar.setForeground(Color.red);
    } else if (voltage > 250) {
      bar.setForeground(Color.yellow);
    } else {
      bar.setForeground(Color.green);
    }
  }

  /**
   * Up to 90 is green, 91–100 yellow, and above 100 red.
   */
  private static void setLoadBarColor(int load, JProgressBar bar) {
    if (load > 100) {
      bar.setForeground(Color.red);
    } else if (load > 90) {
      bar.setForeground(Color.yellow);
    } else {
      bar.setForeground(Color.green);
    }
  }

  /**
   * setOpaque is needed for any background colour set later, by styleBoxLabel or setWarning, to be
   * painted at all.
   */
  private static void styleLabel(final JLabel label) {
    label.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    label.setOpaque(true);
    label.setHorizontalAlignment(SwingConstants.CENTER);
  }

    /**
     * Used for the numeric readouts, giving them a white sunken box.
     */
    private void styleBoxLabel(final JLabel label) {
        styleLabel(label);
        label.setBackground(Color.white);
    }

  /**
   * Runs from the constructor and again on every state change, so it must be safe to repeat: it
   * resets texts, bounds, colours and visibility each time. Each LED gets its bundle text, a group
   * number and its icon.
   */
  private void updateLayout() {
    upsOnLed.setStatus(bundle.getString("upson"), 0, upsIcon);
    onlineLed.setStatus(bundle.getString("online"), 0, plugIcon);
    onBatteryLed.setStatus(bundle.getString("onbat"), 1, batteryOkIcon);
    batteryLowLed.setStatus(bundle.getString("BatteryLow"), 1, batteryWarningIcon);
    bypassOnLed.setStatus(bundle.getString("bypon"), 1, bypassIcon);
    overloadLed.setStatus(bundle.getString("Overload"), 2, weightIcon);
    overtemperatureLed.setStatus(bundle.getString("Overtemperature"), 2, thermometerIcon);
    replaceBatteryLed.setStatus(bundle.getString("replace"), 2, batteryDeleteIcon);
    alarmLed.setStatus(bundle.getString("Alarm"), 2, warningIcon);

    // The indicator is shown only in state 2 and hidden otherwise, so it follows every state
    // change.
    onlineIndicatorLabel.setVisible(state == 2);

    onlineIndicatorLabel.setText(bundle.getString("olli"));
    styleLabel(onlineIndicatorLabel);
    ledPanel.setBounds(10, 10, 145, 310);
    inputVoltageTitleLabel.setText(bundle.getString("involt"));
    inputVoltageTitleLabel.setBounds(240, 20, 300, 20);
    loadTitleLabel.setText(bundle.getString("Load"));
    loadTitleLabel.setBounds(240, 100, 300, 20);
    inputVoltageLabel.setBounds(180, 55, 50, 20);
    styleBoxLabel(inputVoltageLabel);
    loadPercentLabel.setBounds(180, 135, 50, 20);
    styleBoxLabel(loadPercentLabel);
    batteryPercentLabel.setBounds(180, 205, 50, 20);
    styleBoxLabel(batteryPercentLabel);
    
    // Sits just under the battery percent box, with y 226 right after 205 + 20.
    voltageValueLabel.setBounds(180, 226, 50, 20);
    styleBoxLabel(voltageValueLabel);
    inputVoltageBar.setValue(230);
    inputVoltageBar.setMaximum(280);
    inputVoltageBar.setMinimum(150);
    inputVoltageBar.setBackground(Color.green.darker());
    inputVoltageBar.setForeground(Color.green);
    inputVoltageBar.setBounds(240, 40, 300, 50);

    // Every type but MONOMONO splits the 50-pixel input area into three 15-pixel rows at y 40, 55
    // and 70. Each label lines up with the bar of the same row.
    if (type != StandardPane2.Type.MONOMONO) {
      inputVoltageLabel.setBounds(180, 40, 50, 15);
      inputVoltageLabelPhase2.setVisible(true);
      inputVoltageLabelPhase2.setBounds(180, 55, 50, 15);
      styleBoxLabel(inputVoltageLabelPhase2);
      inputVoltageLabelPhase3.setVisible(true);
      inputVoltageLabelPhase3.setBounds(180, 70, 50, 15);
      styleBoxLabel(inputVoltageLabelPhase3);
      inputVoltageBar.setBounds(240, 40, 300, 15);
      inputVoltageBarPhase2.setValue(230);
      inputVoltageBarPhase2.setMaximum(280);
      inputVoltageBarPhase2.setMinimum(150);
      inputVoltageBarPhase2.setBackground(Color.green.darker());
      inputVoltageBarPhase2.setForeground(Color.green);
      inputVoltageBarPhase2.setBounds(240, 55, 300, 15);
      inputVoltageBarPhase2.setVisible(true);
      inputVoltageBarPhase3.setValue(230);
      inputVoltageBarPhase3.setMaximum(280);
      inputVoltageBarPhase3.setMinimum(150);
      inputVoltageBarPhase3.setBackground(Color.green.darker());
      inputVoltageBarPhase3.setForeground(Color.green);
      inputVoltageBarPhase3.setVisible(true);
      inputVoltageBarPhase3.setBounds(240, 70, 300, 15);
    } else {
      inputVoltageLabelPhase2.setVisible(false);
      inputVoltageLabelPhase3.setVisible(false);
      inputVoltageBarPhase2.setVisible(false);
      inputVoltageBarPhase3.setVisible(false);
    }

    loadBar.setMaximum(110);
    loadBar.setBackground(Color.green.darker());
    loadBar.setForeground(Color.green);
    loadBar.setBounds(240, 120, 300, 50);

    // Only TRITRI splits the load area into three rows at y 120, 135 and 150, using the same row
    // scheme as the input voltages.
    if (type == StandardPane2.Type.TRITRI) {
      loadPercentLabel.setBounds(180, 120, 50, 15);
      loadPercentLabelPhase2.setVisible(true);
      loadPercentLabelPhase2.setBounds(180, 135, 50, 15);
      styleBoxLabel(loadPercentLabelPhase2);
      loadPercentLabelPhase3.setVisible(true);
      loadPercentLabelPhase3.setBounds(180, 150, 50, 15);
      styleBoxLabel(loadPercentLabelPhase3);
      loadBar.setBounds(240, 120, 300, 15);
      loadBarPhase2.setMaximum(110);
      loadBarPhase2.setBackground(Color.green.darker());
      loadBarPhase2.setForeground(Color.green);
      loadBarPhase2.setVisible(true);
      loadBarPhase2.setBounds(240, 135, 300, 15);
      loadBarPhase3.setMaximum(110);
      loadBarPhase3.setBackground(Color.green.darker());
      loadBarPhase3.setForeground(Color.green);
      loadBarPhase3.setVisible(true);
      loadBarPhase3.setBounds(240, 150, 300, 15);
    } else {
      loadPercentLabelPhase2.setVisible(false);
      loadPercentLabelPhase3.setVisible(false);
      loadBarPhase2.setVisible(false);
      loadBarPhase3.setVisible(false);
    }

    // The battery bar keeps its 50-pixel height in every topology; its colour is reset to green
    // here until setBatteryCharge recolours it.
    batteryBar.setBounds(240, 200, 300, 50);
    batteryBar.setBackground(Color.green.darker());
    batteryBar.setForeground(Color.green);
    batteryLabel.setText(bundle.getString("batcap"));
    batteryLabel.setBounds(240, 180, 300, 20);
    outputLabel.setText(bundle.getString("Output"));
    outputLabel.setBounds(440, 300, 50, 20);
    bypassLabel = new JLabel(bundle.getString("Bypass"));
    bypassLabel.setBounds(500, 300, 50, 20);
    frequencyTitleLabel.setText(bundle.getString("Frequency"));
    frequencyTitleLabel.setBounds(350, 310, 70, 30);
    outputFrequencyLabel.setBounds(430, 320, 50, 20);
    styleBoxLabel(outputFrequencyLabel);
    outputVoltageLabel.setBounds(430, 340, 50, 20);
    styleBoxLabel(outputVoltageLabel);
    bypassFrequencyLabel.setBounds(490, 320, 50, 20);
    styleBoxLabel(bypassFrequencyLabel);
    bypassVoltageLabel.setBounds(490, 340, 50, 20);
    styleBoxLabel(bypassVoltageLabel);

    // Under TRITRI the output and bypass voltage boxes become three 15-pixel rows at y 340, 355
    // and 370. Frequencies stay single boxes.
    if (type == StandardPane2.Type.TRITRI) {
      outputVoltageLabel.setBounds(430, 340, 50, 15);
      outputVoltageLabelPhase2.setVisible(true);
      outputVoltageLabelPhase2.setBounds(430, 355, 50, 15);
      styleBoxLabel(outputVoltageLabelPhase2);
      outputVoltageLabelPhase3.setVisible(true);
      outputVoltageLabelPhase3.setBounds(430, 370, 50, 15);
      styleBoxLabel(outputVoltageLabelPhase3);
      bypassVoltageLabel.setBounds(490, 340, 50, 15);
      bypassVoltageLabelPhase2.setVisible(true);
      bypassVoltageLabelPhase2.setBounds(490, 355, 50, 15);
      styleBoxLabel(bypassVoltageLabelPhase2);
      bypassVoltageLabelPhase3.setVisible(true);
      bypassVoltageLabelPhase3.setBounds(490, 370, 50, 15);
      styleBoxLabel(bypassVoltageLabelPhase3);
    } else {
      outputVoltageLabelPhase2.setVisible(false);
      outputVoltageLabelPhase3.setVisible(false);
      bypassVoltageLabelPhase2.setVisible(false);
      bypassVoltageLabelPhase3.setVisible(false);
    }

    voltageTitleLabel.setText(bundle.getString("Voltage"));
    voltageTitleLabel.setBounds(350, 340, 70, 20);
    autonomyLabel.setText(bundle.getString("Authonomy"));
    autonomyLabel.setBounds(190, 300, 120, 20);
    // Zeroing here means that after a state change the charge widget shows 0 until
    // setRemainingTime and setBatteryCharge are called again.
    chargeStatus.setRemainingTime(0);
    chargeStatus.setPercent(0);
    chargeStatus.setBounds(190, 320, 120, 60);
  }

  /**
   * Enables or disables the scheme pane, then every direct child of this panel. A second loop is
   * needed for the LEDs and indicator, since getComponents returns only direct children and those
   * widgets live inside ledPanel.
   */
  public final void setUpsOn(final boolean upsOn) {
    schemePane.setSchemeEnabled(upsOn);

    Component[] components = getComponents();
    for (int c = 0; c < components.length; ++c) {
      components[c].setEnabled(upsOn);
    }

    components = ledPanel.getComponents();
    for (int c = 0; c < components.length; ++c) {
      components[c].setEnabled(upsOn);
    }
  }
}
