/*
 * Serves a small HTTP/1.0 site that shows the state of UPS units held in a shared Vector of
 * VirtualUps objects. run() accepts connections one at a time, stores the client's host name in a
 * field and passes the socket to handleConnection. handleConnection reads the request up to a
 * blank line, splits out the method and URL, and for GET asks buildResponse for a page; any other
 * method gets a 405 page. buildResponse chooses a page by matching the URL, building HTML
 * framesets, a status table, a page of voltage and load bars, or a JPEG image. Each reply is
 * logged through logRequest, which also adds to requestCount and bytesSent.
 */
package com.galberio.server;

import javax.imageio.ImageIO;
import java.io.ByteArrayOutputStream;
import com.galberio.VirtualUps;
import com.galberio.server.web.NanoHTTPD;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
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
 * Runnable so the accept loop runs on its own thread; stop() depends on run() having stored that
 * thread first.
 */
public class WebWriter implements LogMessage,Runnable {

	static private String serverVersion = "1.0";
	static private String defaultContentType = "text/html";
	static private String crlf = "\r\n";
	static private int bufferSize = 8192;
	/**
	 * Flat list of extension and content-type pairs: an even index holds an extension and the next
	 * index holds its type.
	 */
	static private String mimeTypePairs[] = {
			"txt", "text/plain",
			"html", defaultContentType,
		     "htm", defaultContentType,
		     "gif", "image/gif",
		     "jpg", "image/jpg",
		     "jpeg", "image/jpg",
		     "class", "application/octet-stream"
	};
	/**
	 * Filled once by the static block below from mimeTypePairs.
	 */
	static private Hashtable<String, String> mimeTypes = new Hashtable<>();
	/**
	 * Both counters are changed only in logRequest, once per logged reply.
	 */
	private int requestCount;
    private int bytesSent;

	static {
		// Steps by two so that each pass reads one extension and its type; the array must keep an
		// even length or the i + 1 read goes out of bounds.
		for (int i = 0; i < mimeTypePairs.length; i += 2) {
		    mimeTypes.put(mimeTypePairs[i], mimeTypePairs[i + 1]);
		}
	}

	/**
	 * A negative contentLength leaves out the Content-Length header; every caller in this class
	 * passes a length of zero or more.
	 */
	private static MimeHeader buildHeader(String contentType, int contentLength) {
		MimeHeader h = new MimeHeader();
		h.setHeader("Date", (new Date()).toGMTString());
		h.setHeader("Server", "UPSWebServer/"+serverVersion);
		h.setHeader("Content-Type", contentType);
		if (contentLength >= 0) {
		    h.setHeader("Content-Length", String.valueOf(contentLength));
		}
		return h;
	}

	/**
	 * Indexed by Date.getMonth(), which counts from 0, so index 0 is January.
	 */
	static private String[] monthNames =
	    {"Jan", "Feb", "Mar", "Apr",
	     "May", "Jun", "Jul", "Aug",
	     "Sep", "Oct", "Nov", "Dec"};
	/**
	 * Set by run() before each connection is handled and read by logRequest, so it names the
	 * client of the request being served.
	 */
	private String clientHost;
	private Thread serverThread;
	private Vector upsList;

	/**
	 * The vector is kept, not copied; buildResponse reads element 0 on every request, so it must
	 * hold at least one VirtualUps by then.
	 */
	public WebWriter(Vector upsList) {
		this.upsList = upsList;
	}

	/**
	 * Pads values below ten with a leading zero: 7 gives "07" and 12 gives "12".
	 */
	private static String twoDigits(int i) {
	    return (i < 10 ? "0" : "") + i;
	}

	private void logRequest(String method, String url,
                            int statusCode, int replyBytes) {
		Date date = new Date();
		// getTimezoneOffset returns minutes behind UTC, so an offset of 300 gives tzHours 5 and a
		// zone field of " -0500".
		int tzOffset = date.getTimezoneOffset();
		int tzHours = tzOffset / 60;
		log(clientHost + " - - " +
            "[" + twoDigits(date.getDate()) +
            "/" + monthNames[date.getMonth()] +
            "/" + (1900 + date.getYear()) +
            ":" + twoDigits(date.getHours()) +
            ":" + twoDigits(date.getMinutes()) +
            ":" + twoDigits(date.getSeconds()) +
            " -" + twoDigits(tzHours) + twoDigits(tzOffset - tzHours * 60) +
	    "] " +
	    "\"" + method + " " + url + " HTTP/1.0" +
	    "\" " +
	    statusCode + " " + replyBytes + "\n");
		requestCount++;
		bytesSent += replyBytes;
	}
	private void writeString(OutputStream o, String s)
	        throws IOException {
	    // The deprecated getBytes(int, int, byte[], int) keeps only the low eight bits of each
	    // char, so one byte is written per character.
	    byte[] buf = new byte[s.length()];
	    s.getBytes(0, buf.length, buf, 0);
	    o.write(buf);
	}
	/**
	 * Maps val within min..max onto maxPixel table cells: bright cells first, then dark cells. For
	 * val 230, min 150, max 280 and maxPixel 25, (80*25)/130 gives 15 bright and 10 dark cells.
	 * Values below min give all dark cells. Values above max give more than maxPixel bright cells
	 * and no dark ones.
	 */
	private static String makeBar(int val,int min,int max,int maxPixel)
	{
		int pixel = ((val-min)*maxPixel)/(max-min);
		String res ="";
		if (pixel < 0)
			pixel =0;
		for (int cnt = 0 ; cnt < pixel ; cnt++)
		{
			res += "<td width=0 bgcolor=#00FF00>&nbsp;</td>";
		}
		for (;pixel < maxPixel; pixel++)
		{
			res += "<td width=0 bgcolor=#008000>&nbsp;</td>";
		}
		return res;
	}
	// Escapes text taken from the request before it is put into a page
	private static String escapeHtml(String s)
	{
		// A null input comes back as null, and concatenation then prints it as "null".
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	/**
	 * The branches are tested in order and the first match wins, so suffix tests can take URLs
	 * meant for a later prefix test. For example, "/change?ups=1&res=800" ends with "800" and
	 * returns the 800 frameset, not the change page.
	 */
	private UrlEntry buildResponse(String url) {
		//Per ora un solo UPS
		String body ="";
		VirtualUps ups = (VirtualUps)upsList.elementAt(0);
		if (url.startsWith("/ups"))
			 ups = (VirtualUps)upsList.elementAt(0);
		if (url.endsWith("1024.html"))
		{
			 body ="<html><HEAD><TITLE>UPSMON Web server</TITLE></HEAD>";
	         body+="<Frameset rows=172,100%><frame src=\"status.html\">";
	         body+="<frame src=\"ups.html\"></html>";
		}
		else if (url.endsWith("800"))
		{
			body = "<html><Frameset rows=29%,71%><frame src=\"status\">";
			body+="<frame src=\"ups01\"></html>";
		}
		else if (url.startsWith("/change"))
		{
			// Any value of res other than "1024" picks the 800 text.
			String res=getParam(url, "res");
			if (res.equals("1024"))
				res = "Visualizza in 1024";
			else
				res = "Visualizza in 800";
			// The ups value is escaped because it is copied from the URL into the page.
			body = res + " l'UPS "+escapeHtml(getParam(url, "ups"));
		}
		else if (url.endsWith("/status.html"))
		{
			// Tells the browser to reload every 10 seconds without caching, so the flags stay
			// current.
			body = "<meta http-equiv=\"REFRESH\" content=\"10\">";
			body+= "<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">";
			body+= "<BODY bgColor=#000000 bgProperties=fixed topMargin=0 leftMargin=2><BR><CENTER><TABLE border=5";
			body+= " cellSpacing=1 width=100%><TR><TD align=middle bgColor=#";
			// Each flag below picks a lit colour when set and grey 808080 when clear; the same
			// pattern repeats for every indicator cell.
			if (ups.upsOn)
				body+= "00ff00";
			else
				body+= "808080";
			body+=" width=20%><FONT face=Arial size=2>UPS&nbsp;On</FONT></TD>";
			// This cell loads status.jpg, which is produced by the status.jpg branch below from
			// the same UPS object.
			body+="<TD rowspan=4 align=middle width=20%><IMG alt=\"Status view\" src=\"status.jpg\"></td>";
			body+= "<TD align=middle bgColor=#";
			if (ups.overload)
				body+= "ff0000";
			else
				body+= "808080";
			body+=" width=\"20%\"><FONT face=Arial size=2>Overload</FONT></TD></tr>";
			body+= "<TD align=middle bgColor=#";
			if (ups.onBattery)
				body+= "ff0000";
			else
				body+= "808080";
			body+=" width=\"20%\"><FONT face=Arial size=2>On&nbsp;Battery</FONT>";
			body+= "<TD align=middle bgColor=#";
			if (ups.overtemperature)
				body+= "ff0000";
			else
				body+= "808080";
			body+=" width=\"20%\"><FONT face=Arial size=2>Overtemperature</FONT></TD></TR>";
			body+= "<TR><TD align=middle bgColor=#";
			if (ups.batteryLow)
				body+= "ffff00";
			else
				body+= "808080";
			body+=" width=\"20%\"><FONT face=Arial size=2>Battery&nbsp;low</FONT></TD>";
			body+= "<TD align=middle bgColor=#";
			if (ups.upsLocked)
				body+= "ff0000";
			else
				body+= "808080";
			body+=" width=\"20%\"><FONT face=Arial size=2>Lock&nbsp;UPS</FONT></TD></tr>";
			body+= "<TD align=middle bgColor=#";
			if (ups.onBypass)
				body+= "ffff00";
			else
				body+= "808080";
			body+=" width=\"20%\"><FONT face=Arial size=2>On&nbsp;Bypass</FONT></TD>";
			body+= "<td align=middle bgcolor=#";
			if (ups.replaceBattery)
				body+= "ff0000";
			else
				body+= "808080";
			body+=" width=\"20%\"><FONT face=Arial size=2>Replace&nbsp;Battery</FONT></TD></TR></TABLE></CENTER></BODY></HTML>";
		}
		else if (url.endsWith("status.jpg"))
		{
			// Draw the image
			BufferedImage img = new BufferedImage(400,125,BufferedImage.TYPE_INT_RGB);
			Graphics canvas = img.getGraphics();
			canvas.setColor(Color.black);
			canvas.fillRect(0,0,400,125);
			canvas.drawImage(null,0,2,null);
			if (ups.batteryOk)
				canvas.drawImage(null,10,70,null);
			if (ups.batteryDischarging)
				canvas.drawImage(null,10,70,null);
			// Models whose name starts with "SWM008" are tested on onBattery; all other models are
			// tested on outputOverload, and on onBypass when outputOverload is clear.
			if (ups.model.startsWith("SWM008")?ups.onBattery:ups.outputOverload)
				canvas.drawImage(null,78,5,null);
			else
				if (!ups.model.startsWith("SWM008") && !ups.onBypass)
					canvas.drawImage(null,78,5,null);

			if (ups.upsOn & ups.onBattery)
				canvas.drawImage(null,0,44,null);
			if (!ups.upsOn)
				canvas.drawImage(null,285,46,null);
			if (!(ups.upsOn &&  !ups.onBattery))
				canvas.drawImage(null,114,46,null);
			if (ups.replaceBattery)
				canvas.drawImage(null,178,64,null);
			else
			if(ups.batteryLow)
				canvas.drawImage(null,178,64,null);
			else
			if(!ups.onBattery)
				canvas.drawImage(null,178,64,null);
			if (ups.upsLocked)
				canvas.drawImage(null,219,46,null);
			else
			if (!(ups.upsOn && !ups.onBypass))
				canvas.drawImage(null,219,46,null);
			canvas.dispose();
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			try
			{
				// If encoding throws, the trace is printed and the reply is sent with whatever
				// bytes were written, possibly none.
				ImageIO.write(img, "jpeg", jpeg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Returns here with its own image/jpeg header because the body is binary; the shared
			// code at the end of the method builds an HTML reply from a String.
			MimeHeader header = buildHeader("image/jpeg", jpeg.size());
			UrlEntry response = new UrlEntry(url, header);
			response.append(jpeg.toByteArray(), jpeg.size());
			return response;
		}
		else if (url.startsWith("/main"))
		{
			body = "<HTML><HEAD><TITLE>UPSMON Web server</TITLE></HEAD><FRAMESET cols=\"20%,80%\"><FRAME src=\"/\" name=\"/\"><FRAME src=\"/ups01\" name=\"ups\"></FRAMESET></HTML>";
		}
		else if (url.endsWith("/ups.html"))
		{
			body ="<html><meta http-equiv=\"REFRESH\" content=\"10\">";
			body+="<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">";
			body+="<body bgcolor=#000000 text=#ffffff bgproperties=fixed topmargin=5>";
			// The 150V and 280V labels match the min and max that makeBar is given for every
			// voltage bar on this page.
			body+="<TABLE border=0 borderColor=#c0c0c0 height=17><TBODY><th align=right colspan=3><FONT face=Arial size=1><STRONG>"+150+"V</STRONG></FONT></th>";
			// Frequencies are stored in tenths of a hertz: 500 is shown as 50.0Hz.
			body+="<th colspan=21><FONT face=Arial size=2><STRONG>INPUT [F="+(ups.inputFrequency/10f)+"Hz]</FONT></th><th align=left colspan=3><FONT face=Arial size=1><STRONG>"+280+"V</STRONG></FONT></th><th align=right colspan=3>";
			body+="<FONT face=Arial size=1><STRONG>"+150+"V</STRONG></FONT></th>";
			body+="<th colspan=21><FONT face=Arial size=2><STRONG>BYPASS [F="+(ups.bypassFrequency/10f)+"Hz]</FONT></th><th align=left colspan=7><FONT face=Arial size=1><STRONG>"+280+"V</STRONG></FONT></th>";
			body+="<TR><TD width=10%><FONT face=Arial size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+ups.inputVoltageL1+"V</STRONG></EM></FONT></TD>"+makeBar(ups.inputVoltageL1,150,280,25)+"<td width=20></td>";

			body+="<TD width=10%><FONT face=Arial size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+ups.bypassVoltageL1+"V</STRONG></EM></FONT></TD>"+makeBar(ups.bypassVoltageL1,150,280,25);
			// Input L2 and L3 rows appear for phaseType '3' or '4'; the bypass L2 and L3 cells are
			// added only when it is '4'.
			if(ups.phaseType == '3' || ups.phaseType == '4')
			{
				body+="</TR><TR><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+ups.inputVoltageL2+"V</STRONG></EM></FONT></TD>"+makeBar(ups.inputVoltageL2,150,280,25);
				if(ups.phaseType != '3')
					body+="<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+ups.bypassVoltageL2+"V</STRONG></EM></FONT></TD>"+makeBar(ups.bypassVoltageL2,150,280,25);
				body+="</TR><TR><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+ups.inputVoltageL3+"V</STRONG></EM></FONT></TD>"+makeBar(ups.inputVoltageL3,150,280,25);
				if(ups.phaseType != '3')
				{
					body+="<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+ups.bypassVoltageL3+"V</STRONG></EM></FONT></TD>"+makeBar(ups.bypassVoltageL3,150,280,25);
				}
			}
			body+="<td width=20></td></tr>";
			body+="</TBODY></TABLE><br>";
			body+="<TABLE border=0 borderColor=#c0c0c0 height=17><TBODY><th align=right colspan=3><FONT face=Arial size=1><STRONG>"+150+"V</STRONG></FONT></th>";
			body+="<th colspan=21><FONT face=Arial size=2><STRONG>OUTPUT [F="+(ups.outputFrequency/10f)+"Hz]</FONT></th><th align=left colspan=3><FONT face=Arial size=1><STRONG>"+280+"V</STRONG></FONT></th><th align=right colspan=2><FONT face=Arial size=1>";
			body+="<STRONG>0%</STRONG></FONT></th><th colspan=22><FONT face=Arial size=2><STRONG>LOAD</FONT></th><th align=left colspan=8><FONT face=Arial size=1><STRONG>110%</STRONG></FONT></th>";
			// Load bars use a 0..110 scale: a load of 55 gives (55*25)/110 = 12 bright cells.
			body+="<TR><TD width=10%><FONT face=Arial  size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+ups.outputVoltageL1+"V</STRONG></EM></FONT></TD>"+makeBar(ups.outputVoltageL1,150,280,25)+"<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+ups.loadL1+"%</STRONG></EM></FONT></TD>"+makeBar(ups.loadL1,0,110,25);
			// Output L2 and L3 rows are shown for phaseType '2' or '4', a different test from the
			// input section above.
			if(ups.phaseType == '2' || ups.phaseType == '4')
			{
				body+="</tr><TR><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+ups.outputVoltageL2+"V</STRONG></EM></FONT></TD>"+makeBar(ups.outputVoltageL2,150,280,25)+"<td width=20></td>";
				body+="<TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+ups.loadL2+"%</STRONG></EM></FONT></TD>"+makeBar(ups.loadL2,0,110,25);
				body+="</tr><TR><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+ups.outputVoltageL3+"V</STRONG></EM></FONT></TD>"+makeBar(ups.outputVoltageL3,150,280,25)+"<td width=20></td>";
				body+="<TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+ups.loadL3+"%</STRONG></EM></FONT></TD>"+makeBar(ups.loadL3,0,110,25);
			}
			body+="<td width=20></td></TR></TBODY></TABLE><br>";
			body+="<TABLE border=0 borderColor=#c0c0c0 height=35><th></th><th colspan=24><FONT face=Arial size=2><STRONG>BATTERY</FONT></TD></th>";
			// batteryVoltage is in tenths: 2450 is shown as 245.0V, and the bar uses 245 on a
			// 200..300 scale, giving (45*25)/100 = 11 bright cells.
			body+="<TBODY><TR><TD width=10%><FONT face=Arial size=2><STRONG>Voltage=&nbsp;</STRONG><EM><STRONG>"+(ups.batteryVoltage/10f)+"V</STRONG></EM></FONT></TD>"+makeBar((int)ups.batteryVoltage/10,200,300,25);
			body+="<td align=center rowspan=2 width=50%><table border=2 cellSpacing=1><td><FONT face=Arial size=2><STRONG>&nbsp;&nbsp;Autonomy&nbsp;time&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</STRONG ></FONT></td><td width=60 align=center height=40 bgcolor=#00ff00><FONT face=Arial color=#000000 size=2><STRONG>"+ups.autonomyMinutes+" min</STRONG></FONT></td></table></td></TR><TR>";
			body+="<TD width=10%><FONT face=Arial size=2><STRONG>Capacity=&nbsp;</STRONG><EM><STRONG>"+ups.batteryCapacity+"%</STRONG></EM></FONT></TD>"+makeBar(ups.batteryCapacity,0,100,25);
			body+="</TBODY></TABLE><br></DIV></BODY></HTML>";
		}
		else if (url.startsWith("/testbattery"))
		{
			// The ups parameter is a 1-based index into upsList. A non-number or an out-of-range
			// value throws a runtime exception, which is not caught by handleConnection's
			// IOException handler and reaches the per-connection catch in run().
			ups = (VirtualUps)upsList.elementAt(Integer.parseInt(getParam(url, "ups"))-1);
			ups.getProtocol().setLevel(5);
			// answer with the command page
			url = "/command.html";
			// Calls this method again so the reply is the command page; the logged URL then
			// becomes "/command.html".
			return buildResponse(url);
		}
		else if (url.startsWith("/shutdown"))
		{
			// Only builds a page that repeats the timetoshutdown and reboot parameters; nothing in
			// this branch acts on them.
			body ="<html><title>UPSMON Web server</title><head><h1>UPSMON Web server</h1></head><body>";
			body+="Ci sei cascato, vero?";
			body+=" Pensavi che facessi lo shutdown "+escapeHtml(getParam(url, "timetoshutdown"))+"?</p>";
			if (getParam(url, "reboot").equals("yes"))
				body+="E magari che facessi il reboot, eh?</p>";
			body +="Torna <a href=\"/\">indietro</a>.</body></html>";
		}
		else if (url.startsWith("/trek"))
	    {
			// An empty URL matches none of the tests above, so the call returns the default
			// frameset from the final else.
			url = "";
			return buildResponse(url);
		}
		else if (url.startsWith("/menu.html"))
	    {
			body = "<font face=Arial size=3><title>UPSMON Web server</title>";
			body+="UPSMON &reg;<br>&copy; 2002 UPS&nbsp;Manufacturing</html>";
		}
		else if (url.startsWith("/list.html"))
	    {
			body = "<font face=Arial size=2><ol>";
			// Entries are numbered from 1, and twoDigits turns them into link paths such as ups01
			// and ups02.
			int upsId=1;
			for (Enumeration e = upsList.elements() ; e.hasMoreElements() ;upsId++)
	        {
				e.nextElement();
				body+="<li><a href=\"ups"+twoDigits(upsId)+"/1024.html\" target=\"ups\">"+null+"</a>";
			}
			body+="</ol>";
		}
		else if (url.startsWith("/command"))
	    {
			// The form's ups options count from 1, which matches the index offset used by the
			// testbattery branch.
			body = "<html><a href=\"/ups01/testBattery\"> Test Batteria</a>";
			body+="<FORM ACTION=\"testbattery\">UPS: <SELECT NAME=\"ups\">";
			int upsId=1;
			for (Enumeration e = upsList.elements() ; e.hasMoreElements() ;upsId++)
	        {
				e.nextElement();
				body+="<OPTION VALUE=\""+(upsId)+"\"> "+null;
			}

			body+="</SELECT><INPUT TYPE=\"submit\" VALUE=\"Test battery\"></FORM>";
		}
		else
	    {
			body = "<html><HEAD><TITLE>UPSMON Web server</TITLE></HEAD>";
	        body+= "<Frameset cols=156,100%>";
	        body+= "<frameset rows=88,40%,40%><Frame src=\"menu.html\">";
	        body+= "<frame src=\"list.html\" name= \"list\">";
	        body+= "<frame src=\"command.html\"></frameset>";
	        body+= "<frame name=\"ups\"></html>";
		}
		// Content-Length counts characters while getBytes() uses the platform charset, so the two
		// agree only while every character in body encodes to one byte.
		MimeHeader header = buildHeader(defaultContentType, body.length());
		UrlEntry response = new UrlEntry(url, header);
		response.append(body.getBytes(), body.length());
		return response;
	}

	/**
	 * Finds the first place the name occurs anywhere in the URL, skips the name and one more
	 * character (the '='), cuts at the next '&' and turns '+' into a space. With
	 * "/shutdown?timetoshutdown=5+min&reboot=yes", "reboot" gives "yes" and "timetoshutdown" gives
	 * "5 min".
	 */
	private static String getParam(String url, String valName)
	{
		int ix=url.indexOf(valName);
		String val =url.substring(ix+valName.length()+1);
		int i=val.indexOf('&');
		if (i>0)
			val = val.substring(0,i);
		return val.replace('+',' ');
	}
	private void handleConnection(Socket s) throws IOException {
	    InputStream in0 = s.getInputStream();
	    OutputStream out = s.getOutputStream();
	    InputStream in = in0;
	    String request;
	    {
			byte[] requestBuf = new byte[bufferSize];
			{
			    // Reads one byte at a time into an 8192-byte buffer. End of stream or a full
			    // buffer sets request to null, and the connection is then closed without a reply.
			    int c, count = 0;
			    readLoop:
			    while (true) {
					c = in.read();
					if (c == -1) {
					    request = null;
					    break;
					}
					switch (c) {
					case '\r':
					    // Carriage returns are dropped, so CRLF and bare LF line endings both
					    // arrive as '\n'.
					    break;
					case '\n':
					    // A '\n' right after a stored '\n' is the blank line that ends the
					    // headers. For "GET / HTTP/1.0\r\n\r\n" the stored text is "GET /
					    // HTTP/1.0\n", and the final newline is not included.
					    if (count > 0 && requestBuf[count - 1] == c) {
					    	// The deprecated String(byte[], int, int, int) with a high byte of 0
					    	// turns each byte into one char.
					    	request = new String(requestBuf, 0, 0, count);
							break readLoop;
					    }
					    // fall through...
					default:
					    if (count >= requestBuf.length) {
					    	request = null;
					    	break readLoop;
					    }
					    requestBuf[count++] = (byte)c;
					}
				}
			}
	    }
	    if (request == null) {
	    	in0.close(); out.close();
	    	return;
	    }
		String request2 = request;
	    // The method runs up to the first space and the URL lies between the first and second
	    // spaces; a request line with no second space is closed without a reply.
	    int spaceIndex = request2.indexOf(' ');
	    int spaceIndex2 = request2.indexOf(' ', spaceIndex + 1);
	    if (spaceIndex2 < 0) {
	    	in0.close(); out.close();
	    	return;
	    }
	    int eolIndex = request2.indexOf('\n');
	    String method = request2.substring(0, spaceIndex);
	    String url = request2.substring(spaceIndex + 1, spaceIndex2);
	    // Takes everything after the first newline, which is the header text; with no header lines
	    // this is the empty string.
	    String httpVersion = request2.substring(eolIndex + 1);
	    MimeHeader in2 = new MimeHeader(httpVersion);

	    // The method name is compared ignoring case, so "get" is also served.
	    if (method.equalsIgnoreCase("get")) {
	        {
	    		try {
	    			UrlEntry response = buildResponse(url);
	    			OutputStream out2 = out;
	    			{
	    		        OutputStream o2 = out2;
	    		        // The status line and headers are written first as one byte per char, then
	    		        // the body bytes from UrlEntry follow.
	    		        String s2 = new HttpResponse(200, "OK", response.headers).toString();
	    				{
	    					OutputStream o1 = o2;
	    					String s1 = s2;
	    				    byte[] buf = new byte[s1.length()];
	    				    s1.getBytes(0, buf.length, buf, 0);
	    				    o1.write(buf);
	    				}

	    		      out2.write(response.body, 0, response.length);
    				}
	    		    // Logs the URL stored in the response, which can differ from the requested one
	    		    // after a redirect inside buildResponse.
	    		    logRequest("GET", response.url, 200, response.length);
	    		} catch (IOException e) {
	    			log("Exception: " + e);
	    		}
	    	}
	    } else {
	        {
	    	     // Any non-GET method gets a 405 page that names the method, escaped because it
	    	     // comes from the request.
	    	     String method2 = method;
	    	     String description2 = "Method Not Allowed";
	    	     int status2 = 405;
	    	     String description = description2;
	    	     WebWriter currentWebServer = this;
	    	     String status =  new StringBuilder().append(status2).append(" ").append(description).toString();
	    	     String body = new StringBuilder().append("<body>").append(crlf).append("<h1>").append(status).append("</h1>").append(crlf).toString();
	    	     if (method2 != null) {
	    	     	 body = new StringBuilder().append(body).append("Error when fetching URL: ").append(escapeHtml(method2)).append(crlf).toString();
	    	     }
	    	     body = new StringBuilder().append(body).append("</body>").append(crlf).toString();
	    	     MimeHeader h4 = buildHeader(defaultContentType, body.length());
	    	     HttpResponse response = new HttpResponse(status2, description, h4);
	    	      // The log line carries the label "GET" and the rejected method in the URL
	    	      // position, with zero bytes counted.
	    	      currentWebServer.logRequest("GET", method2, status2, 0);
	    	     currentWebServer.writeString(out, new StringBuilder().append(response).append(body).toString());
	    	  }
	    }

	    // Closes both streams; run() then closes the socket as well.
	    in0.close(); out.close();
	}


	public void run() {
	    ServerSocket listenSocket;
	    // Stored so stop() can stop the thread that is running this loop.
	    serverThread = Thread.currentThread();
	    try {
			listenSocket = new ServerSocket(NanoHTTPD.port());
			while (true) {
			    // Connections are served one after another on this thread, so a slow client delays
			    // all later ones.
			    Socket s = listenSocket.accept();
			    try {
				    clientHost = s.getInetAddress().getHostName();
				    handleConnection(s);
				    s.close();
			    } catch (Exception e) {
			    	// Any exception from one connection is logged and its socket closed, and the
			    	// loop goes on to the next accept.
			    	log("connection Exception: " + e + "\n");
			    	try { s.close(); } catch (IOException e2) { }
			    }
			}
	    } catch (IOException e) {
	    	// An I/O failure while opening the port or accepting ends the loop, and run() returns.
	    	log("accept loop IOException: " + e + "\n");
	    }
	}
	public synchronized void  stop() {
		// Requires run() to have started, since serverThread is null until then.
		this.serverThread.stop();
		this.serverThread = null;
		log("Stopped at " + new Date() + "\n");
	}
	public final void log(String logMessage)
	{
		// Messages that already end in "\n" are followed by an extra blank line, because println
		// adds its own newline.
		System.out.println(logMessage);
	}

}
