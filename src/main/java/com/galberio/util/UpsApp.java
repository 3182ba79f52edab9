/*
 * Gives a Swing UPS window its shared settings handling: it reads and writes common values in a
 * ConfigFile, applies the chosen look and feel, and builds a menu for switching it.
 * loadCommonSettings reads lookAndFeel and theme and then calls applyLookAndFeel. It must run
 * before buildLookAndFeelMenu, which calls equals on lookAndFeel for every entry and so needs it
 * non-null. loadSystemSettings reads the key code and sets the static vendor, which getImagePath,
 * getCompanyName and getSupportEmail switch on; getImageIcon takes the vendor as a parameter
 * instead. Static fields are shared by every instance in the JVM, while the others belong to one
 * window.
 */
package com.galberio.util;

import Venus.UPSnmp;

import com.galberio.graph.UPSConf;
import com.lanrotor.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jvnet.substance.SubstanceLookAndFeel;

/**
 * Abstract, so a concrete subclass has to supply the window contents and pass the title through
 * the constructor.
 */
public abstract class UpsApp extends JFrame{
    // Generic info
    public String defaultTree;
    /**
     * Fully qualified class name handed to UIManager.setLookAndFeel; the menu compares it by exact
     * string, so any other spelling leaves no item selected.
     */
    public String lookAndFeel;

    /**
     * Set to 1 or 3 from the key code suffix, otherwise 0; the getters below map every value other
     * than 1 and 3 to their fallback.
     */
    public static int vendor;

    // Icon setting
    public static String iconTheme = "clip"; // common icon theme

    // Substance setting
    private String theme = "";

    // Basic settings
    //--System
    public static boolean eventLog;
    /**
     * Both log flags are true only when the stored System value is exactly "1"; any other text,
     * including an empty one, reads as false.
     */
    public static boolean dataLog;
    public static String keyCode;
    public String serialNumber;
    public static String licenceNumber;
    public static String extraText;
    /**
     * Set to 5 when loadSystemSettings throws; the shown code never resets it.
     */
    public int loadErrorCode;
    public boolean deviceActions;
    public boolean lostCommAlarm;

    // secure snmp
    public static boolean secureSnmp;
    /**
     * Falls back to 30 whenever the SecureSNMPDelay parse in loadCommonSettings fails.
     */
    public static int secureSnmpDelay;
    /**
     * Starts at 3 and is overwritten from the System section's delay value by loadCommonSettings.
     */
    public int delay=3;


    /**
     * The property is set before any look and feel is applied, because a screen menu bar property
     * is read when the menus are set up; any exception it raises is swallowed, so the frame is
     * still built.
     */
    public UpsApp(String name){
        super(name);
        try{
            //enables the menu bar on top of the screen if we're using OSX
            System.setProperty ("apple.laf.useScreenMenuBar", "true");
        }catch (Exception e){}

    }

    // Check if the look&feel is available
    private static boolean isLookAndFeelSupported(String lookandfeel)
    {
        try
        {
            // Loads and instantiates the class by name; a missing class, a class that is not a
            // LookAndFeel or one without an accessible no-argument constructor all end in the
            // catch and give false.
            Class cls = Class.forName(lookandfeel);
            LookAndFeel laf = (LookAndFeel) cls.newInstance();
            if (laf.isSupportedLookAndFeel())
                return true;
        }
        catch (Exception e)
        {}
        return false;
    }

    // Write basic settings
    protected final void saveCommonSettings(ConfigFile cfg){
        //-- Basic settings
        cfg.setString("Java common",  "Look&Feel", lookAndFeel);
        // iconTheme is static, so the value written is the one shared by every window.
        cfg.setString("Java common",  "Icontheme", iconTheme);
        cfg.setString("Java common",  "Theme", theme); // substance theme
        // Written as "language,country", the format the locale parse in loadCommonSettings
        // expects. An empty country yields "xx," and is read back with an empty country.
        cfg.setString("Java common", "Locale", Locale.getDefault().getLanguage()+","+ Locale.getDefault().getCountry());
        // Written back unchanged from whatever loadCommonSettings read.
        cfg.setString("Java common", "defaulttree", defaultTree);

    }

    // Read basic settings
    protected final void loadCommonSettings(ConfigFile cfg){
        //--Basic settings
        // other settings
        iconTheme = cfg.getString("Java common", "Icontheme");
        // Must be set before applyLookAndFeel below, which dereferences it.
        lookAndFeel = cfg.getString("Java common", "Look&Feel");

        // brushed metal look
        if(cfg.getString("Java common", "brushMetal").equals("1"))
            System.setProperty ("apple.awt.brushMetalLook", "true");

        theme = cfg.getString("Java common", "Theme"); // substance theme
        // Runs only after both lookAndFeel and theme are read, since applyLookAndFeel builds the
        // Substance colour scheme class name from theme.
        applyLookAndFeel();

        // imposta anche il locale
        String lang;

        // An empty Locale value leaves the JVM default locale untouched.
        if(!(lang = cfg.getString("Java common", "Locale")).equals("")){
            // The stored value is expected as language, one separator, country, as written by
            // saveCommonSettings, e.g. "it,IT" gives substring(0,2)="it" and substring(3,5)="IT".
            // A value shorter than five characters, such as "it,", is read with an empty country.
            Locale.setDefault(new Locale(lang.substring(0, 2), lang.length() >= 5 ? lang.substring(3, 5) : ""));
        }

        defaultTree = cfg.getString("Java common", "defaulttree");

        // secure snmp
        secureSnmp = cfg.getString("Network", "SecureSNMP").equals("1");

        try{
            // Both parses share one try, so a failure in either resets both: SecureSNMPDelay "45"
            // with delay "x" first sets 45, then the delay parse throws and the catch leaves 30
            // and 3.
            secureSnmpDelay = Integer.parseInt(cfg.getString("Network", "SecureSNMPDelay"));
            delay=Integer.parseInt(cfg.getString("System", "delay"));
        } catch(Exception e){
            secureSnmpDelay = 30;
            delay=3;
        }
    }

    /**
     * An exception from any read jumps straight to the catch, so the fields after the failing read
     * keep their previous values and loadErrorCode becomes 5.
     */
    protected void loadSystemSettings(ConfigFile cfg){
        try{
            // tryes to load the fields...
            cfg.getString("System", "Name");
            cfg.getString("System", "Location");
            cfg.getString("System", "Contact");
            eventLog = cfg.getString("System", "EventLog").equals("1");
            dataLog = cfg.getString("System", "DataLog").equals("1");
            cfg.getString("System", "SaveFiles");


            //Read key code, serial number and license number
            keyCode = cfg.getString("System", "KeyCode");
            // Only a key code accepted by UPSConf.isValidCode changes the vendor; otherwise vendor
            // keeps whatever value it had before.
            if(UPSConf.isValidCode(keyCode)){
                System.out.println("Valid keycode found.");

                int vendor=0;

                // the last two characters of the key code select the vendor
                switch(keyCode.substring(keyCode.length()-2)){

                    // For example, a valid key code ending in "RU" gives 1, one ending in "55"
                    // gives 3, and any other two-character ending gives 0.
                    case "RU": {vendor=1; break;}
                    case "55": {vendor=3; break;}
                    default: vendor=0;
                }

                // The local vendor shadows the static field, so the static value is changed here
                // only through this call.
                UpsApp.setVendor(vendor);
            } else System.out.println("Missing or invalid keycode, need to be manually inserted.");

            serialNumber = cfg.getString("System", "SerialNumber");
            licenceNumber = cfg.getString("System", "LicenceNumber");

            System.out.println("Validating license data...");
            // The result only chooses which message is printed; no field is set from it in this
            // method.
            if(FullCode.checkCode(serialNumber, licenceNumber)){
                System.out.println("Valid license, extra options enabled.");
            } else System.out.println("Missing or invalid license, extra options disabled.");


            cfg.getString("Network", "Server");

            cfg.getString("Network", "UDP");
            cfg.getString("Network", "HTTP");
            cfg.getString("Network", "WAP");
            cfg.getString("Network", "SNMP");

            // device actions
            deviceActions = cfg.getString("System", "DeviceActions").equals("1");

            // lost comm.
            lostCommAlarm = cfg.getString("System", "LostCommRaiseAlarm").equals("1");

        }catch (Exception e){
            e.printStackTrace();
            loadErrorCode = 5;
        }
    }

    // Substance 5 has no themes: the theme's colour scheme is laid over a skin.
    private static void setCurrentTheme(String schemeClass) throws Exception {
        // Instantiates the colour scheme through its no-argument constructor; a missing or
        // unsuitable class throws out of this method to the caller.
        final org.jvnet.substance.api.SubstanceColorScheme scheme = (org.jvnet.substance.api.SubstanceColorScheme) Class.forName(schemeClass).getDeclaredConstructor().newInstance();
        // The transform function returns the loaded scheme for every scheme slot of the Business
        // skin, and the new skin takes the scheme's display name.
        SubstanceLookAndFeel.setSkin(new org.jvnet.substance.skin.BusinessSkin().transform(s -> scheme, scheme.getDisplayName()));
    }

    /**
     * If setCurrentTheme throws, or lookAndFeel is null, the outer catch prints the trace and both
     * UIManager.setLookAndFeel and the tree refresh are skipped.
     */
    public final void applyLookAndFeel(){
        try{
            // substance look&feel
            if(lookAndFeel.equals("org.jvnet.substance.SubstanceLookAndFeel")){
                // Substance colour scheme class names are built from the stored theme name with only the
                // first space removed, e.g. "Barby Pink" becomes BarbyPinkColorScheme. A
                // name with two spaces keeps its second one and names no class.
                if(theme.indexOf(' ') == -1)
                    setCurrentTheme("org.jvnet.substance.colorscheme."+theme.trim()+"ColorScheme");
                else  setCurrentTheme("org.jvnet.substance.colorscheme."+theme.substring(0, theme.indexOf(' '))+theme.substring(theme.indexOf(' ')+1)+"ColorScheme");
            }

            //-- Java
            try{
                // A failure here is caught locally, so the component tree is still refreshed with
                // whichever look and feel UIManager currently holds.
                UIManager.setLookAndFeel(lookAndFeel);
            }catch(Exception e){
                UIManager.getSystemLookAndFeelClassName();
            }

            // Deferred with invokeLater so updateComponentTreeUI runs on the event dispatch
            // thread, as Swing requires, even when settings are loaded from another thread.
            SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                    SwingUtilities.updateComponentTreeUI(UpsApp.this);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every entry follows the same pattern: its listener stores the class name in lookAndFeel and
     * reapplies it, and the ButtonGroup keeps at most one entry selected. Entries whose class
     * cannot be instantiated are shown but disabled. Substance has no entry, so when it is the
     * current look and feel no item is selected. A choice made here is only written to the
     * configuration when saveCommonSettings is called.
     */
    public final void buildLookAndFeelMenu(JMenuBar mb){
        final ButtonGroup group = new ButtonGroup();
        JRadioButtonMenuItem item;

        JMenu lmenu = new JMenu("Look&Feel");

        lmenu.add(item = new JRadioButtonMenuItem ("Windows"));
        item.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                lookAndFeel = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
                applyLookAndFeel();
            }
        });
        // Reflects the value read by loadCommonSettings at the time the menu is built; later
        // changes made elsewhere are not mirrored here.
        item.setSelected(lookAndFeel.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"));
        // isLookAndFeelSupported creates a throwaway instance of each look and feel every time the
        // menu is built.
        item.setEnabled(isLookAndFeelSupported("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"));
        group.add(item);

        lmenu.add(item = new JRadioButtonMenuItem ("Metal"));
        item.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                lookAndFeel = "javax.swing.plaf.metal.MetalLookAndFeel";
                applyLookAndFeel();
            }
        });
        item.setSelected(lookAndFeel.equals("javax.swing.plaf.metal.MetalLookAndFeel"));
        item.setEnabled(isLookAndFeelSupported("javax.swing.plaf.metal.MetalLookAndFeel"));
        group.add(item);

        lmenu.add(item = new JRadioButtonMenuItem ("CDE/Motif"));
        item.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                lookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
                applyLookAndFeel();
            }
        });
        item.setSelected(lookAndFeel.equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel"));
        item.setEnabled(isLookAndFeelSupported("com.sun.java.swing.plaf.motif.MotifLookAndFeel"));
        group.add(item);

        lmenu.add(item = new JRadioButtonMenuItem ("Mac/Aqua"));
        item.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                lookAndFeel = "apple.laf.AquaLookAndFeel";
                applyLookAndFeel();
            }
        });
        item.setSelected(lookAndFeel.equals("apple.laf.AquaLookAndFeel"));
        item.setEnabled(isLookAndFeelSupported("apple.laf.AquaLookAndFeel"));
        group.add(item);

        lmenu.add(item = new JRadioButtonMenuItem ("Office 2003"));
        item.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                lookAndFeel = "org.fife.plaf.Office2003.Office2003LookAndFeel";
                applyLookAndFeel();
            }
        });
        item.setSelected(lookAndFeel.equals("org.fife.plaf.Office2003.Office2003LookAndFeel"));
        item.setEnabled(isLookAndFeelSupported("org.fife.plaf.Office2003.Office2003LookAndFeel"));
        group.add(item);

        lmenu.add(item = new JRadioButtonMenuItem ("Liquid"));
        item.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                lookAndFeel = "com.birosoft.liquid.LiquidLookAndFeel";
                applyLookAndFeel();
            }
        });
        item.setSelected(lookAndFeel.equals("com.birosoft.liquid.LiquidLookAndFeel"));
        item.setEnabled(isLookAndFeelSupported("com.birosoft.liquid.LiquidLookAndFeel"));
        group.add(item);

        lmenu.add(item = new JRadioButtonMenuItem ("Kunststoff"));
        item.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                lookAndFeel = "com.incors.plaf.kunststoff.KunststoffLookAndFeel";
                applyLookAndFeel();
            }
        });
        item.setSelected(lookAndFeel.equals("com.incors.plaf.kunststoff.KunststoffLookAndFeel"));
        item.setEnabled(isLookAndFeelSupported("com.incors.plaf.kunststoff.KunststoffLookAndFeel"));
        group.add(item);

        lmenu.add(item = new JRadioButtonMenuItem ("ExtWindows"));
        item.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                lookAndFeel = "com.jgoodies.plaf.windows.ExtWindowsLookAndFeel";
                applyLookAndFeel();
            }
        });
        item.setSelected(lookAndFeel.equals("com.jgoodies.plaf.windows.ExtWindowsLookAndFeel"));
        item.setEnabled(isLookAndFeelSupported("com.jgoodies.plaf.windows.ExtWindowsLookAndFeel"));
        group.add(item);

        lmenu.add(item = new JRadioButtonMenuItem ("Plastic"));
        item.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                lookAndFeel = "com.jgoodies.plaf.plastic.PlasticLookAndFeel";
                applyLookAndFeel();
            }
        });
        item.setSelected(lookAndFeel.equals("com.jgoodies.plaf.plastic.PlasticLookAndFeel"));
        item.setEnabled(isLookAndFeelSupported("com.jgoodies.plaf.plastic.PlasticLookAndFeel"));
        group.add(item);

        lmenu.add(item = new JRadioButtonMenuItem ("Plastic 3D"));
        item.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                lookAndFeel = "com.jgoodies.plaf.plastic.Plastic3DLookAndFeel";
                applyLookAndFeel();
            }
        });
        item.setSelected(lookAndFeel.equals("com.jgoodies.plaf.plastic.Plastic3DLookAndFeel"));
        item.setEnabled(isLookAndFeelSupported("com.jgoodies.plaf.plastic.Plastic3DLookAndFeel"));
        group.add(item);

        lmenu.add(item = new JRadioButtonMenuItem ("Plastic XP"));
        item.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                lookAndFeel = "com.jgoodies.plaf.plastic.PlasticXPLookAndFeel";
                applyLookAndFeel();
            }
        });
        item.setSelected(lookAndFeel.equals("com.jgoodies.plaf.plastic.PlasticXPLookAndFeel"));
        item.setEnabled(isLookAndFeelSupported("com.jgoodies.plaf.plastic.PlasticXPLookAndFeel"));
        group.add(item);

        // The menu is appended after whatever the bar already holds.
        mb.add(lmenu);
    }

    /**
     * Called by loadSystemSettings; getImagePath, getCompanyName and getSupportEmail read the
     * stored value.
     */
    public static void setVendor(int key){
       vendor=key;
    }

    /**
     * Vendor 0, and any value other than 1 or 3, gives the basic image path.
     */
    public static String getImagePath(){
        switch(vendor){
            case 1: return "img/rielloups.png";
            case 3: return "img/aros.gif";
        }

        return "img/basic.gif";
    }

    /**
     * Any vendor other than 1 or 3 gives an empty string.
     */
    public static String getCompanyName(){
        switch(vendor){
            case 1: return "Acme Power Ltd";
            case 3: return "Globex Energy Ltd";
        }

        return "";
        }

    /**
     * Unlike getCompanyName, an unknown vendor still gets a non-empty fallback address.
     */
    public static String getSupportEmail(){
        switch(vendor){
            case 1: return "support@acme-power.example";
            case 3: return "info@globex-energy.example";
        }

        return "help@default-vendor.example";
    }

    /**
     * The parameter shadows the static vendor, so the caller chooses the vendor; the same three
     * images as getImagePath are resolved as resources relative to the UPSnmp class.
     */
    public static ImageIcon getImageIcon(int vendor){
        switch(vendor){
            case 1: return new ImageIcon(UPSnmp.class.getResource("img/rielloups.png"));
            case 3: return new ImageIcon(UPSnmp.class.getResource("img/aros.gif"));
        }

        return new ImageIcon(UPSnmp.class.getResource("img/basic.gif"));

    }


}
