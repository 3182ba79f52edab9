/*
 * Parsed waplet that writes two status bytes and a status code, then a fixed WML deck. The deck
 * has one card with a single link to /snmp0 and a back action. The head meta tag asks the browser
 * to revalidate the cached deck.
 */
package uk.co.ixralin.tini.wap.waplet;

import java.io.PrintWriter;

import uk.co.ixralin.tini.wap.ParsedWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class SnmpListWaplet implements ParsedWaplet {

  public final void render(final WAPRequest request, final WAPResponse response) {
    response.writeStatus((byte) 0x80);
    response.writeStatus((byte) 0x89);
    response.setStatusCode((byte) 0x88);

    final PrintWriter writer = response.getWriter();
    writer.print("<wml><head><meta http-equiv=\"Cache-Control\" content=\"must-revalidate\" forua=\"true\" /></head>");
    writer.print("<card id=\"card1\" title=\"PowerNETGuard\">");
    writer.print("<p align=\"center\">");
    writer.print("<big><b>PowerNETGuard</b></big>");
    writer.print("</p>");
    writer.print("<p align=\"left\">UPS list</p>");
    writer.print("<p align=\"center\"> <a href=\"/snmp0\"> snmp1 </a> </p> ");
    writer.print("<do type=\"prev\" optional=\"false\"><prev/></do>");
    writer.print("</card>");
    writer.print("</wml>");
    // Flushing and closing ends the body written through this writer.
    writer.flush();
    writer.close();
  }
}
