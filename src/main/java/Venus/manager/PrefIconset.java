/*
 * Preferences panel for choosing one of six icon themes, stored as Icontheme in the Java common
 * section of jupsmon.ini. Each radio button pairs with the iconThemes entry at the same index.
 * load and apply translate between the stored string and the selected button through that pairing.
 * selectedTheme is shared state: load sets it from the file, and apply overwrites it only when a
 * button is selected.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class PrefIconset extends JPrefPanel {
    
    @Override
    public String getName() {
        return "Iconset";
    }
    
    /**
     * Stored theme names in button order, matched exactly, so "SoftXP" here differs from the "Soft
     * XP" label. Reordering this array without also reordering the if chains in apply and load
     * would pair buttons with the wrong themes.
     */
    private final static String[] iconThemes = {"clip", "experience", "SoftXP", "Basic", "Impact", "XP"};
    
    private ButtonGroup buttonGroup;
    private JRadioButton clipButton;
    private JRadioButton experienceButton;
    private JRadioButton softXpButton;
    private JRadioButton basicButton;
    private JRadioButton impactButton;
    private JRadioButton xpButton;
    
    private String selectedTheme;
    
    PrefIconset() {
        
        // All six buttons share one group, so at most one is selected. None is selected until load
        // finds a match or the user clicks one.
        buttonGroup = new ButtonGroup();
        clipButton = new JRadioButton("Clip");
        experienceButton = new JRadioButton("Experience");
        softXpButton = new JRadioButton("Soft XP");
        basicButton = new JRadioButton("Basic");
        impactButton = new JRadioButton("Impact");
        xpButton = new JRadioButton("XP");
        
        buttonGroup.add(clipButton);
        buttonGroup.add(experienceButton);
        buttonGroup.add(softXpButton);
        buttonGroup.add(basicButton);
        buttonGroup.add(impactButton);
        buttonGroup.add(xpButton);
        
        FormLayout layout = new FormLayout("370,130");
        
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        
        builder.append(clipButton);
        builder.append(experienceButton);
        builder.append(softXpButton);
        builder.append(basicButton);
        builder.append(impactButton);
        builder.append(xpButton);
        
        add(builder.getPanel());
    }
    
    @Override
    public final void apply() {
        
        try {
            ConfigFile configFile = new ConfigFile("jupsmon.ini");
            
            if (clipButton.isSelected()) {
                selectedTheme = iconThemes[0];
            }
            if (experienceButton.isSelected()) {
                selectedTheme = iconThemes[1];
            }
            if (softXpButton.isSelected()) {
                selectedTheme = iconThemes[2];
            }
            if (basicButton.isSelected()) {
                selectedTheme = iconThemes[3];
            }
            if (impactButton.isSelected()) {
                selectedTheme = iconThemes[4];
            }
            if (xpButton.isSelected()) {
                selectedTheme = iconThemes[5];
            }
            configFile.setString("Java common", "Icontheme", selectedTheme);
            
            configFile.save2("jupsmon.ini", " Java section");
            
        } catch (IOException ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error in saving config file", "PowerNETGuard", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }
    
    @Override
    public final void cancel() {}
    
    @Override
    public final void load() {
        try {
            // A stored name that matches no entry, for example one in a different case such as
            // "softxp", changes no button. selectedTheme still holds that unmatched string, so
            // apply with no selection would save it unchanged.
            selectedTheme = new ConfigFile("jupsmon.ini").getString("Java common", "Icontheme");
            
            if (selectedTheme.equals(iconThemes[0])) {
                clipButton.setSelected(true);
            }
            if (selectedTheme.equals(iconThemes[1])) {
                experienceButton.setSelected(true);
            }
            if (selectedTheme.equals(iconThemes[2])) {
                softXpButton.setSelected(true);
            }
            if (selectedTheme.equals(iconThemes[3])) {
                basicButton.setSelected(true);
            }
            if (selectedTheme.equals(iconThemes[4])) {
                impactButton.setSelected(true);
            }
            if (selectedTheme.equals(iconThemes[5])) {
                xpButton.setSelected(true);
            }
        } catch (IOException ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error in loading config file", "PowerNETGuard", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }
}
