/*
 * Fetches the served page, finds its first applet tag and reads the attributes of that tag with a
 * small regex helper. A class loader over the tag's code base loads the applet class and creates
 * the applet. The applet gets a stub that reports the page and the code base, and returns null for
 * parameters and for the context. The frame is sized from the tag's width and height, with init
 * called before the frame is shown and start after.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

/**
 * Does a browser's part for the applet web type (jupsmon.ini [Network] WEB=1, WEBType=1): reads the
 * page the program serves on WEBPort, loads the applet class from its code base (the program's
 * server), shows it in a frame with an AppletStub, then calls init and start.
 *
 * java examples/AppletExample.java http://localhost:8080/
 */
@SuppressWarnings("removal")
public class AppletExample {

    public static void main(String[] args) throws Exception {
        // With no argument the page defaults to port 8080 on the local machine.
        URL page = new URL(args.length > 0 ? args[0] : "http://localhost:8080/");
        String html;
        try (InputStream in = page.openStream()) {
            // ISO-8859-1 maps every byte to one char, so any page decodes without error; only the
            // ASCII tag text is looked at.
            html = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        // Only the first applet tag counts, and group 1 holds the raw text between "<applet" and
        // ">".
        Matcher tag = Pattern.compile("<applet([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        if (!tag.find())
            throw new IllegalStateException("no applet on " + page);
        String attrs = tag.group(1);
        URL codeBase = new URL(page, attr(attrs, "codebase", ".") + "/");

        ClassLoader loader = new URLClassLoader(new URL[] {codeBase}, AppletExample.class.getClassLoader());
        // Code that loads through the context class loader then also finds classes and resources
        // on the code base.
        Thread.currentThread().setContextClassLoader(loader);
        // The tag must carry a code attribute. A trailing ".class" is dropped, so
        // "Venus.PowerNETApplet.class" becomes "Venus.PowerNETApplet".
        String code = attr(attrs, "code", null).replaceAll("\\.class$", "");
        Applet applet = (Applet) loader.loadClass(code).getDeclaredConstructor().newInstance();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return page; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });

        JFrame frame = new JFrame(page.toString());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        applet.init();
        frame.setSize(Integer.parseInt(attr(attrs, "width", "800")), Integer.parseInt(attr(attrs, "height", "632")));
        frame.setVisible(true);
        applet.start();
    }

    /**
     * Only double-quoted values match, and the first match wins; with no match the given default
     * comes back.
     */
    private static String attr(String attrs, String name, String otherwise) {
        Matcher m = Pattern.compile(name + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(attrs);
        return m.find() ? m.group(1) : otherwise;
    }
}
