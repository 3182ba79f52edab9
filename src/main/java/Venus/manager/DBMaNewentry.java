/*
 * Collects one maintenance record (a device, an install day and an interval in months) and passes
 * it to the owning DBManutenzPanel through addEntry when OK is pressed. The constructor first
 * derives pixel scale values from the screen size. It then builds a two-column GridBagLayout form,
 * using zero-size filler panels to centre the fields and the buttons. Finally it fills the device
 * list from ManagerUI's leaves and wires the two buttons. show applies the minimum size only at
 * display time, after pack, using the bound the constructor computed. Cancel disposes the dialog.
 */
package Venus.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

public class DBMaNewentry extends JDialog {
    private JComboBox deviceCombo;
    private JSpinner dateSpinner;
    private JSpinner monthSpinner;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel mainPanel;
    private JPanel formPanel;
    private JPanel leftPanel;
    private JPanel rightPanel;
    private JLabel upsLabel;
    private JLabel installLabel;
    private JLabel freqLabel;
    private JPanel bottomLeftPanel;
    private JPanel bottomRightPanel;
    private JPanel buttonPanel;
    private JPanel buttonLeftPanel;
    private JPanel buttonRightPanel;
    /**
     * Screen-dependent base length in pixels; every inset is given in thousandths of it and
     * converted in scaledInsets.
     */
    private int scaleBase;
    /**
     * Stays 1.0 except on a 1280x1024 screen; vertical sizes are multiplied by it and horizontal
     * sizes divided, so the two axes move in opposite directions.
     */
    private double uiScale;
    /**
     * Lower bound for the window size, applied in show after pack.
     */
    private Dimension minSize;

    /**
     * The panel is captured by the OK listener and called only when OK is clicked.
     */
    public DBMaNewentry(final DBManutenzPanel panel) {
        localize("Title");

        // Initialize multi resolution scale values
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Takes the smaller of the width and four thirds of the height. Example: 1920x1080 gives
        // min(4320/3 = 1440, 1920) = 1440, and 1280x1024 gives min(1365, 1280) = 1280.
        scaleBase = Math.min((screenSize.height << 2) / 3, screenSize.width);
        uiScale = 1.0;
        // 1280 x 1024 pixel resolution
        if (screenSize.height == 1024 && screenSize.width == 1280) {
            // Only this exact width and height get the factor 1280/1200 (about 1.067); any other
            // screen, including 1024x1280, keeps 1.0.
            uiScale = 1280.0 / 1200.0;
        }

        double minAreaFactor = 0.08506944444444443;
        double minRatio = 0.03105182412229938;
        // Width is divided by uiScale and height multiplied by it, matching the horizontal and
        // vertical rule in scaledInsets; both are truncated to int.
        minSize = new Dimension((int) (scaleBase * Math.sqrt(minAreaFactor) / uiScale), (int) (scaleBase * Math.sqrt(minRatio) * uiScale));

        mainPanel = new JPanel();
        formPanel = new JPanel();
        leftPanel = new JPanel();
        rightPanel = new JPanel();
        upsLabel = new JLabel();
        deviceCombo = new JComboBox();
        installLabel = new JLabel();
        dateSpinner = new JSpinner();
        freqLabel = new JLabel();
        monthSpinner = new JSpinner();
        bottomLeftPanel = new JPanel();
        bottomRightPanel = new JPanel();
        buttonPanel = new JPanel();
        buttonLeftPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        buttonRightPanel = new JPanel();

        mainPanel.setLayout(new GridBagLayout());
        formPanel.setLayout(new GridBagLayout());
        // Fillers with zero preferred size take no room of their own; the weights given below make
        // them absorb spare space so the real controls stay grouped.
        leftPanel.setPreferredSize(new Dimension(0, 0));
        rightPanel.setPreferredSize(new Dimension(0, 0));
        upsLabel.setText(localize("UPS"));
        installLabel.setText(localize("installtime"));
        freqLabel.setText(localize("monthfreq"));
        bottomLeftPanel.setPreferredSize(new Dimension(0, 0));
        bottomRightPanel.setPreferredSize(new Dimension(0, 0));
        buttonPanel.setLayout(new GridBagLayout());
        buttonLeftPanel.setPreferredSize(new Dimension(0, 0));
        okButton.setText(localize("OK"));
        cancelButton.setText(localize("cancel"));
        buttonRightPanel.setPreferredSize(new Dimension(0, 0));
        // The form row takes all extra height (weighty 1.0), while the button row keeps its
        // preferred height and gets a scaled gap underneath.
        mainPanel.add(formPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(0, 0, 0, 0), 0, 0));
        mainPanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(0, 0, 5, 0), 0, 0));
        // Weighted fillers in row 0 and row 4 sit above and below the three label/field rows,
        // keeping those rows vertically centred as the dialog grows.
        formPanel.add(leftPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(0, 0, 0, 0), 0, 0));
        formPanel.add(rightPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(0, 0, 0, 0), 0, 0));
        // Labels get a wide left inset (30 thousandths) and fields a wide right inset (25),
        // keeping both clear of the edges. Fields fill only horizontally, so they keep their
        // natural height.
        formPanel.add(upsLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(2, 30, 2, 2), 0, 0));
        formPanel.add(deviceCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, scaledInsets(2, 2, 2, 25), 0, 0));
        formPanel.add(installLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(2, 30, 2, 2), 0, 0));
        formPanel.add(dateSpinner, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, scaledInsets(2, 2, 2, 25), 0, 0));
        formPanel.add(freqLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(2, 30, 2, 2), 0, 0));
        formPanel.add(monthSpinner, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, scaledInsets(2, 2, 2, 25), 0, 0));
        formPanel.add(bottomLeftPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(0, 0, 0, 0), 0, 0));
        formPanel.add(bottomRightPanel, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(0, 0, 0, 0), 0, 0));
        // Weighted fillers in columns 0 and 3 surround the two zero-weight buttons, keeping OK and
        // Cancel horizontally centred.
        buttonPanel.add(buttonLeftPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(0, 0, 0, 0), 0, 0));
        buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(2, 2, 2, 2), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(2, 2, 2, 2), 0, 0));
        buttonPanel.add(buttonRightPanel, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, scaledInsets(0, 0, 0, 0), 0, 0));

        setTitle("PowerNETGuard");

        // Set main panel
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Each non-dummy leaf is added as the node object itself, so getSelectedItem later returns
        // an SnmpTreeNode and the list shows its toString text.
        Enumeration elements = ManagerUI.getAllLeaves().elements();
        while (elements.hasMoreElements()) {
            SnmpTreeNode node = (SnmpTreeNode) elements.nextElement();
            if (!node.isDummy()) {
                this.deviceCombo.addItem(node);
            }
        }

        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closes the dialog without passing anything to the panel.
                dispose();
            }
        });

        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Values are read at click time, so the spinner models installed below are the
                // ones in effect.
                Date date = (Date) dateSpinner.getValue();
                // Builds a fresh calendar from year, month and day only, dropping the time of day.
                // getYear counts from 1900, hence the added 1900; getMonth is zero-based like
                // GregorianCalendar, so it passes through unchanged.
                panel.addEntry((SnmpTreeNode) deviceCombo.getSelectedItem(), new GregorianCalendar(
                               date.getYear() + 1900, date.getMonth(), date.getDate()), ((Integer) monthSpinner.getValue()).intValue());
            }
        });

        // The no-argument date model starts at the current date, has no bounds and steps by day.
        dateSpinner.setModel(new SpinnerDateModel());

        // Interval in months: starts at 6, limited to 1..100 in steps of 1, so entries made here
        // never get a frequency below 1.
        monthSpinner.setModel(new SpinnerNumberModel(6, 1, 100, 1));
    }

    @Override
    public void show() {
        // pack runs first so the preferred size is known; each axis is then raised to minSize if
        // smaller, and a larger packed size is kept.
        pack();
        setSize(new Dimension(Math.max(getWidth(), minSize.width), Math.max(getHeight(), minSize.height)));
        // A null argument centres the dialog on the screen.
        setLocationRelativeTo(null);
        super.show();
    }

    /**
     * Returns a string corresponding to key.
     */
    private static String localize(String item) {
        // Title returns a fixed string, UPS is read as Device from the i18n/ups bundle, and every
        // other key comes from i18n/ManagerBundle; a missing key throws MissingResourceException.
        if (item.equals("Title"))
            return "PowerNETGuard";
        else if (item.equals("UPS"))
            return ResourceBundle.getBundle("i18n/ups").getString("Device");
        else
            return ResourceBundle.getBundle("i18n/ManagerBundle").getString(item);
    }

    private Insets scaledInsets(int top, int left, int bottom, int right) {
        // The integer step (scaleBase*value+500)/1000 rounds to the nearest thousandth of
        // scaleBase; the result is then multiplied (vertical) or divided (horizontal) by uiScale
        // and truncated. Example: left 30 at 1920x1080 gives 43700/1000 = 43; at 1280x1024 it
        // gives 38900/1000 = 38, and 38/1.067 truncates to 35.
        top = (int)(((scaleBase * top + 500) / 1000 * uiScale));
        bottom = (int)(((scaleBase * bottom + 500) / 1000 * uiScale));
        left = (int)(((scaleBase * left + 500) / 1000 / uiScale));
        right = (int)(((scaleBase * right + 500) / 1000 / uiScale));
        return new Insets(top, left, bottom, right);
    }

    class CustomSeparator extends JComponent {

    }

}
