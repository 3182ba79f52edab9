/*
 * Preferences panel that chooses the interface language, stored as a "language,country" pair under
 * Locale in the Java common section of jupsmon.ini. The constructor labels six radio buttons with
 * each language's name written in that language. apply writes the pair for the selected button,
 * and load selects the button whose pair matches the file.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.io.IOException;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * The language settings panel.
 */
public class PrefLang extends JPrefPanel {
    
    @Override
    public String getName() {
        return "Language";
    }
    
    private ButtonGroup buttonGroup;
    private JRadioButton englishButton;
    private JRadioButton italianButton;
    private JRadioButton germanButton;
    private JRadioButton spanishButton;
    private JRadioButton frenchButton;
    private JRadioButton turkishButton;
    
    /**
     * Uppercases only the first character, for example "italiano" becomes "Italiano". An empty
     * string would make substring(0, 1) throw StringIndexOutOfBoundsException.
     */
    private static String capitalize(String s) {
        String first = s.substring(0, 1);
        String rest = s.substring(1, s.length());
        return first.toUpperCase() + rest;
    }
    
    PrefLang() {
        
        buttonGroup = new ButtonGroup();
        // Each name is rendered in its own locale, so the labels do not depend on the default
        // locale. Spanish and Turkish are built with new Locale because Locale has no constants
        // for them.
        englishButton = new JRadioButton(capitalize(Locale.ENGLISH.getDisplayName(Locale.ENGLISH)));
        italianButton = new JRadioButton(capitalize(Locale.ITALIAN.getDisplayName(Locale.ITALIAN)));
        germanButton = new JRadioButton(capitalize(Locale.GERMAN.getDisplayName(Locale.GERMAN)));
        spanishButton = new JRadioButton(capitalize(new Locale("es", "").getDisplayName(new Locale("es", ""))));
        frenchButton = new JRadioButton(capitalize(Locale.FRENCH.getDisplayName(Locale.FRENCH)));
        turkishButton = new JRadioButton(capitalize(new Locale("tr", "").getDisplayName(new Locale("tr", ""))));
        buttonGroup.add(englishButton);
        buttonGroup.add(italianButton);
        buttonGroup.add(germanButton);
        buttonGroup.add(spanishButton);
        buttonGroup.add(frenchButton);
        buttonGroup.add(turkishButton);
        // A single fixed column of width 500, so each appended button sits on its own row.
        FormLayout layout = new FormLayout("500");
        
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        
        builder.append(englishButton);
        builder.append(italianButton);
        builder.append(germanButton);        
        builder.append(spanishButton);
        builder.append(frenchButton);
        builder.append(turkishButton);
        
        add(builder.getPanel());
    }
    
    @Override
    public final void apply() {
        
        try {
            ConfigFile configFile = new ConfigFile("jupsmon.ini");
            
            if(englishButton.isSelected()) configFile.setString("Java common", "Locale", "en,UK");
            if(italianButton.isSelected()) configFile.setString("Java common", "Locale", "it,IT");
            if(germanButton.isSelected()) configFile.setString("Java common", "Locale", "de,DE");
            if(spanishButton.isSelected()) configFile.setString("Java common", "Locale", "es,ES");
            if(frenchButton.isSelected()) configFile.setString("Java common", "Locale", "fr,FR");
            if(turkishButton.isSelected()) configFile.setString("Java common", "Locale", "tr,TR");
            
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
            ConfigFile configFile = new ConfigFile("jupsmon.ini");
            // The key is read again for each comparison. Turkish is tested before French, but the
            // pairs are distinct, so the order does not change the result. An unrecognised value
            // leaves the earlier selection in place.
            if(configFile.getString("Java common", "Locale").equals("en,UK")){
                englishButton.setSelected(true);
            } else if(configFile.getString("Java common", "Locale").equals("it,IT")) {
                italianButton.setSelected(true);
            } else if(configFile.getString("Java common", "Locale").equals("de,DE")) {
                germanButton.setSelected(true);
            } else if(configFile.getString("Java common", "Locale").equals("es,ES")) {
                spanishButton.setSelected(true);
            } else if(configFile.getString("Java common", "Locale").equals("tr,TR")) {
                turkishButton.setSelected(true);
            } else if(configFile.getString("Java common", "Locale").equals("fr,FR")) {
                frenchButton.setSelected(true);
            }
        } catch (IOException ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error in loading config file", "PowerNETGuard", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }
}
