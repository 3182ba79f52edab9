/*
 * Lets the user pick a Swing look and feel, plus a theme and a brushed-metal option, and stores
 * the choice in the "Java common" section of jupsmon.ini through ConfigFile. Each RadioString
 * pairs a button label with a look-and-feel class name, and all of them share one ButtonGroup, so
 * at most one can be selected. load reads the saved class name, selects the matching button, greys
 * out buttons whose class cannot be loaded, and attaches EnableTheme so the combo and checkbox
 * follow later clicks. apply walks the group to find the selected class name and writes it with
 * the other two settings.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * User preference module: Look & Feel
 */
public class PrefLookAndFeel extends JPrefPanel {

    public String getName() {
        return "LookAndFeel";
    }

    /**
     * These are the themeCombo entries. load selects the entry equal to the saved "Theme" string
     * and apply saves the selected entry as text, so the stored value is the display name itself.
     */
    private static final String[] themeNames = {"Aqua", "Barby Pink",
            "Bottle Green", "Brown", "Light Aqua", "Lime Green", "Orange",
            "Purple", "Raspberry", "Sun Glare", "Sunset", "Olive", "Sepia",
            "Steel Blue", "Terracotta", "Ebony", "Dark Violet", "Charcoal"};

    /**
     * Holds every RadioString. apply and load reach the options only through getElements, so an
     * option declared as a field but not added to the group is neither saved nor restored.
     */
    private ButtonGroup group = new ButtonGroup();
    /**
     * The second constructor argument is the fully qualified class name that is written to, and
     * matched against, the "Look&Feel" key. The first argument is only the button text.
     */
    private RadioString windowsOption =
            new RadioString("Windows", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    private RadioString metalOption =
            new RadioString("Metal", "javax.swing.plaf.metal.MetalLookAndFeel");
    private RadioString motifOption =
            new RadioString("CDE/Motif", "com.sun.java.swing.plaf.motif.MotifLookAndFeel");
    private RadioString gtkOption =
            new RadioString("GTK", "com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
    private RadioString aquaOption =
            new RadioString("Mac/Aqua", "apple.laf.AquaLookAndFeel");
    private RadioString office2003Option =
            new RadioString("Office 2003", "org.fife.plaf.Office2003.Office2003LookAndFeel");
    private RadioString liquidOption =
            new RadioString("Liquid", "com.birosoft.liquid.LiquidLookAndFeel");
    private RadioString officeXpOption =
            new RadioString("Office XP", "org.fife.plaf.OfficeXP.OfficeXPLookAndFeel");
    private RadioString vs2005Option =
            new RadioString("VS 2005", "org.fife.plaf.VisualStudio2005.VisualStudio2005LookAndFeel");
    private RadioString plasticOption =
            new RadioString("Plastic", "com.jgoodies.looks.plastic.PlasticLookAndFeel");
    private RadioString plastic3dOption =
            new RadioString("Plastic 3D", "com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
    private RadioString plasticXpOption =
            new RadioString("Plastic XP", "com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
    private RadioString napkinOption =
            new RadioString("Napkin", "net.sourceforge.napkinlaf.NapkinLookAndFeel");
    private RadioString fhOption =
            new RadioString("Fh", "com.shfarr.ui.plaf.fh.FhLookAndFeel");
    /**
     * Enabled only for the class apple.laf.AquaLookAndFeel. Its state is stored as 1 or 0 under
     * "brushMetal".
     */
    JCheckBox brushedMetalBox = new JCheckBox("Brushed Metal");

    private RadioString substanceOption =
            new RadioString("Substance", "org.jvnet.substance.SubstanceLookAndFeel");
    private RadioString syntheticaOption =
            new RadioString("Synthetica", "de.javasoft.plaf.synthetica.SyntheticaStandardLookAndFeel");
    private RadioString syntheticaBsOption =
            new RadioString("Synthetica BS", "de.javasoft.plaf.synthetica.SyntheticaBlackStarLookAndFeel");
    private RadioString syntheticaBmOption =
            new RadioString("Synthetica BM", "de.javasoft.plaf.synthetica.SyntheticaBlackMoonLookAndFeel");
    private RadioString acrylOption =
            new RadioString("Acryl", "com.jtattoo.plaf.acryl.AcrylLookAndFeel");
    private RadioString nimbusOption =
            new RadioString("Nimbus", "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
    /**
     * Enabled only for the class org.jvnet.substance.SubstanceLookAndFeel, both after load and
     * after each click handled by EnableTheme.
     */
    JComboBox themeCombo = new JComboBox(themeNames);

    /**
     * Holds the last class name read by load or found selected by apply. If no button is selected,
     * apply leaves it unchanged, so the previous value is written again.
     */
    private String lookAndFeelName;
    private String themeName;

    /**
     * The order of group.add does not matter for selection, but the order of builder.append below
     * sets the grid. The checkbox and the combo are each appended right after the button they
     * depend on.
     */
    PrefLookAndFeel() {

        group.add(windowsOption);
        group.add(metalOption);
        group.add(motifOption);
        group.add(gtkOption);
        group.add(aquaOption);
        group.add(office2003Option);
        group.add(liquidOption);
        group.add(officeXpOption);
        group.add(vs2005Option);
        group.add(plasticOption);
        group.add(plastic3dOption);
        group.add(plasticXpOption);
        group.add(napkinOption);
        group.add(fhOption);
        group.add(substanceOption);
        group.add(syntheticaOption);
        group.add(syntheticaBsOption);
        group.add(syntheticaBmOption);
        group.add(acrylOption);
        group.add(nimbusOption);

        // Four fixed-width columns. The builder fills them in call order and moves on to new rows,
        // so reordering the append calls moves controls on screen.
        FormLayout layout = new FormLayout("200,10,160,130");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();

        builder.append(windowsOption);
        builder.append(metalOption);
        builder.append(motifOption);
        builder.append(gtkOption);
        builder.append(aquaOption);
        builder.append(brushedMetalBox);
        builder.append(office2003Option);
        builder.append(liquidOption);
        builder.append(officeXpOption);
        builder.append(napkinOption);
        builder.append(vs2005Option);
        builder.append(plasticOption);
        builder.append(plastic3dOption);
        builder.append(plasticXpOption);
        builder.append(fhOption);
        // Starts a fresh row so the second block of options begins at the first column.
        builder.nextLine();
        builder.append(substanceOption);
        builder.append(themeCombo);
        builder.append(syntheticaOption);
        builder.append(syntheticaBsOption);
        builder.append(syntheticaBmOption);
        builder.append(acrylOption);
        builder.append(nimbusOption);

        add(builder.getPanel());

    }

    @Override
    public final void apply() {

        try {
            ConfigFile conf = new ConfigFile("jupsmon.ini");

            // A ButtonGroup allows one selected button, so at most one iteration assigns
            // lookAndFeelName.
            Enumeration optionEnum = group.getElements();

            while (optionEnum.hasMoreElements()) {
                RadioString rs;

                if ((rs = (RadioString) optionEnum.nextElement()).isSelected()) {
                    lookAndFeelName = rs.className;
                }
            }

            // All three keys go in the "Java common" section. The brushed-metal flag is written as
            // 1 or 0 because load compares it with the string "1".
            conf.setString("Java common", "Look&Feel", lookAndFeelName);
            conf.setInt(
                    "Java common",
                    "brushMetal",
                    brushedMetalBox.isSelected() ? 1 : 0);

            conf.setString("Java common", "Theme", (String) themeCombo
                    .getSelectedItem());

            // Nothing reaches the file until save2. An IOException from here or from the
            // constructor shows an error dialog and leaves the widgets as they are.
            conf.save2("jupsmon.ini", " Java section");

        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Error in saving config file",
                    "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Left empty: apply is the only method that writes settings, and the widgets keep their edits
     * until load runs again.
     */
    @Override
    public final void cancel() {

    }

    @Override
    public final void load() {

        // Load values

        try {
            ConfigFile conf = new ConfigFile("jupsmon.ini");

            lookAndFeelName = conf.getString("Java common", "Look&Feel");

            // Any stored value other than exactly "1" unchecks the box.
            brushedMetalBox.setSelected(conf.getString(
                    "Java common",
                    "brushMetal").equals("1") ? true : false);

            themeName = conf.getString("Java common", "Theme");

            // One listener instance is shared by all buttons, because it reads the clicked button
            // from the event source.
            EnableTheme et = new EnableTheme();

            // Select radiobutton containing L&F name
            Enumeration optionEnum = group.getElements();

            while (optionEnum.hasMoreElements()) {
                RadioString rs = (RadioString) optionEnum.nextElement();

                // Matching uses the class name, not the label. For example, a saved
                // "javax.swing.plaf.metal.MetalLookAndFeel" selects the Metal button.
                if (lookAndFeelName.equals(rs.className)) {

                    rs.setSelected(true);
                } else {
                    rs.setSelected(false);
                }

                // A button whose class the system class loader cannot find is disabled. It can
                // still show as selected if it matches the saved name.
                rs.setEnabled(isClassAvailable(rs.className));

                rs.addActionListener(et);
            }

            // Linear search by equality. When no entry equals the saved theme, the combo keeps its
            // current selection.
            for (int i = 0; i < themeCombo.getItemCount(); i++) {
                if (themeCombo.getItemAt(i).equals(themeName)) {
                    themeCombo.setSelectedIndex(i);
                }
            }

            // Sets the starting enabled state from the saved name, using the same two class-name
            // tests EnableTheme applies on later clicks.
            themeCombo.setEnabled(lookAndFeelName
                    .equals("org.jvnet.substance.SubstanceLookAndFeel"));
            brushedMetalBox.setEnabled(lookAndFeelName
                    .equals("apple.laf.AquaLookAndFeel"));

        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this,
                    "Error in loading config file", "PowerNETGuard",
                    JOptionPane.ERROR_MESSAGE);

        }

    }

    /**
     * A radio button that carries the look-and-feel class name used by apply and load; its label
     * is used only for display.
     */
    class RadioString extends JRadioButton {

        String className;

        RadioString(String name, String className) {
            super(name);
            this.className = className;
        }

    }

    /**
     * Returns true when the system class loader finds the class; any exception, such as
     * ClassNotFoundException, returns false. loadClass does not initialize the class, so no
     * look-and-feel code runs during this check.
     */
    private static boolean isClassAvailable(String className) {

        try {
            ClassLoader classloader = ClassLoader.getSystemClassLoader();
            classloader.loadClass(className);
        } catch (Exception e) {
            return false;
        }

        return true;

    }

    /**
     * Registered on every RadioString. On each click it enables the theme combo only for the
     * substance class and the brushed-metal box only for the Aqua class, and disables both for
     * every other choice.
     */
    class EnableTheme implements ActionListener {

        /**
         * Explicit handle on the enclosing panel; it is the same object as PrefLookAndFeel.this.
         */
        private PrefLookAndFeel owner = PrefLookAndFeel.this;

        public void actionPerformed(ActionEvent e) {

            owner.themeCombo.setEnabled(((RadioString) e.getSource()).className
                    .equals("org.jvnet.substance.SubstanceLookAndFeel"));
            owner.brushedMetalBox.setEnabled(((RadioString) e.getSource()).className
                    .equals("apple.laf.AquaLookAndFeel"));

        }
    }

}
