/*
 * Registers a licence, builds the About window for it and joins the texts and icon descriptions of
 * the labels directly in the content pane. It then checks the holder's names, the device count 50,
 * the 3 passed to the constructor, an expiry one year from today and the premium icon.
 */
package com.galberio.graph;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.swing.UserAdmin;
import com.galberio.util.UpsApp;

import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * Help > About shows the facts of the stored licence.
 */
public class AboutWindowTest {

    static String text(JLabel l) {
        // A null text becomes "", so concatenating labels never inserts the word "null".
        return l.getText() == null ? "" : l.getText();
    }

    @Test
    void showsTheStoredLicence() throws Exception {
        // a yearly licence for 50 devices (type letter P), stored by the test itself
        UserAdmin.register("Jane Roe", "Roe Power", "ABCDEFPXYZ");
        // An empty anonymous subclass is enough to get an instance to pass to the window.
        UpsApp app = new UpsApp("PowerNETGuard") { };
        AboutWindow about = new AboutWindow(UpsApp.vendor, app, "4.1", 3);

        String info = "";
        String icon = "";
        // Only direct children of the content pane are read, not nested components.
        for (java.awt.Component c : about.getContentPane().getComponents())
            if (c instanceof JLabel) {
                info += text((JLabel) c);
                if (((JLabel) c).getIcon() instanceof ImageIcon)
                    icon += ((ImageIcon) ((JLabel) c).getIcon()).getDescription();
            }
        assertTrue(info.contains("Jane Roe") && info.contains("Roe Power"), info);
        // Matching " 50<br>" with its leading space keeps a value such as 150 from passing.
        assertTrue(info.contains(" 50<br>"), info);
        assertTrue(info.contains(" 3<br>"), info);
        // The expected expiry is today plus one year, in the default locale's long date format;
        // the test assumes registration happened on the same day.
        Calendar year = Calendar.getInstance();
        year.add(Calendar.YEAR, 1);
        assertTrue(info.contains(DateFormat.getDateInstance(DateFormat.LONG).format(year.getTime())), info);
        assertTrue(icon.endsWith("premium.png"), icon);
        about.dispose();
    }
}
