/*
 * Drives the alarm actions end to end against local servers and files: an SMTP server, a modem
 * responder on a pseudo-terminal, a shell script and the event log. Each test writes the
 * Config*.xml files, installs a new ActionHandler in UPSnmp.actionHandler and raises an alarm for
 * a new device node, then waits for each outcome to appear. The Config files and the handler in
 * place before the tests are saved once and restored after all of them, since the tests overwrite
 * or delete them in the working directory. Mail checks poll GreenMail by subject; the script and
 * SMS checks read the files those write.
 */
package com.galberio.swing;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.MessageDialog;
import Venus.manager.SnmpTreeNode;

import com.galberio.email.EmailReport;
import com.galberio.util.EventLog;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The actions an alarm sets off reach their stand-ins - GreenMail on
 * 127.0.0.1:25, the GSM modem responder behind a socat pty, the script's output file, the event
 * log - and the daily report goes out at its time.
 */
class ActionHandlerTest {

    static GreenMail smtp;
    static Process modem;
    static Path tty, smsRecord;
    static final String[] CONFIG = {"ConfigAlarm.xml", "ConfigLog.xml", "ConfigScript.xml", "ConfigSound.xml", "ConfigEmail.xml", "ConfigSMS.xml"};
    /**
     * Prior contents of each Config file, null where none existed, so stop can restore or remove
     * it.
     */
    static final Map<String, byte[]> saved = new HashMap<>();
    static ActionHandler savedHandler;
    SnmpTreeNode ups;

    @BeforeAll
    static void servers() throws Exception {
        for (String f : CONFIG) {
            saved.put(f, Files.exists(Path.of(f)) ? Files.readAllBytes(Path.of(f)) : null);
        }
        savedHandler = UPSnmp.actionHandler;
        // Loopback port 25 with one account, whose name and password configure writes into
        // ConfigEmail.xml.
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withUser("ops@example.test", "alarmuser", "s3cret"));
        smtp.start();
        Path dir = Files.createTempDirectory("gsm");
        tty = dir.resolve("ttyGSM");
        smsRecord = dir.resolve("sms.txt");
        // the project root: Maven's basedir, or the nearest directory above the working one holding stubs/
        File base = new File(System.getProperty("basedir", System.getProperty("user.dir"))).getAbsoluteFile();
        // Climbs from the start directory towards the root until one holds the responder; if none
        // does, base ends at the root and the path below leads nowhere.
        while (base.getParentFile() != null && !new File(base, "stubs/gsm/gsm-modem.py").exists()) {
            base = base.getParentFile();
        }
        String responder = new File(base, "stubs/gsm/gsm-modem.py").getAbsolutePath();
        // socat creates a pseudo-terminal, links it at tty and connects it to the Python
        // responder, which gets smsRecord as the file the first test later reads.
        modem = new ProcessBuilder("socat", "PTY,link=" + tty + ",raw,echo=0",
                "EXEC:python3 -u " + responder + " " + smsRecord).inheritIO().start();
        // Waits up to 5 seconds for the link, since configure writes this path as the modem
        // device.
        for (int i = 0; i < 50 && !Files.exists(tty); i++) {
            Thread.sleep(100);
        }
        // as UPSnmp.main builds them after the licence check
        UPSnmp.eventLog = new EventLog("", ManagerUI.eventLog2);
    }

    @AfterAll
    static void stop() throws Exception {
        smtp.stop();
        modem.destroy();
        // Deletes first so a file absent before the tests is not left behind, then writes the
        // saved bytes back.
        for (String f : CONFIG) {
            Files.deleteIfExists(Path.of(f));
            if (saved.get(f) != null) {
                Files.write(Path.of(f), saved.get(f));
            }
        }
        UPSnmp.actionHandler = savedHandler;
    }

    @BeforeEach
    void device() throws Exception {
        // Otherwise mail from an earlier test would match the subject the next test waits for.
        smtp.purgeEmailFromAllMailboxes();
        ups = new SnmpTreeNode("UPS-Lab", "127.0.0.1", 161, 0, InetAddress.getByName("127.0.0.1"), null,
                0, 0, 0, 0, 0, 0, "public", "private", 10);
    }

    /** Writes the Config*.xml files as the Pref panels save them: every action on for level 3. */
    static void configure(int mailMode, String smsNumber) throws Exception {
        // One level per alarm index; indexes left at 0 map to level 0.
        int[] alarmMap = new int[65];
        alarmMap[2] = 3; // "on battery" onset
        alarmMap[3] = 3; // its end
        write("ConfigAlarm.xml", alarmMap);
        // One flag per level 0 to 5, only level 3 on; reused for the log, script and sound files.
        boolean[] level3 = {false, false, false, true, false, false};
        write("ConfigLog.xml", level3);
        String[] scripts = new String[6];
        scripts[3] = "sh " + Path.of("alarm.sh").toAbsolutePath();
        // The script writes its arguments to script.out, which the first test checks for device
        // name, address and alarm text.
        Files.writeString(Path.of("alarm.sh"), "echo \"$@\" > script.out\n");
        write("ConfigScript.xml", level3, scripts);
        String[] sounds = new String[6];
        sounds[3] = "alarm.mp3"; // no such file and, in CI, no sound device
        write("ConfigSound.xml", level3, sounds);
        Vector[] mails = levels();
        mails[3].add("ops@example.test");
        mails[0].add("ops@example.test");
        // After the recipients come SMTP host, sender, mailMode, user and password, in that order.
        write("ConfigEmail.xml", mails, "127.0.0.1", "ups@example.test", mailMode, "alarmuser", "s3cret");
        Vector[] sms = levels();
        if (smsNumber != null) {
            sms[3].add(smsNumber);
        }
        // The modem device is the socat link; with a null number no level has an SMS recipient.
        write("ConfigSMS.xml", sms, tty.toString(), "+39000111", "ATZ", "AT+CMGS=");
    }

    static Vector[] levels() {
        // Six empty recipient lists, index being the alarm level.
        Vector[] v = new Vector[6];
        for (int i = 0; i < 6; i++) {
            v[i] = new Vector<String>();
        }
        return v;
    }

    /** Waits for the mail with this subject (other devices' alarms may mail level 0 too). */
    static MimeMessage mail(String subject) throws Exception {
        // Up to 150 polls 100 ms apart, 15 seconds, before failing.
        for (int i = 0; i < 150; i++) {
            for (MimeMessage m : smtp.getReceivedMessages()) {
                if (subject.equals(m.getSubject())) {
                    return m;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no mail " + subject);
    }

    static void write(String file, Object... objects) throws Exception {
        // Objects are written in turn, so each file holds a sequence to be read back in the same
        // order.
        XMLEncoder e = new XMLEncoder(new FileOutputStream(file));
        for (Object o : objects) {
            e.writeObject(o);
        }
        e.close();
    }

    @Test
    void alarmActionsReachTheirStandIns() throws Exception {
        configure(0, "+393331234567");
        Files.deleteIfExists(Path.of("script.out"));
        // Mode 2 is expected to open a MessageDialog, which the end of this test looks for.
        ManagerUI.setAlertMode(2);
        UPSnmp.actionHandler = new ActionHandler("PowerNETGuard");

        // what RespHandler runs for UPS-MIB alarm 2 (on battery)
        UPSnmp.runAlarmAction(ups, 2, false);

        String onBattery = ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbat");
        List<String> log = Files.readAllLines(Path.of("event.log"), StandardCharsets.UTF_8);
        // The last line is the entry just written; its tab-separated fields are checked as sign,
        // level label, device and alarm text, with field 2 left unchecked.
        String[] line = log.get(log.size() - 1).split("\t");
        assertEquals("+", line[0]);
        assertEquals(ActionHandler.alarmLabels[3], line[1]);
        assertEquals("UPS-Lab", line[3]);
        assertEquals(onBattery, line[4]);

        // The script output may appear after runAlarmAction returns, so the file is polled for up
        // to 5 seconds.
        for (int i = 0; i < 50 && !Files.exists(Path.of("script.out")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(Path.of("script.out")).startsWith("UPS-Lab 127.0.0.1 " + onBattery));

        MimeMessage mail = mail(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap20"));
        assertEquals("ops@example.test", mail.getAllRecipients()[0].toString());
        assertTrue(mail.getContent().toString().contains(onBattery));

        // the SMS is sent before runAlarmAction returns
        String sms = Files.readString(smsRecord);
        assertTrue(sms.startsWith("+393331234567\t"), sms);
        assertTrue(sms.contains(onBattery), sms);

        // An empty task on the event thread returns only after the events queued before it, so a
        // dialog the alarm queued is on screen before windows are scanned.
        SwingUtilities.invokeAndWait(() -> { });
        MessageDialog alert = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof MessageDialog && w.isVisible())
                alert = (MessageDialog) w;
        }
        assertNotNull(alert);

        // closing the window with a second message queued shows that message
        alert.showMessage(new Vector<String>(List.of("UPS-Lab", "now", onBattery)));
        MessageDialog shown = alert;
        // The close is dispatched on the event thread and waited for, so isVisible is read after
        // the queued message has been handled.
        SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
        assertTrue(alert.isVisible());
    }

    @Test
    void authLoginMailIsDelivered() throws Exception {
        // mailMode 1 instead of 0, with the same account and recipient.
        configure(1, null);
        UPSnmp.actionHandler = new ActionHandler("PowerNETGuard");
        UPSnmp.runAlarmAction(ups, 2, false);
        MimeMessage mail = mail(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap20"));
        assertEquals("ops@example.test", mail.getAllRecipients()[0].toString());
    }

    @Test
    void dailyReportGoesOutAtTheSetTime() throws Exception {
        configure(0, null);
        UPSnmp.actionHandler = new ActionHandler("PowerNETGuard");
        GregorianCalendar now = new GregorianCalendar();
        // Past second 55 the minute could change before the report thread compares the time, so
        // the test waits into the next minute first.
        if (now.get(GregorianCalendar.SECOND) > 55) {
            Thread.sleep(5000);
            now = new GregorianCalendar();
        }
        // what UPSnmp.main reads from ConfigGeneral.xml
        EmailReport.h = now.get(GregorianCalendar.HOUR_OF_DAY);
        EmailReport.min = now.get(GregorianCalendar.MINUTE);
        Thread report = new Thread(new EmailReport(UPSnmp.managerUi));
        // Daemon so the thread does not keep the JVM alive after the tests.
        report.setDaemon(true);
        report.start();
        MimeMessage mail = mail(ResourceBundle.getBundle("i18n/ManagerBundle").getString("reportsubject"));
        assertTrue(mail.getContent().toString().contains("Comm lost: "));
    }

    @Test
    void withoutConfigFilesAnAlarmStillRunsAndLogsNothing() throws Exception {
        // Removes every Config file so the handler starts with none; stop puts the saved ones
        // back.
        for (String f : CONFIG) {
            Files.deleteIfExists(Path.of(f));
        }
        UPSnmp.actionHandler = new ActionHandler("PowerNETGuard");
        // event.log may not exist yet; its size, 0 when missing, must be the same after the alarm
        // and its end.
        long before = Files.exists(Path.of("event.log")) ? Files.size(Path.of("event.log")) : 0;
        assertDoesNotThrow(() -> UPSnmp.runAlarmAction(ups, 2, false));
        assertDoesNotThrow(() -> UPSnmp.runAlarmEnd(ups, 2));
        assertEquals(before, Files.exists(Path.of("event.log")) ? Files.size(Path.of("event.log")) : 0);
    }
}
