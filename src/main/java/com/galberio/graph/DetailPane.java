/*
 * Builds a vertical stack of titled four-column grids once, in the constructor, and keeps the
 * value labels of each row in an array. Each setter formats its numbers and writes them into one
 * of those arrays through show. Currents from the setters for input and output lines go through
 * tenths, and battery current and frequencies through decimal. Other values are shown as given.
 * updateStatus joins the messages of set alarm flags into the single status label.
 */
package com.galberio.graph;

import com.galberio.swing.StateListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Detail view of a UPS: the status and, part by part (input, output, bypass, battery), the
 * readings its setters get. Currents arrive in tenths of an ampere, as the UPS-MIB gives them.
 */
public class DetailPane extends JPanel {

    private final ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
    private final JPanel content = new JPanel();
    private final JLabel statusValue = new JLabel();
    /**
     * Arrays for three-phase rows hold three labels; the rest hold one.
     */
    private final JLabel[] inputVoltage;
    private final JLabel[] inputCurrent;
    private final JLabel[] inputFrequency;
    private final JLabel[] outputVoltage;
    private final JLabel[] outputCurrent;
    private final JLabel[] outputLoad;
    private final JLabel[] outputFrequency;
    private final JLabel[] bypassVoltage;
    private final JLabel[] bypassFrequency;
    private final JLabel[] batteryVoltage;
    private final JLabel[] batteryCurrent;
    private final JLabel[] chargeLevel;
    private final JLabel[] remainingTime;
    private final JLabel[] batteryTemperature;

    public DetailPane() {
        super(new BorderLayout());
        add(content, BorderLayout.NORTH);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        // Sections stack in the order they are created, because section adds each one to content.
        JPanel general = section("General", false);
        // Replaces the four-column grid so the status label takes the whole width.
        general.setLayout(new GridLayout(1, 1));
        general.add(statusValue);
        JPanel input = section("Input", true);
        inputVoltage = row(input, "Voltage", " (V)", 3);
        inputCurrent = row(input, "Current", " (A)", 3);
        inputFrequency = row(input, "Frequency", " (Hz)", 1);
        JPanel output = section("Output", true);
        outputVoltage = row(output, "Voltage", " (V)", 3);
        outputCurrent = row(output, "Current", " (A)", 3);
        outputLoad = row(output, "Load", " (%)", 3);
        outputFrequency = row(output, "Frequency", " (Hz)", 1);
        JPanel bypass = section("Bypass", true);
        bypassVoltage = row(bypass, "Voltage", " (V)", 3);
        bypassFrequency = row(bypass, "Frequency", " (Hz)", 1);
        JPanel battery = section("Battery", false);
        batteryVoltage = row(battery, "Voltage", " (V)", 1);
        batteryCurrent = row(battery, "Current", " (A)", 1);
        chargeLevel = row(battery, "batcap", " (%)", 1);
        remainingTime = row(battery, "Authonomy", " (min)", 1);
        batteryTemperature = row(battery, "Temperature", " (\u00b0C)", 1);
    }

    /** A titled part; a three-phase part starts with a header row naming the lines. */
    private JPanel section(String titleKey, boolean phases) {
        // Column one is the row name and columns two to four are the lines; with zero rows, the
        // grid grows as cells are added.
        JPanel panel = new JPanel(new GridLayout(0, 4, 10, 2));
        panel.setBorder(BorderFactory.createTitledBorder(bundle.getString(titleKey)));
        if (phases) {
            panel.add(new JLabel());
            for (int i = 1; i <= 3; i++)
                panel.add(new JLabel(bundle.getString("line" + i)));
        }
        content.add(panel);
        return panel;
    }

    private JLabel[] row(JPanel panel, String key, String unit, int count) {
        panel.add(new JLabel(bundle.getString(key) + unit));
        JLabel[] values = new JLabel[count];
        // Three value cells are always added so every row fills the four columns. Cells past count
        // are blank and are not returned, so a one-value row yields an array of length 1.
        for (int i = 0; i < 3; i++) {
            JLabel label = new JLabel("-");
            if (i < count)
                values[i] = label;
            else
                label.setText("");
            panel.add(label);
        }
        return values;
    }

    private static void show(JLabel[] labels, Object... values) {
        // values must hold at least as many entries as labels. Any extra entries are ignored.
        for (int i = 0; i < labels.length; i++)
            labels[i].setText(String.valueOf(values[i]));
    }

    private static String tenths(float value) {
        // Divides by ten, so 123 shows as "12.3"; String.format uses the default locale, so the
        // decimal separator can be a comma.
        return String.format("%.1f", value / 10f);
    }

    private static String decimal(float value) {
        return String.format("%.1f", value);
    }

    /** Lists the alarms whose flag (index 1..24) is set, or shows the normal state. */
    public final void updateStatus(boolean[] flags) {
        StringBuilder text = new StringBuilder();
        // Flag 0 is never read, so the array needs at least 25 entries.
        for (int i = 1; i < 25; i++)
            if (flags[i])
                text.append(text.length() == 0 ? "" : ", ").append(StateListCellRenderer.stateMessages[i]);
        // Dark green for no alarms, red when any is listed.
        statusValue.setForeground(text.length() == 0 ? new Color(0, 128, 0) : Color.red);
        statusValue.setText(text.length() == 0 ? bundle.getString("Normal") : text.toString());
    }

    public final void setRemainingTime(int minutes) {
        show(remainingTime, minutes);
    }

    public final void setChargeLevel(int percent) {
        show(chargeLevel, percent);
    }

    /** Battery temperature in degrees Celsius. */
    public final void setSystemValue(int value) {
        show(batteryTemperature, value);
    }

    public final void setBatteryVoltage(int volts) {
        show(batteryVoltage, volts);
    }

    public final void setBatteryCurrent(float amps) {
        // Battery current is shown as given, not divided by ten.
        show(batteryCurrent, decimal(amps));
    }

    public final void setInputFrequency(float hertz) {
        show(inputFrequency, decimal(hertz));
    }

    public final void setInputCurrent(float l1, float l2, float l3) {
        show(inputCurrent, tenths(l1), tenths(l2), tenths(l3));
    }

    public final void setInputVoltage(int l1, int l2, int l3) {
        show(inputVoltage, l1, l2, l3);
    }

    public final void setOutputFrequency(float hertz) {
        show(outputFrequency, decimal(hertz));
    }

    public final void setOutputVoltage(int l1, int l2, int l3) {
        show(outputVoltage, l1, l2, l3);
    }

    public final void setOutputCurrent(int l1, int l2, int l3) {
        // The ints widen to float for tenths, so 57 shows as "5.7".
        show(outputCurrent, tenths(l1), tenths(l2), tenths(l3));
    }

    public final void setOutputLoad(int l1, int l2, int l3) {
        show(outputLoad, l1, l2, l3);
    }

    public final void setBypassFrequency(float hertz) {
        show(bypassFrequency, decimal(hertz));
    }

    public final void setBypassVoltage(int l1, int l2, int l3) {
        show(bypassVoltage, l1, l2, l3);
    }
}
