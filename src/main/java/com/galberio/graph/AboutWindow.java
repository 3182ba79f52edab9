/*
 * Builds the About frame: a splash image, an icon for the current license level, an HTML text with
 * version, license and Java details, and two buttons. One button opens the registration dialog and
 * then rebuilds the text and icon, so a new license shows at once; the other opens the desktop
 * mail client with a prepared license request. The constructor also prints every system property
 * to the console and centres the frame.
 */
package com.galberio.graph;

import Venus.UPSnmp;

import com.galberio.activation.RegistrationDialog2;
import com.galberio.awt.Framer;
import com.galberio.swing.SplashC;
import com.galberio.swing.UserAdmin;
import com.galberio.util.PremiumLicense;
import com.galberio.util.UpsApp;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.jdesktop.jdic.desktop.Desktop;

public class AboutWindow extends JFrame {

    public AboutWindow(int i, UpsApp mayinfo, String version, int quanti) {
        infoLabel = new JLabel();
        app = mayinfo;
        // w stands for this frame inside the anonymous listeners below, where this would mean the
        // listener.
        AboutWindow w = this;
        this.version = version;
        licensedCount = quanti;
        // The splash is 169 by 88 pixels, the same size as the bounds it gets below.
        SplashC splash = new SplashC(UPSnmp.class.getResource("img/splashupsnmp.png"), UPSnmp.class.getResource(app.getImagePath()), 169, 88);

        iconLabel = new JLabel();
        // Field initializers run before the constructor body, so the icon fields used here are
        // already loaded.
        updateIcon();
        iconLabel.setBounds(282, 30, 88, 88);
        getContentPane().setLayout(null);
        setTitle(java.util.ResourceBundle.getBundle("i18n/ups").getString("About"));

        // Closing only hides the frame, so it can be shown again.
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent windowevent) {
                w.setVisible(false);
            }
        });
        w.getContentPane().add(infoLabel);
        infoLabel.setBounds(70, 130, 300, 210);
        infoLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        JButton whereToBuy = new JButton(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString("insertcode"));
        whereToBuy.setBounds(220, 370, 150, 20);
        getContentPane().add(whereToBuy);
        whereToBuy.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {

                // Once the registration dialog's constructor returns, the text and icon are
                // rebuilt from the current license state.
                RegistrationDialog2 b = new RegistrationDialog2(w, w.app, true);

                w.infoLabel.setText(w.buildInfoText());
                w.updateIcon();
            }
        });
        {
            JButton parametri = new JButton(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString("requestlicense"));
            parametri.setBounds(30, 370, 150, 20);
            getContentPane().add(parametri);
            parametri.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {

                    try {
                        org.jdesktop.jdic.desktop.Message message =
                                new org.jdesktop.jdic.desktop.Message();

                        // The attachment is given by a relative file name, and the recipient is
                        // the application's support address.
                        Vector attachments = new Vector();

                        attachments.add("Registration.der");
                        message.setAttachments(attachments);

                        Vector recipients = new Vector();
                        recipients.add(app.getSupportEmail());
                        message.setToAddrs(recipients);
                        message.setSubject("PowerNETGuard license");
                        message.setBody("Request for a PowerNETGuard Premium license");

                        // Opens the default mail client with this message; any failure is printed
                        // and nothing else happens.
                        Desktop.mail(message);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        w.getContentPane().add(splash);
        w.getContentPane().add(iconLabel);
        splash.setBounds(30, 30, 169, 88);
        infoLabel.setBackground(w.getContentPane().getBackground());

        pack();
        infoLabel.setText(buildInfoText());

        // The text from systemProperties goes only to the console, not into the window.
        System.out.println(systemProperties());

        Framer.centerWindow(this, 400, 440);

    }//about window

    /**
     * Only levels 0, 10, 50, 70 and 100 have an icon; any other level leaves the previous icon in
     * place, or none on the first call.
     */
    private void updateIcon() {
        switch (UserAdmin.getLicenseLevel()) {
            case 0:
                iconLabel.setIcon(starterIcon);
                break;
            case 10:
                iconLabel.setIcon(premiumIcon);
                break;
            case 50:
                iconLabel.setIcon(enterpriseIcon);
                break;
            case 70:
                iconLabel.setIcon(unlimitedIcon);
                break;
            case 100:
                iconLabel.setIcon(ultimateIcon);
                break;
        }
    }//update icon

    /**
     * An expiry of Long.MAX_VALUE selects the no-expiry text; any other time is shown after the
     * about5 text as a long-format date in the default locale.
     */
    private String buildInfoText() {
        return "<html>PowerNETGuard " + version + "<br>" + "Copyright \u00A9 2002-2011 " + app.getCompanyName() + "<br>" + java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("about1") + "<br>"

                + java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("about2") + " " + PremiumLicense.getSpeedLimit() + "<br>" + java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("about3") + " " + licensedCount + "<br>" + "Java VM " + System.getProperty("java.version") + "<br>" + (PremiumLicense.getExpiryTime() == Long.MAX_VALUE ? java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("about4") : java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("about5") + " " + DateFormat.getDateInstance(DateFormat.LONG).format(new Date(PremiumLicense.getExpiryTime()))) + ".<BR><br>Licensed to<br><p align=center><b>" + UserAdmin.getLicensedUser() + "<br>\t" + UserAdmin.getLicensedCompany() + "</html>";

    }//info text

    /**
     * Starts with the letter U, then adds one "key : value" line per system property, in the key
     * set's iteration order.
     */
    private static String systemProperties() {

        String retval = "";
        String retval1 = retval + "U";

        Set keys = System.getProperties().keySet();
        for (Object key1 : keys) {
            String key = (String) key1;
            retval1 = retval1 + key + " : " + System.getProperty(key) + "\n";
        }


        return retval1;
    }//sys props

    private String version;
    /**
     * Each window loads its own five icons from the img folder beside the UPSnmp class.
     */
    private ImageIcon ultimateIcon = new ImageIcon(UPSnmp.class.getResource( "img/ultimate.png"));
    private ImageIcon unlimitedIcon = new ImageIcon(UPSnmp.class.getResource( "img/unlimited.png"));
    private ImageIcon enterpriseIcon = new ImageIcon(UPSnmp.class.getResource( "img/enterprise.png"));
    private ImageIcon premiumIcon = new ImageIcon(UPSnmp.class.getResource( "img/premium.png"));
    private ImageIcon starterIcon = new ImageIcon(UPSnmp.class.getResource( "img/starter.png"));
    private UpsApp app;
    private JLabel iconLabel;
    private JLabel infoLabel;
    private int licensedCount;
}
