/*
 * Serves a small HTTP/1.0 status site for the UPS objects held in a Vector, answering one
 * connection at a time on the calling thread. run() accepts sockets, stores the peer host name in
 * clientHost, and hands each socket to handleConnection(). handleConnection() reads the request
 * head with readLine(), splits out the method and path, and for GET builds the response with
 * buildEntry(), which picks a page or a generated JPEG by matching the URL. Each GET goes through
 * logRequest(), which prints an access-log line and updates the requestCount and bytesSent
 * counters shared across requests.
 */
package com.galberio.server;

import javax.imageio.ImageIO;
import com.galberio.VirtualUps;
import com.galberio.server.web.NanoHTTPD;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The instance runs on whatever thread calls run(), which also records that thread for stop();
 * connections are handled one after another, so a slow client delays the rest.
 */
public class WebServer implements LogMessage, Runnable
        {
        
        /**
         * Sent in the Server header as "UPSWebServer/1.0".
         */
        private static String version = "1.0";
        /**
         * Type used for every HTML page and for the 405 error body.
         */
        private static String defaultContentType = "text/html";
        /**
         * HTTP line terminator used when building the 405 error body.
         */
        private static String lineSeparator;
    /**
     * Largest request head readLine() will buffer, in bytes, before throwing.
     */
    private static int bufferSize;
    /**
     * Flat list of extension and MIME type pairs; the static block relies on it having an even
     * length.
     */
    private static String[] mimeTypes;
    /**
     * Filled from mimeTypes in the static block, mapping an extension such as "gif" to
     * "image/gif".
     */
    private static Hashtable<String, String> mimeTypeMap;
        
        /**
         * Running totals updated only by logRequest(); bytesSent counts body bytes, not header
         * bytes.
         */
        private int requestCount,bytesSent;
        
    /**
     * Builds the common response headers; a negative length leaves out Content-Length, while zero
     * still sends "Content-Length: 0".
     */
    private static MimeHeader createHeader(String contentType, int length)
        {
        MimeHeader mimeHeader = new MimeHeader();
        
        mimeHeader.setHeader("Date", new Date().toGMTString());
        mimeHeader.setHeader("Server", "UPSWebServer/" + version);
        mimeHeader.setHeader("Content-Type", contentType);
        if(length >= 0)
            mimeHeader.setHeader("Content-Length", String.valueOf(length));
        
        return mimeHeader;
        }
    
    /**
     * Pads values up to 9 with a leading zero, so 7 becomes "07" and 12 stays "12"; used for log
     * timestamps and list link names.
     */
    private static String twoDigits(int i)
        {
        return ((i <= 9) ? "0" : "") + i;
        }
    
    /**
     * Indexed by Date.getMonth(), which runs from 0 for January to 11 for December.
     */
    private static String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", 
                        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                        
    /**
     * Set by run() before each connection is handled, so logRequest() reports the peer of the
     * connection in progress.
     */
    private String clientHost;
    
    /**
     * Prints one access-log line in the common log layout: host, timestamp, quoted request line,
     * status and byte count.
     */
    private void logRequest(String request,
                                            String file,
                                            int status,
                                            int bytes)
        {
        Date now = new Date();
        // getTimezoneOffset() gives minutes behind UTC, so a zone five hours behind returns 300.
        int offset = now.getTimezoneOffset();
        // With offset 300 this gives 5 hours and 0 leftover minutes, printed after the fixed minus
        // sign as "-0500".
        int offsetHours = offset / 60;
        log(clientHost +
                        " - - [" +
                        twoDigits(now.getDate()) + "/" +
                        monthNames[now.getMonth()] + "/" +
                        (1900 + now.getYear()) + ":" +
                        twoDigits(now.getHours()) + ":" +
                        twoDigits(now.getMinutes()) + ":" +
                        twoDigits(now.getSeconds()) + " -" +
                        twoDigits(offsetHours) +
                        twoDigits((offset - offsetHours * 60)) + "]" +
                        " \"" + request +
                        " " + file +
                        " HTTP/1.0\" " + status + " " + bytes + "\n");
        // Counters change only when a request is logged, so they track logged requests rather than
        // accepted sockets.
        requestCount++;
        bytesSent += bytes;
        }
    
    /**
     * Turns a string into one byte per character and writes it in a single call; used for header
     * text and the 405 page.
     */
    private void writeString(OutputStream out, String s) throws IOException
        {
        byte result[] = new byte[s.length()];
        // This getBytes form keeps only the low eight bits of each char, so the array length
        // equals the string length.
        s.getBytes(0, result.length, result, 0);
        out.write(result);
        }
    
    /**
     * Sets the static constants and builds mimeTypeMap before any instance is created.
     */
    static
        {
        lineSeparator = "\r\n";
        bufferSize = 8192;
        mimeTypes = (new String[] {
        "txt", "text/plain", "html", defaultContentType, "htm", "text/html", "gif", "image/gif", "jpg", "image/jpg"
        , "jpeg", "image/jpg", "class", "application/octet-stream"
            });
        mimeTypeMap = new Hashtable<>();
        
        // Steps by two so each even index is an extension and the following odd index is its MIME
        // type.
        for(int i = 0; i < mimeTypes.length; i += 2)
            mimeTypeMap.put(mimeTypes[i], mimeTypes[i + 1]);
            
        }
    /**
     * Recorded by run() and cleared by stop().
     */
    private Thread thread;
    /**
     * Holds VirtualUps objects; status pages read element 0, and /testbattery picks one by a
     * 1-based ups parameter.
     */
    private Vector vDemo;

    public WebServer(Vector vDemo)
        {
        this.vDemo = vDemo;
        }

    /**
     * Returns 25 table cells drawn as a bar: bright green cells for the filled part and dark green
     * for the rest; high must differ from low.
     */
    private static String barCells(int valore, int low, int high,int tacche)
        {
        // Scales the value to a count out of 25 with integer division; for 215 on a 150 to 280
        // scale, (65 * 25) / 130 = 12 bright cells and 13 dark ones.
        int percent = ((valore -low) * 25) / (high - low);
        String s = "";
            // Values below low would give a negative count, so they are shown as an empty bar.
            if (percent < 0) percent = 0;
        for (int i=0;i<percent ;i++)
            s += "<td width=0 bgcolor=#00FF00>&nbsp;</td>";
        for (int i=percent;i<25 ;i++)
            s += "<td width=0 bgcolor=#008000>&nbsp;</td>";
        return s;
        }

    // Escapes text that is echoed back into the generated pages
    private static String htmlEscape(String s)
        {
        // Sized to the input length, since most text comes through unchanged and escapes only make
        // it longer.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
            {
            char ch = s.charAt(i);
            switch (ch)
                {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
                }
            }
        return sb.toString();
        }

        /**
         * Maps a request path, query string included, to a finished UrlEntry; tests run in a fixed
         * order and the first match wins, so "/ups01/1024.html" is caught by the 1024.html test
         * before any prefix test.
         */
        private UrlEntry buildEntry(String url)
        {
        // Collects the HTML for every branch except status.jpg, which returns its own entry.
        String rispo=new String();
            String linkups = "/ups";
            // Status pages read the first UPS; the /ups prefix test assigns that same element
            // again, so vDemo must hold at least one element.
            VirtualUps vups = (VirtualUps)vDemo.elementAt(0);
            if (url.startsWith(linkups))
                vups = (VirtualUps)vDemo.elementAt(0);

            // Frameset pages only point the browser at status.html and ups.html, which are fetched
            // as separate requests.
            if (url.endsWith("1024.html"))
                {
                rispo="<html><HEAD><TITLE>UPSMON Web server</TITLE></HEAD><Frameset rows=172,100%><frame src=\"status.html\"><frame src=\"ups.html\"></html>";
                }
            else
            { if (url.endsWith("800"))
                rispo="<html><Frameset rows=29%,71%><frame src=\"status\"><frame src=\"ups01\"></html>";
                else
                {if (url.startsWith("/change"))
                        {
                    // A res value of exactly "1024" picks the first wording; any other value picks
                    // the second.
                    if(getParam(url,"res").equals("1024"))
                        rispo="Visualizza in 1024";
                     else rispo="Visualizza in 800";
                    // The ups parameter is escaped because it comes straight from the URL and is
                    // echoed into the page.
                    rispo+=" l'UPS "+htmlEscape(getParam(url,"ups"));
                        }
                        else
                        {
                        // Status grid refreshed by the browser every 10 seconds; each cell is
                        // coloured from one boolean field of the first UPS and shows gray 808080
                        // when that field is false.
                        if (url.endsWith("/status.html"))
                        rispo="<meta http-equiv=\"REFRESH\" content=\"10\"><META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\"><BODY bgColor=#000000 bgProperties=fixed topMargin=0 leftMargin=2><BR><CENTER><TABLE border=5 cellSpacing=1 width=100%><TR><TD align=middle bgColor=#"
                                +(vups.selfTest?"00ff00":"808080")+" width=20%><FONT face=Arial size=2>UPS&nbsp;On</FONT></TD><TD rowspan=4 align=middle width=20%><IMG alt=\"Status view\" src=\"status.jpg\"></td><TD align=middle bgColor=#"+(vups.running?"ff0000":"808080")+" width=\"20%\"><FONT face=Arial size=2>Overload</FONT></TD></tr><TD align=middle bgColor=#"+(vups.alarmActive?"ff0000":"808080")+" width=\"20%\"><FONT face=Arial size=2>On&nbsp;Battery</FONT><TD align=middle bgColor=#"+(vups.connected?"ff0000":"808080")+" width=\"20%\"><FONT face=Arial size=2>Overtemperature</FONT></TD></TR><TR><TD align=middle bgColor=#"+(vups.debugMode?"ffff00":"808080")+" width=\"20%\"><FONT face=Arial size=2>Battery&nbsp;low</FONT></TD><TD align=middle bgColor=#"+(vups.shutdownPending?"ff0000":"808080")+" width=\"20%\"><FONT face=Arial size=2>Lock&nbsp;UPS</FONT></TD></tr><TD align=middle bgColor=#"+(vups.bypassActive?"ffff00":"808080")+" width=\"20%\"><FONT face=Arial size=2>On&nbsp;Bypass</FONT></TD><td align=middle bgcolor=#"+(vups.charging?"ff0000":"808080")+" width=\"20%\"><FONT face=Arial size=2>Replace&nbsp;Battery</FONT></TD></TR></TABLE></CENTER></BODY></HTML>";
                            else
                                {
                                // Builds the status picture in memory instead of HTML, returning
                                // early so the HTML header code at the end is skipped.
                                if (url.endsWith("status.jpg"))
                                    {
                                    // 400 by 125 RGB canvas, filled black before any drawing.
                                    BufferedImage bImg = new BufferedImage(400,125,BufferedImage.TYPE_INT_RGB);
                                                        Graphics g = bImg.getGraphics();
                                    VirtualUps vUps=(VirtualUps) vups;
                                    g.setColor(Color.black);g.fillRect(0,0,400,125);
                                    g.drawImage(null,0,2,null);
                                    if(vUps.batteryOk) g.drawImage(null,10,70,null);
                                    if(vUps.onBattery) g.drawImage(null,10,70,null);
                                    // The manufacturer prefix decides which flag controls the
                                    // drawing at 78,5: alarmActive for the "SWM008" prefix,
                                    // overloaded otherwise, with bypassActive as a second test for
                                    // other prefixes.
                                    if(vUps. manufacturer.startsWith("SWM008")?vUps.alarmActive:vUps.overloaded)
                                        g.drawImage(null,78,5,null);
                                    else if (!vUps. manufacturer.startsWith("SWM008") && !vUps.bypassActive)
                                        g.drawImage(null,78,5,null);
                                    if((vUps.selfTest))
                                        if (vUps.alarmActive) g.drawImage(null,0,44,null);

                                    if (!(vUps.selfTest))
                                        g.drawImage(null,285,46,null);
                                    if (!((vUps.selfTest)&&(!vUps.alarmActive)))
                                        g.drawImage(null,114,46,null);

                                    if (vUps.charging)
                                        g.drawImage(null,178,64,null);
                                    else if(vUps.debugMode)
                                        g.drawImage(null,178,64,null);
                                    else if(!vUps.alarmActive)
                                        g.drawImage(null,178,64,null);

                                    if (vUps.shutdownPending)
                                        g.drawImage(null,219,46,null);
                                    else if (!((vUps.selfTest)&&(!vUps.bypassActive)))
                                        g.drawImage(null,219,46,null);
                                    // Disposing the Graphics before encoding frees its resources
                                    // once drawing is done.
                                    g.dispose();
                                    // Encoding into memory gives the byte count needed for
                                    // Content-Length before anything is sent.
                                    ByteArrayOutputStream jpgOut = new ByteArrayOutputStream();
                                    try{
                                        // If encoding fails the trace is printed and whatever
                                        // bytes were written, possibly none, are still sent as the
                                        // image.
                                        ImageIO.write(bImg, "jpg", jpgOut);
                                    } catch (Exception ee){ee.printStackTrace();}
                                                        // The JPEG entry uses image/jpeg with the exact
                                                        // encoded size.
                                                        MimeHeader mimeHeader = createHeader("image/jpeg", jpgOut.size());
                                                                            UrlEntry result = new UrlEntry(url, mimeHeader);
                                    result.append(jpgOut.toByteArray(), jpgOut.size());
                                    return result;
                                    }
                                    else
                                    if (url.startsWith("/main"))
                                         rispo="<HTML><HEAD><TITLE>UPSMON Web server</TITLE></HEAD><FRAMESET cols=\"20%,80%\"><FRAME src=\"/\" name=\"/\"><FRAME src=\"/ups01\" name=\"ups\"></FRAMESET></HTML>";
                                    else
                                        if (url.endsWith("/ups.html"))
                                            {
                                            // Live readings page, also refreshed every 10 seconds,
                                            // built as nested tables of labels and 25-cell bars.
                                            rispo="<html><meta http-equiv=\"REFRESH\" content=\"10\"><META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\"><body bgcolor=#000000 text=#ffffff bgproperties=fixed topmargin=5>";
                                            //INFO PAGE
                                            VirtualUps vUps=(VirtualUps) vups;
                                            
                                                String s1="<TABLE border=0 borderColor=#c0c0c0 height=17><TBODY>";
                                                // Frequency fields are kept in tenths of a hertz, so
                                                // a stored 500 prints as 50.0Hz.
                                                String s2="<th align=right colspan=3><FONT face=Arial size=1><STRONG>"+(150)+"V</STRONG></FONT></th><th colspan=21><FONT face=Arial size=2><STRONG>INPUT [F="+(vUps.current/10f)+"Hz]</FONT></th><th align=left colspan=3><FONT face=Arial size=1><STRONG>"+(280)+"V</STRONG></FONT></th>";
                                                        s2+="<th align=right colspan=3><FONT face=Arial size=1><STRONG>"+(150)+"V</STRONG></FONT></th><th colspan=21><FONT face=Arial size=2><STRONG>BYPASS [F="+(vUps.frequency/10f)+"Hz]</FONT></th><th align=left colspan=7><FONT face=Arial size=1><STRONG>"+(280)+"V</STRONG></FONT></th>";  
                                                // Phase bars use a fixed 150 to 280 V scale; the
                                                // values are cast to int before scaling.
                                                String s3=s1+s2+"<TR><TD width=10%><FONT face=Arial size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+vUps.runtime+"V</STRONG></EM></FONT></TD>"+barCells((int)vUps.runtime,150,280,25)+"<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+vUps.batteryLevel+"V</STRONG></EM></FONT></TD>"+barCells((int)vUps.batteryLevel,150,280,25);
                                                // deviceType '3' or '4' adds L2 and L3 input rows;
                                                // '3' shows only the left column, while '4' also
                                                // fills the bypass column.
                                                if ((vUps.deviceType=='3')||(vUps.deviceType=='4'))
                                                {
                                                        s3+="</TR><TR><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+vUps.status+"V</STRONG></EM></FONT></TD>"+barCells((int)vUps.status,150,280,25);        
                                                        if (vUps.deviceType!='3')
                                                            s3+="<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+vUps.loadPercent+"V</STRONG></EM></FONT></TD>"+barCells((int)vUps.loadPercent,150,280,25);        
                                                        s3+="</TR><TR><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+vUps.errorCode+"V</STRONG></EM></FONT></TD>"+barCells((int)vUps.errorCode,150,280,25);        
                                                        if (vUps.deviceType!='3')
                                                            s3+="<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+vUps.temperature+"V</STRONG></EM></FONT></TD>"+barCells((int)vUps.temperature,150,280,25);        

                                                            }
                                                        
                                                // Closes the input table and opens the output and
                                                // load table.
                                                s3+="<td width=20></td></tr></TBODY></TABLE><br><TABLE border=0 borderColor=#c0c0c0 height=17><TBODY>";
                                                    s3+="<th align=right colspan=3><FONT face=Arial size=1><STRONG>"+(150)+"V</STRONG></FONT></th><th colspan=21><FONT face=Arial size=2><STRONG>OUTPUT [F="+(vUps.power/10f)+"Hz]</FONT></th><th align=left colspan=3><FONT face=Arial size=1><STRONG>"+(280)+"V</STRONG></FONT></th><th align=right colspan=2><FONT face=Arial size=1><STRONG>0%</STRONG></FONT></th><th colspan=22><FONT face=Arial size=2><STRONG>LOAD</FONT></th><th align=left colspan=8><FONT face=Arial size=1><STRONG>110%</STRONG></FONT></th>";
                                                    s3+="<TR><TD width=10%><FONT face=Arial  size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+vUps.lowBatteryThreshold+"V</STRONG></EM></FONT></TD>"+barCells((int)vUps.lowBatteryThreshold,150,280,25)+"<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+vUps.windowErrors+"%</STRONG></EM></FONT></TD>"+barCells((int)vUps.windowErrors,0,110,25);        
                                                    // deviceType '2' or '4' adds L2 and L3 output and
                                                    // load rows; other types show only L1.
                                                    if ((vUps.deviceType=='2')||(vUps.deviceType=='4'))
                                                        s3+="</tr><TR><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+vUps.highTemperatureThreshold+"V</STRONG></EM></FONT></TD>"+barCells((int)vUps.highTemperatureThreshold,150,280,25)+"<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+vUps.retryDelay+"%</STRONG></EM></FONT></TD>"+barCells((int)vUps.retryDelay,0,110,25)+"</tr><TR><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+vUps.highVoltageThreshold+"V</STRONG></EM></FONT></TD>"+barCells((int)vUps.highVoltageThreshold,150,280,25)+"<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+vUps.timeout+"%</STRONG></EM></FONT></TD>"+barCells((int)vUps.timeout,0,110,25);        
                                                    s3+="<td width=20></td></TR></TBODY></TABLE><br>";
                                                    // Battery voltage is stored in tenths of a volt:
                                                    // 2450 shows as 245.0V and fills (245 - 200) * 25 /
                                                    // 100 = 11 cells on the 200 to 300 scale.
                                                    s3+="<TABLE border=0 borderColor=#c0c0c0 height=35><th></th><th colspan=24><FONT face=Arial size=2><STRONG>BATTERY</FONT></TD></th><TBODY><TR><TD width=10%><FONT face=Arial size=2><STRONG>Voltage=&nbsp;</STRONG><EM><STRONG>"+vUps.voltage/10f+"V</STRONG></EM></FONT></TD>"+barCells((int)vUps.voltage/10,200,300,25)+"<td align=center rowspan=2 width=50%><table border=2 cellSpacing=1><td><FONT face=Arial size=2><STRONG>&nbsp;&nbsp;Autonomy&nbsp;time&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</STRONG ></FONT></td><td width=60 align=center height=40 bgcolor=#00ff00><FONT face=Arial color=#000000 size=2><STRONG>"+vUps.retryCount+" min</STRONG></FONT></td></table></td></TR><TR><TD width=10%><FONT face=Arial size=2><STRONG>Capacity=&nbsp;</STRONG><EM><STRONG>"+vUps.pollInterval+"%</STRONG></EM></FONT></TD>"+barCells(vUps.pollInterval,0,100,25)+"</TBODY></TABLE><br></DIV></BODY></HTML>";
                                            rispo+=s3;
        }
        else if (url.startsWith("/testbattery"))
            {
                    // The ups parameter is 1-based, as produced by the command page options, so
                    // "/testbattery?ups=2" selects element 1.
                    int num=Integer.parseInt(getParam(url,"ups"))-1;
            VirtualUps vUps=(VirtualUps)vDemo.elementAt(num);
            vUps.getProtocol().setLevel(5);//test bat...
            // After sending the command, answers with the command page by calling buildEntry()
            // again instead of building a new page.
            return buildEntry("/command.html");
            }else
            if (url.startsWith("/shutdown"))
            {
            // Only builds a reply page that echoes the escaped timetoshutdown value; nothing in
            // this branch acts on the host.
            rispo="<html><title>UPSMON Web server</title><head><h1>UPSMON Web server</h1></head><body>Ci sei cascato, vero? Pensavi che facessi lo shutdown "+htmlEscape(getParam(url,"timetoshutdown"))+"?</p>";
            // The extra line appears only when the reboot parameter is exactly "yes".
            if (getParam(url,"reboot").equals(("yes")))
                rispo+="E magari che facessi il reboot, eh?</p>";
            rispo+="Torna <a href=\"/\">indietro</a>.</body></html>";
            }
            else
            if (url.startsWith("/trek"))
                return buildEntry("");
            else
                if (url.startsWith("/menu.html"))
                    rispo="<font face=Arial size=3><title>UPSMON Web server</title>UPSMON &reg;<br>&copy; 2002 UPS&nbsp;Manufacturing</html>";
            else
                if (url.startsWith("/list.html"))
                {
                        // Numbered list with one link per UPS; the elements are counted, not read.
                        rispo="<font face=Arial size=2><ol>";
                        Enumeration myEnum = vDemo.elements();
                    int o=1;
                    while (myEnum.hasMoreElements()) {
                    myEnum.nextElement();            
                    // Link targets use a two-digit 1-based index, so the third UPS links to
                    // "ups03/1024.html" in the frame named ups.
                    rispo+="<li><a href=\"ups"+twoDigits(o++)+"/1024.html\" target=\"ups\">"+(String)null+"</a>";    
                    }
                    rispo+="</ol>";
                }
                else
                    if (url.startsWith("/command"))
                    {   
                    // Form that sends the chosen UPS number to /testbattery, relative to the
                    // current page.
                    rispo="<html><a href=\"/ups01/testBattery\"> Test Batteria</a><FORM ACTION=\"testbattery\">UPS: <SELECT NAME=\"ups\">";
                    int o=1;
                        Enumeration myEnum = vDemo.elements();
                        while (myEnum.hasMoreElements()) {
                        myEnum.nextElement();    
                        // Option values start at 1 to match the minus-one conversion in the
                        // /testbattery branch.
                        rispo+="<OPTION VALUE=\""+(o++)+"\"> "+(String)null;
                        }
                        rispo+="</SELECT><INPUT TYPE=\"submit\" VALUE=\"Test battery\"></FORM>";
                    }
                else
                    rispo=  "<html><HEAD><TITLE>UPSMON Web server</TITLE></HEAD><Frameset cols=156,100%><frameset rows=88,40%,40%><Frame src=\"menu.html\"><frame src=\"list.html\" name= \"list\"><frame src=\"command.html\"></frameset><frame name=\"ups\"></html>";
    
                                }
                        }
                }
            }
        // Every HTML branch ends here; Content-Length is the character count of rispo.
        MimeHeader mimeHeader = createHeader(defaultContentType, rispo.length());
        UrlEntry result = new UrlEntry(url, mimeHeader);
        // The byte count passed in is the string length, which matches getBytes() only while the
        // page is single-byte text.
        result.append(rispo.getBytes(),rispo.length());
        return result;
    }
    
    /**
     * Reads a query value by finding the first occurrence of key anywhere in the URL, skipping key
     * plus one character for the '=', and cutting at the next '&'; the key must be present.
     */
    private static String getParam(String str, String key)
        {
        int index = str.indexOf(key);
        // In "/change?res=1024&ups=3", "ups" is found at 17, so the value starts at 21 and is "3".
        str = str.substring(index + key.length() + 1);
        int end = str.indexOf('&');
        // Only a '&' after the first character ends the value; a value at the end of the URL runs
        // to the end of the string.
        if(end > 0)
            str = str.substring(0, end);
        // Turns '+' into spaces as in form encoding; percent escapes are left as they are.
        str = str.replace('+', ' ');
        return str;
        }
    
    /**
     * Answers one request on an already accepted socket, closing both streams itself; the socket
     * is closed later by run().
     */
    private void handleConnection(Socket incoming)
        throws IOException
                    {
                    InputStream in = incoming.getInputStream();
                    OutputStream out = incoming.getOutputStream();
                    // The result holds the whole request head, with lines joined by LF and CRs
                    // removed.
                    String requestLine = readLine(in);
                    // null means the stream ended before a blank line, so nothing is sent back.
                    if(requestLine == null)
                        {
                        in.close();
                        out.close();
                        return;
                        }
                    // The method ends at the first space and the path at the second; "GET
                    // /status.html HTTP/1.0" gives 3 and 16, so the path is "/status.html".
                    int i1 = requestLine.indexOf(' ');
                    int i2 = requestLine.indexOf(' ', i1 + 1);
                    // A first line with fewer than two spaces cannot be split, so the connection
                    // is closed without a reply.
                    if(i1 < 0 || i2 < 0)
                        {
                        in.close();
                        out.close();
                        return;
                        }
                    // i3 is -1 when the request had only one line, so the header text becomes the
                    // whole request.
                    int i3 = requestLine.indexOf('\012');
                    
                    String method = requestLine.substring(0, i1);
                    String path = requestLine.substring(i1 + 1, i2);
                    String mimeHeaderLines = requestLine.substring(i3 + 1);
                    new MimeHeader(mimeHeaderLines);
                    
                // Only GET is served, matched without regard to case; every other method gets a
                // 405 page.
                if(method.equalsIgnoreCase("get"))
                    try
                        {
                            // The path still carries its query string, which buildEntry() and
                            // getParam() read directly.
                            UrlEntry result=buildEntry(path);
                        OutputStream outp = out;
                        // The status line and headers go out as text first, then the raw body
                        // bytes, so image and HTML bodies share this path.
                        writeString(outp, new HttpResponse(200, "OK", result.headers).toString());
                            outp.write(result.body,0,result.length);
                        // Logs the entry's own URL and body length, so bytesSent grows by the body
                        // size only.
                        logRequest("GET", result.url, 200, result.length);
                        }
                    catch(IOException ex)
                        {
                        // A write failure is only logged; the streams are still closed below.
                        log("Exception: " + ex);
                        }
                else
                    {
                    OutputStream outp = out;
                    // The rejected method text takes the URL's place in the error body and the log
                    // line.
                    String url = method;
                    int status = 405;
                    String reason="Method Not Allowed";
                    // Lines in the error body end with CRLF, so body.length() counts both
                    // characters of each break.
                    String body = "<body>" + lineSeparator + "<h1>" + status + " " + reason + "</h1>" + lineSeparator;
                    if(url != null)
                        body = body + "Error when fetching URL: " + htmlEscape(url) + lineSeparator;
                    body = body + "</body>" + lineSeparator;
                    
                    MimeHeader bodyHeader = createHeader(defaultContentType, body.length());
                    HttpResponse headerBlock = new HttpResponse(status, reason, bodyHeader);
                    // Logged with zero bytes and the GET label, so the 405 body size is not added
                    // to bytesSent.
                    logRequest("GET", url, status, 0);
                    // Header block and body go out in one write as text.
                    writeString(outp, headerBlock + body);
                    }
                
                in.close();
                out.close();
                }
    
    /**
     * Reads the request head byte by byte up to the first blank line, dropping CRs so both CRLF
     * and bare LF endings work.
     */
    private String readLine(InputStream in)
        throws IOException
                     {
                            int ch;
                            byte buffer[];
                            int count;
                            // A fresh buffer per call caps the request head at bufferSize bytes.
                            buffer = new byte[bufferSize];
                            count = 0;
                            
                            while((ch = in.read()) != -1) 
                {
                                switch(ch)
                                    {
                                // CR bytes are skipped, which makes "\r\n\r\n" look like two LFs
                                // in a row.
                                case 13: // '\r'
                                    break;
                                    
                                // A second LF right after a stored LF marks the blank line, and
                                // the head is returned without that final LF.
                                case 10: // '\n'
                                    // The single-LF case falls through to default on purpose,
                                    // keeping the LF as a line separator in the buffer.
                                    if(count > 0 && buffer[count - 1] == ch)
                                        return new String(buffer, 0, 0, count);
                                    
                                // Any byte past bufferSize throws, and run() logs and drops that
                                // connection.
                                default:
                                    if(count >= buffer.length)
                                        throw new IOException("Request header exceeds " + buffer.length + " bytes");
                                    // Bytes are stored as-is; the returned String maps each one to
                                    // a char with high byte zero.
                                    buffer[count++] = (byte)ch;
                                    break;
                                    }
                            }
                           // End of stream before a blank line yields null, which
                           // handleConnection() treats as an empty request.
                           return null;
                    }
    
    /**
     * Opens the listening socket on NanoHTTPD.port() and serves connections forever on the current
     * thread.
     */
    public void run()
            {
            // Saved so stop() can end this same thread later.
            thread = Thread.currentThread();
            try
                    {
            // Failing to bind here, or a later accept failure, ends the loop and is only logged.
            ServerSocket servSocket = new ServerSocket(NanoHTTPD.port());
                    while(true)
                 {
                        Socket insock = servSocket.accept();
                        // Resolved before handling so logRequest() can print it; the lookup may
                        // block on DNS.
                        clientHost = insock.getInetAddress().getHostName();
                        try
                            {
                            // An IOException from one connection is logged and the loop goes on to
                            // the next client.
                            handleConnection(insock);
                            }
                        catch(IOException ex)
                            {
                            log("connection IOException: " + ex + "\n");
                            }
                            // Runs after both success and a caught IOException, so each handled
                            // socket is closed.
                            insock.close();
                        }
                    }
            catch(IOException ex)
                    {
                    // Reached only when the server socket cannot be created or accept fails,
                    // ending the server.
                    log("accept loop IOException: " + ex + "\n");
                    }
            }
    
    /**
     * Synchronized so two stop() calls cannot act on the same thread field at once.
     */
    public synchronized void stop()
                {
                        // Does nothing if run() has not started yet, since thread is still null.
                        if(thread != null)
                            thread.stop();
                        thread = null;
                        log("Stopped at " + new Date() + "\n");
                }
    /**
     * Writes to standard output; log lines already carry their own newline, so most entries end in
     * a blank line.
     */
    public final void log(String s)
                    {
                    System.out.println(s);
                    }
    
    }
