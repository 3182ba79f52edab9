/*
 * Checks the clock once a second in an endless loop; when the hour and minute equal the static h
 * and min, it sends a report for the given manager and then sleeps a minute so that minute fires
 * only once. Exceptions are logged and the loop continues.
 */
package com.galberio.email;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;

import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailReport implements Runnable {

    private ManagerUI m;
    /**
     * Static and shared by all instances; both start at 0, which matches midnight.
     */
    public static int h, min;//h and min when the email report is sent

    public EmailReport(ManagerUI manager) {
        m = manager;
    }

    public void run() {

        while (true) {
            try {
                Thread.sleep(1000);
                GregorianCalendar g = new GregorianCalendar();
                if (g.get(GregorianCalendar.HOUR_OF_DAY) == h && g.get(GregorianCalendar.MINUTE) == min) {
                    UPSnmp.actionHandler.sendReport(m);
                    Thread.sleep(60000);
                }


            } catch (Exception ex) {
                Logger.getLogger(EmailReport.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
}
