package org.jdesktop.jdic.desktop;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for org.jdesktop.jdic.desktop.Desktop (JDIC, not served): opens the mail program through
 * java.awt.Desktop with a mailto: URI; a mailto: URI carries no attachment, so those are named in
 * the body.
 */
public class Desktop {
    public static void mail(Message m) throws Exception {
        String to = String.join(",", m.toAddrs);
        String body = m.attachments.isEmpty() ? m.body : m.body + "\n\nAttach: " + String.join(", ", m.attachments);
        java.awt.Desktop.getDesktop().mail(new URI("mailto:" + to + "?subject=" + enc(m.subject) + "&body=" + enc(body)));
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
