package org.jdesktop.jdic.desktop;

import java.util.Vector;

/** Stand-in for org.jdesktop.jdic.desktop.Message (JDIC, not served): a mail to open in the mail program. */
public class Message {
    Vector attachments = new Vector();
    Vector toAddrs = new Vector();
    String subject = "";
    String body = "";

    public void setAttachments(Vector attachments) {
        this.attachments = attachments;
    }

    public void setToAddrs(Vector toAddrs) {
        this.toAddrs = toAddrs;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
