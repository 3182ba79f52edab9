package com.galberio.util;

import com.galberio.nsio.GSM;

/**
 * Sends one SMS in text mode through a GSM modem on a serial port (9600 8N1) with AT commands.
 */
public class SmsMessager {

    /**
     * Sends the init string, selects text mode, sets the SMS centre when one is given, then the
     * send string with the quoted number, and after the modem's "> " prompt the text ended by
     * Ctrl-Z. A failed step is printed and ends the attempt.
     */
    public static void send(String port, String smsCenter, String initString, String sendString, String number, String text) {
        GSM gsm = null;
        try {
            gsm = new GSM(port, System.out);
            if (initString != null && initString.length() > 0) {
                // Every command ends in CR and waits for "OK\r\n" before the next one.
                gsm.transact((initString + "\r").getBytes(), "OK\r\n");
            }
            gsm.transact("AT+CMGF=1\r".getBytes(), "OK\r\n");
            if (smsCenter != null && smsCenter.length() > 0) {
                // The centre number is sent in quotes.
                gsm.transact(("AT+CSCA=\"" + smsCenter + "\"\r").getBytes(), "OK\r\n");
            }
            // The number is appended in quotes. The text is only sent after the "> " prompt.
            gsm.transact((sendString + "\"" + number + "\"\r").getBytes(), "> ");
            // Char 26 is Ctrl-Z, which ends the message body.
            gsm.transact((text + (char) 26).getBytes(), "OK\r\n");
        } catch (Exception ex) {
            System.out.println("SMS to " + number + " not sent: " + ex);
        } finally {
            // The port is closed even when a step failed.
            if (gsm != null) {
                gsm.close();
            }
        }
    }
}
