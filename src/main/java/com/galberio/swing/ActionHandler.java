/*
 * Turns incoming UPS events into the reactions configured for one of six alarm levels: a status
 * line update, an event log entry, an external script, a sound, e-mail and SMS. The constructor
 * sizes the per-level arrays and then hands this instance to the preference loaders. The static
 * alarmMap it loads translates each event sub-id into the level used by dispatchTrap and
 * alarmSeverity. notifyAlarm sends a ready-made text to a level given directly, and sendReport
 * mails a tree-wide fault summary to level 0. Every mail path picks its sending method from
 * notificationMode.
 */
package com.galberio.swing;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.PrefAlarms;
import Venus.manager.PrefEmail;
import Venus.manager.PrefLog;
import Venus.manager.PrefSMS;
import Venus.manager.PrefScript;
import Venus.manager.PrefSound;
import Venus.manager.SnmpTreeNode;

import com.galberio.email.EmailMessager;
import com.galberio.util.MP3Player;
import com.galberio.util.SmsMessager;

import java.text.DateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Trap actioneer behaviors
 */
public class ActionHandler {

    /**
     * Local host name, appended as the last line of each trap e-mail body.
     */
    private String hostName;

    /**
     * Selects the mail sender: 1 uses authenticated SMTP with mailUser and mailPassword, 2 uses
     * the MAPI sender without smtpHost, and any other value, 0 included, uses plain SMTP.
     */
    public int notificationMode;
    public String fromAddress;
    public String smtpHost;
    /**
     * Indexed by alarm level, each element is a raw Vector whose items are cast to String in the
     * send loops, so a non-String item makes that cast throw.
     */
    public Vector[] emailRecipients;
    public Vector[] smsRecipients;
    public boolean[] logEnabled;
    public boolean[] execEnabled;
    public boolean[] soundEnabled;
    public String[] scriptPaths;
    public String[] soundFiles;
    //Mappings
    public static int[] alarmMap;
    /**
     * One label per alarm level, indexed by alarmMap values. The bundles are read when the class
     * loads, so a missing key fails class initialisation.
     */
    public static final String[] alarmLabels = {
        java.util.ResourceBundle.getBundle("i18n/ups").getString("alarml1"),
        java.util.ResourceBundle.getBundle("i18n/ups").getString("alarml2"),
        java.util.ResourceBundle.getBundle("i18n/ups").getString("alarml3"),
        java.util.ResourceBundle.getBundle("i18n/ups").getString("alarml4"),
        java.util.ResourceBundle.getBundle("i18n/ups").getString("alarml5"),
        java.util.ResourceBundle.getBundle("i18n/ups").getString("alarml6")};
    //Event messages array...
    public static final String[] eventMessages = {
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("batbad"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbat"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowbat"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("depbat"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("tembad"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("inbad"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("outbad"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("outoverload"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbpass"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypbad"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("outoffar"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("upsoffar"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("chfail"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("upsoutf"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("upssoff"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("fanfal"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("fusefal"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("genfau"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("diatestfal"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("commlost"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("awapow"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("shutpen"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("shuimm"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("test"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("irmsoverload"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("irmsblackout"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("hightemp"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowtemp"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("ioalarm"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("highhum"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowhum"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("devicecommlost"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("devicecommrest"),
        java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("mainteinance")};

    /**
     * Loads the actions
     */
    public ActionHandler(String locHostName) {

        // The static alarmMap is replaced on every construction, so the newest instance sets the
        // mapping that every instance and alarmSeverity read.
        hostName = locHostName;

        //Six alarm levels, all actions off, until a Config*.xml file sets them
        logEnabled = new boolean[6];
        execEnabled = new boolean[6];
        soundEnabled = new boolean[6];
        scriptPaths = new String[6];
        soundFiles = new String[6];
        emailRecipients = new Vector[6];
        smsRecipients = new Vector[6];
        // Every level gets its own empty list, so the send loops simply do nothing for a level
        // with no recipients.
        for (int i = 0; i < 6; i++) {
            emailRecipients[i] = new Vector();
            smsRecipients[i] = new Vector();
        }

        //General config
        alarmMap = PrefAlarms.loadAlarmConfig();
        // The loaders receive this instance only after every per-level array exists.
        PrefEmail.loadConfig(this);
        PrefSMS.loadConfig(this);
        PrefScript.loadConfig(this);
        PrefSound.loadConfig(this);
        PrefLog.loadConfig(this);

    }
    //Mail server auth credentials
    public String mailUser;
    public String mailPassword;
    //GSM modem data
    public String gsmPort;
    /**
     * Passed unchanged to SmsMessager.send for every SMS in both dispatchTrap and notifyAlarm.
     */
    public String smsCenter;
    public String initString;
    public String sendString;

    /**
     * Actions to do when a trap includes one of the critical messages.
     *
     * @param host The incoming trap host.
     * @param ev The event sub-id.
     */
    public final void dispatchTrap(SnmpTreeNode host, int ev, ManagerUI main, boolean fromKeepAlive) {
        //Check past-onset event
        boolean clear = false;
        // Odd sub-ids are the end of an event and even ones its onset. Both halves of a pair share
        // one message, so ev 4 and ev 5 both read eventMessages[2].
        if (ev % 2 == 1) {
            clear = true;
        }
        //Message
        String eventMessage;
        if (fromKeepAlive) {
            // Keep-alive sub-ids are not paired. The index is ev minus 31, so ev 31 reads
            // eventMessages[0], and a smaller ev throws ArrayIndexOutOfBoundsException. The odd
            // test above still marks an odd keep-alive sub-id as clear.
            eventMessage = eventMessages[ev - 31];
        } else {
            if (clear) {
                // Example: ev 5 gives the endevent text, a space, then eventMessages[2].
                eventMessage = java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("endevent") + " " + eventMessages[ev / 2];
            } else {
                eventMessage = eventMessages[ev / 2];
            }
        }
        //Status bar: always for on-set events, only when active for off-set events
        if (ManagerUI.active || !clear) {
            UPSnmp.setStatus(host.host, host.toString() + " " + eventMessage);
        }
        //Log events
        if (logEnabled[alarmMap[ev]]) {
            // Each enabled action first writes a timestamp line and then a label line to the UI.
            // alarmMap[ev] must be a level from 0 to 5, or the flag lookup throws.
            main.showMessage(DateFormat.getDateTimeInstance().format(new Date()));
            main.showMessage(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap17"));
            // The first argument is true for onsets and false for clears, and the level label
            // comes from alarmLabels.
            UPSnmp.eventLog.log(!clear, alarmLabels[alarmMap[ev]], host.getUserObject().toString(), eventMessage);
        }
        //Execution
        if (execEnabled[alarmMap[ev]]) {
            main.showMessage(DateFormat.getDateTimeInstance().format(new Date()));
            main.showMessage(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap18"));

            //Run the configured script with the event details as arguments.
            try {
                // The configured path is split on whitespace, so it may carry its own leading
                // arguments, but a path containing spaces is split too. An empty or null path ends
                // in an exception that the catch below swallows.
                Runtime runtime = Runtime.getRuntime();
                List<String> command = new ArrayList<String>();
                StringTokenizer scriptTokens = new StringTokenizer(scriptPaths[alarmMap[ev]]);
                while (scriptTokens.hasMoreTokens()) {
                    command.add(scriptTokens.nextToken());
                }
                if (command.isEmpty()) {
                    throw new IllegalArgumentException("Empty command");
                }
                // Five event arguments follow the script's own tokens in fixed order: node name,
                // host, message, current date text and the node's runtime value.
                command.add(host.getUserObject().toString());
                command.add("" + host.host);
                command.add(eventMessage);
                command.add(new Date().toString());
                command.add("" + host.runtime);
                // exec starts the process and returns without waiting for it, so a slow script
                // does not hold up the sound, mail and SMS steps.
                runtime.exec(command.toArray(new String[command.size()]));
            } catch (Exception exx) {
                // No need to notify a failure
            }
        }
        //Sounds
        if (soundEnabled[alarmMap[ev]]) {
            main.showMessage(DateFormat.getDateTimeInstance().format(new Date()));
            main.showMessage(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap18"));

            try {
                MP3Player player = new MP3Player();
                // Any exception from creating the player or playing the file is caught and
                // ignored, so the mail and SMS steps after it still run.
                player.play(soundFiles[alarmMap[ev]]);
            } catch (Exception exx) {
                // No need to notify a failure
            }
        }

        //E-mail.
        Vector dests = emailRecipients[alarmMap[ev]];
        // E-mail and SMS have no enabled flag; an empty recipient list is what turns them off for
        // a level.
        Iterator em = dests.iterator();
        while (em.hasNext()) {
            String recipient = (String) em.next();
            main.showMessage(DateFormat.getDateTimeInstance().format(new Date()));
            main.showMessage(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap19") + " " + recipient);
            // One message goes to each recipient. The body holds the event text, then the node as
            // name/host, then the local hostName after blank lines.
            switch (notificationMode) {
                default:
                    EmailMessager.sendMail(
                            this.smtpHost,
                            this.fromAddress,
                            recipient,
                            java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap20"),
                            java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap21") + "\n"
                            + eventMessage + "\n"
                            + java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap22") + "\n"
                            + host.getUserObject().toString() + "/" + host.host + "\n\n\n"
                            + hostName + ".");
                    break;
                // Only mode 1 passes mailUser and mailPassword.
                case 1:
                    EmailMessager.sendMailAuth(
                            this.smtpHost,
                            this.fromAddress,
                            recipient,
                            java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap20"),
                            java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap21") + "\n"
                            + eventMessage + "\n"
                            + java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap22") + "\n"
                            + host.getUserObject().toString() + "/" + host.host + "\n\n\n"
                            + hostName + ".",
                            this.mailUser,
                            this.mailPassword);
                    break;
                case 2:
                    EmailMessager.sendMailMapi(
                            this.fromAddress,
                            recipient,
                            java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap20"),
                            java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap21") + "\n"
                            + eventMessage + "\n"
                            + java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap22") + "\n"
                            + host.getUserObject().toString() + "/" + host.host + "\n\n\n"
                            + hostName + ".");
                    break;
            }
        }

        //SMS
        dests = smsRecipients[alarmMap[ev]];
        Iterator sms = dests.iterator();
        while (sms.hasNext()) {
            String recipient = (String) sms.next();
            main.showMessage(DateFormat.getDateTimeInstance().format(new Date()));
            main.showMessage(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap28") + " " + recipient);
            // The SMS text is shorter than the mail body: the event text shares the first line,
            // and the local hostName is left out.
            SmsMessager.send(
                    this.gsmPort,
                    this.smsCenter,
                    this.initString,
                    this.sendString,
                    recipient,
                    java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap21") + " " + eventMessage + "\n"
                    + java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap22") + "\n"
                    + host.getUserObject().toString() + "/" + host.host);
        }


    }

    /**
     * Maps the configured alarm level of an event to a severity of 1, 2 or 3.
     *
     * @param ev the event sub-id.
     * @return the severity of the event.
     */
    public static int alarmSeverity(int ev) {
        // Levels map to severity in reverse: 0 and 1 give 3, 2 gives 2, and 3 or above gives 1, so
        // a level of 4 returns 1. This throws if alarmMap is still null because no ActionHandler
        // has been built.
        int fi = alarmMap[ev];
        if (fi >= 2) {
            if (fi == 2) {
                return 2;
            }
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * Notifies an alarm to all recipients of the given alarm level.
     *
     * @param evl The category of the event
     * @param main The user interface
     * @param smsmssg The message for this class of event and SMS
     */
    public final void notifyAlarm(int evl, ManagerUI main, String smsmssg) {
        //Register event for trap execution.
        main.showMessage(DateFormat.getDateTimeInstance().format(new Date()));
        // Unlike dispatchTrap, logging here does not check logEnabled, and no script or sound is
        // run.
        main.showMessage(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap17"));
        // Logged as an onset with a blank level label and host. evl indexes the recipient arrays
        // directly rather than through alarmMap, so it must be 0 to 5.
        UPSnmp.eventLog.log(true, " ", " ", smsmssg);
        //E-mail.
        Vector dests = emailRecipients[evl];
        Iterator em = dests.iterator();
        while (em.hasNext()) {
            String recipient = (String) em.next();
            main.showMessage(DateFormat.getDateTimeInstance().format(new Date()));
            main.showMessage(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap19") + " " + recipient);
            // Uses a fixed subject; the sending method follows notificationMode.
            switch (notificationMode) {
                default:
                    // The body is smsmssg unchanged, the same text the SMS loop below sends.
                    EmailMessager.sendMail(this.smtpHost, this.fromAddress, recipient,
                            "UPS alarm notification",
                            smsmssg);
                    break;
                case 1:
                    EmailMessager.sendMailAuth(this.smtpHost, this.fromAddress, recipient,
                            "UPS alarm notification",
                            smsmssg,
                            this.mailUser,
                            this.mailPassword);
                    break;
                case 2:
                    EmailMessager.sendMailMapi(this.fromAddress, recipient,
                            "UPS alarm notification",
                            smsmssg);
                    break;
            }
        }
        //SMS emission.
        dests = smsRecipients[evl];
        Iterator sms = dests.iterator();
        while (sms.hasNext()) {
            String recipient = (String) sms.next();
            main.showMessage(DateFormat.getDateTimeInstance().format(new Date()));
            main.showMessage(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap28") + " " + recipient);
            SmsMessager.send(gsmPort, smsCenter, initString, sendString, recipient, smsmssg);
        }

    }

    /**
     * Mails the complete alarm status report to the recipients configured for
     * alarm level 0.
     */
    public final void sendReport(ManagerUI main) {
        // No SMS is sent for the report, and nothing is sent at all when level 0 has no e-mail
        // recipients.
        System.out.println("********************************************");
        Vector dests = emailRecipients[0];
        Iterator em = dests.iterator();
        while (em.hasNext()) {
            String recipient = (String) em.next();
            main.showMessage(DateFormat.getDateTimeInstance().format(new Date()));
            main.showMessage(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap19") + " " + recipient);
            switch (notificationMode) {
                default:
                    // buildReportBody runs once per recipient, so the tree is recounted for each
                    // mail and later recipients may see newer figures.
                    EmailMessager.sendMail(this.smtpHost,
                            this.fromAddress,
                            recipient,
                            java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("reportsubject"),
                            buildReportBody(main));
                    break;
                case 1:
                    EmailMessager.sendMailAuth(this.smtpHost,
                            this.fromAddress,
                            recipient,
                            java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("reportsubject"),
                            buildReportBody(main),
                            this.mailUser,
                            this.mailPassword);
                    break;
                case 2:
                    EmailMessager.sendMailMapi(
                            this.fromAddress,
                            recipient,
                            java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("reportsubject"),
                            buildReportBody(main));
                    break;
            }
        }
    }

    private static String buildReportBody(ManagerUI ui) {
        // Example: with 2 lost, 1 critical and 0 warnings, the body reads Comm lost: 2, Critical:
        // 1, Warning: 0, a blank line, a --- line, then the fault description, all with CRLF line
        // ends.
        String comLost = "Comm lost: " + ui.getTreeRoot().countCommLost();
        String critical = "\r\nCritical: " + ui.getTreeRoot().countEmergency();
        String warning = "\r\nWarning: " + ui.getTreeRoot().countWarning();
        String divider = "\r\n\r\n---\r\n";
        return comLost + critical + warning + divider + ui.getTreeRoot().describeFaults();
    }
}
