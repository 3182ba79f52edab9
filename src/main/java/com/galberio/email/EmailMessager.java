/*
 * Sends one plain-text mail by speaking SMTP directly over a socket to port 25, on a background
 * thread that reports each stage to an EmailConf window. sendMail and sendMailAuth first wait for
 * the previously started sender thread to end, then start a new one, because the socket writer,
 * reader and credentials are static fields shared by every instance. With no user name the
 * dialogue opens with HELO; with credentials it opens with EHLO and AUTH LOGIN, sending the user
 * and password in Base64. sendMailMapi instead calls native MAPI code on the caller's thread.
 */
package com.galberio.email;

import com.galberio.awt.Framer;
import com.galberio.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class EmailMessager implements Runnable {

    private String toAddress;
    private String fromAddress;
    private String subject;
    private String body;
    private String host;
    /**
     * Credentials are static yet set by each constructor; a running send keeps its values only
     * because the entry points build the new instance after the previous thread has ended.
     */
    private static String smtpUser;
    private static String smtpPassword;
    /**
     * Shared by the send and read helpers; run assigns both before the first command, so the
     * helpers cannot be used before that.
     */
    private static PrintWriter writerSocketPrinter;
    private static BufferedReader reader;
    private static Thread senderThread;
    private static ExtendedMAPI mapi;

    /**
     * Clears the static credentials, which makes run take the HELO path without login.
     */
    private EmailMessager(String host, String fromAddress, String toAddress, String subject, String body) {
        this.host = host;
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.subject = subject;
        this.body = body;
        smtpUser = null;
        smtpPassword = null;
    }

    private EmailMessager(String host, String fromAddress, String toAddress, String subject, String body, String user, String pass) {
        this.host = host;
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.subject = subject;
        this.body = body;
        smtpUser = user;
        smtpPassword = pass;
    }

    /**
     * Each SMTP line ends with CRLF and is flushed at once, so the server has it before the reply
     * is awaited; the line is also echoed to the console.
     */
    private static void sendLine(String msg) {
        writerSocketPrinter.write(msg + "\r\n");
        writerSocketPrinter.flush();
        System.out.println(msg);
    }

    // same as sendLine, but keeps the sent line out of the console output
    private static void sendSecretLine(String msg) {
        writerSocketPrinter.write(msg + "\r\n");
        writerSocketPrinter.flush();
    }

    /**
     * Reads a whole reply, such as a multi-line EHLO reply ("250-" lines up to a "250 " line), and
     * returns the last line's code.
     */
    private static String readResponse() throws IOException {
        String retval, line;
        line = reader.readLine();
        System.out.println(line);
        retval = line;
        // A fourth character of '-' marks a continuation line, so "250-SIZE" keeps the loop
        // reading while "250 OK" ends it; a line of three characters or fewer also ends it.
        while (line.length() > 3 && line.charAt(3) == '-') {
            line = reader.readLine();
            System.out.println(line);
            retval = line;
        }
        return retval.substring(0, 3);
    }

    /**
     * Reads exactly one line and returns its first three characters, the reply code; a multi-line
     * reply would leave its extra lines for the next read.
     */
    private static String readReplyCode() throws IOException {

        String line;
        line = reader.readLine();
        System.out.println(line);
        return line.substring(0, 3);
    }

    /**
     * Polls every 500 ms until the earlier sender thread has ended, ignoring interruptions, then
     * starts a new thread and returns without waiting for the mail.
     */
    public static void sendMail(String host, String fromAddress, String toAddress, String subject, String body) {

        if (senderThread != null) {
            while (senderThread.isAlive()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }
        senderThread = new Thread(new EmailMessager(host, fromAddress, toAddress, subject, body));
        senderThread.start();

    }

    /**
     * Same wait and start as sendMail, but the instance carries a user and password, so run takes
     * the AUTH LOGIN path.
     */
    public static void sendMailAuth(String host, String fromAddress, String toAddress, String subject, String body, String user, String pass) {

        if (senderThread != null) {
            while (senderThread.isAlive()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }
        senderThread = new Thread(new EmailMessager(host, fromAddress, toAddress, subject, body, user, pass));
        senderThread.start();

    }

    /**
     * The native instance is created and initialized on the first call and reused after that.
     */
    public static void sendMailMapi(String from, String address, String subject, String msgbody) {
        try {
            if (mapi == null) {
                mapi = new ExtendedMAPI();
                mapi.initMAPI();
            }
            mapi.sendMail(from, address, subject, msgbody);
        } catch (UnsatisfiedLinkError e) {
            // MAPI exists only on Windows; elsewhere the mail is not sent and the other actions go on
            System.out.println("MAPI not available: " + e);
        }
    }

    public void run() {
        EmailConf c = new EmailConf(toAddress);
        Framer.centerWindow(c, 315, 100);
        c.setVisible(true);

        // progress steps 1..6 follow the SMTP dialogue; 7 means sent, 0 means failed
        boolean success = false;
        String heloCommand = "HELO ";
        String mailFromCommand = "mail from:<" + fromAddress + ">";
        String rcptToCommand = "rcpt to:<" + toAddress + ">";
        String dataCommand = "data";
        String subjectCommand = "subject:" + subject;
        // The body follows a leading CRLF, which together with the CRLF that sendLine adds after
        // the last header gives the blank line that ends the header block; a lone '.' line then
        // ends the DATA text, and QUIT goes out in the same write.
        String quitCommand = "\r\n" + body + "\r\n.\r\nquit\r\n";
        Socket s = null;
        // If connecting to port 25 of host or opening its streams fails, the failure step is
        // shown, the window is hidden after five seconds, and the thread ends before any command
        // is sent.
        try {
            // create the connection
            s = new Socket(host, 25);


            OutputStream writerSocket = s.getOutputStream();
            writerSocketPrinter = new PrintWriter(writerSocket, true);
            InputStream inSocket = s.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inSocket));

        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            c.updateProgress(0);
            c.closeAfterDelay();
            return;
        }
        // A null user, left by the five-argument constructor, selects the HELO dialogue without
        // login.
        if (smtpUser == null) {

            try {
                // read the greeting
                c.updateProgress(1);
                String localmachine = InetAddress.getLocalHost().getHostName();
                // The server greeting is read before HELO, so each later read returns the reply to
                // the command just sent.
                String ResponseCode = readReplyCode();
                c.updateProgress(2);
                sendLine(heloCommand + localmachine);
                ResponseCode = readReplyCode();
                c.updateProgress(3);
                // send the MAIL FROM command
                sendLine(mailFromCommand);
                ResponseCode = readReplyCode();
                c.updateProgress(4);
                // send the RCPT TO command
                sendLine(rcptToCommand);

                ResponseCode = readReplyCode();
                c.updateProgress(5);
                // send the DATA command
                sendLine(dataCommand);

                // After the reply to DATA, the From, To and Subject header lines are sent as the
                // first lines of the message text.
                ResponseCode = readReplyCode();

                // send the message needed SUBJECT AND BODY
                sendLine("From: " + fromAddress + "\r\nTo: " + toAddress + "\r\nSubject:" + subject);

                //now subject
                c.updateProgress(6);
                sendLine(subjectCommand);
                //now body
                sendLine(quitCommand);

                // only the reply to the message itself decides the result
                ResponseCode = readReplyCode();
                // Code 250 is the server's reply once the lone '.' line has ended the message; any
                // other code shows the failure step.
                if (ResponseCode.equals("250")) {
                    success = true;
                }
                if (success) {
                    c.updateProgress(7);
                } else {
                    c.updateProgress(0);
                }

                s.close();
                c.closeAfterDelay();
            } catch (IOException e) {
                // An IOException during the dialogue is only printed: no final step is shown and
                // this thread does not hide the window.
                e.printStackTrace();
            }

        } else // SMTP AUTH LOGIN
        {
            String md5smtpUser = this.smtpUser;

            String auth = "EHLO ";
            String smtpPassword1 = this.smtpPassword;
            // Both values are Base64 encodings of the platform-default bytes, which is the form
            // AUTH LOGIN exchanges.
            String smtpLogin = Base64.encode(md5smtpUser.getBytes());
            String smtpPass = Base64.encode(smtpPassword1.getBytes());
            try {
                // read the greeting
                c.updateProgress(1);
                String localmachine = InetAddress.getLocalHost().getHostName();
                String ResponseCode = readReplyCode();
                c.updateProgress(2);
                // Here is the login with base64 encoded strings
                sendLine(auth + localmachine);
                // The EHLO reply can span many lines, so the whole reply is read here; otherwise
                // its remaining lines would be taken as the replies to AUTH LOGIN and to every
                // command after it.
                readResponse();
                // We expect an AUTH LOGIN response,
                // so we send this String to inform the server we are authenticating

                sendLine("AUTH LOGIN");
                readReplyCode();
                //Here the server ask to authenticate
                sendLine(smtpLogin);
                readReplyCode();
                //Here the password
                sendSecretLine(smtpPass);
                // The replies to AUTH LOGIN, the user and the password are consumed without being
                // checked; the final reply code alone sets the shown result.
                readReplyCode();


                c.updateProgress(3);
                // now you can send the from and to
                sendLine(mailFromCommand);

                ResponseCode = readReplyCode();
                c.updateProgress(4);
                sendLine(rcptToCommand);
                ResponseCode = readReplyCode();

                c.updateProgress(5);
                sendLine(dataCommand);
                ResponseCode = readReplyCode();

                // send the message needed SUBJECT AND BODY
                sendLine("From: " + fromAddress + "\r\nTo: " + toAddress + "\r\nSubject:" + subject);

                //now subject
                c.updateProgress(6);
                sendLine(subjectCommand);
                //now body
                sendLine(quitCommand);

                // only the reply to the message itself decides the result
                ResponseCode = readReplyCode();
                if (ResponseCode.equals("250")) {
                    success = true;
                }
                if (success) {
                    c.updateProgress(7);
                } else {
                    c.updateProgress(0);
                }

                s.close();
                c.closeAfterDelay();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
