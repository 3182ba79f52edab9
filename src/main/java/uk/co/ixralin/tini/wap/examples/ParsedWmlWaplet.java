/*
 * Example parsed waplet that writes a fixed two-card WML deck as text through the response writer,
 * after writing two status bytes and setting a status code. The first card moves to the second
 * through an accept action, and both cards offer a back action.
 */
package uk.co.ixralin.tini.wap.examples;

import java.io.PrintWriter;

import uk.co.ixralin.tini.wap.ParsedWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class ParsedWmlWaplet implements ParsedWaplet {

  public final void render(final WAPRequest request, final WAPResponse response) {
    response.writeStatus((byte) 0x80);
    response.writeStatus((byte) 0x89);
    response.setStatusCode((byte) 0x88);

    final PrintWriter writer = response.getWriter();
    writer.print("<wml>");
    writer.print("<card id=\"card1\" title=\"Card #1\">");
    writer.print("<p align=\"center\">");
    writer.print("<big><b>First Card</b></big>");
    writer.print("</p>");
    writer.print("<p align=\"left\">This is the first card of two.</p>");
    writer.print("<do type=\"prev\" label=\"Back\"><prev/></do>");
    writer.print("<do type=\"accept\" label=\"Next\"><go href=\"#card2\"/></do>");
    writer.print("</card>");
    writer.print("<card id=\"card2\" title=\"Card #2\">");
    writer.print("<p align=\"center\">");
    writer.print("<big><b>Second Card</b></big>");
    writer.print("</p>");
    writer.print("<p align=\"left\">The second of two cards.<br/>Use back key to return to first card.</p>");
    writer.print("<do type=\"prev\" label=\"Back\"><prev/></do>");
    writer.print("</card>");
    writer.print("</wml>");
    // Flushing and then closing the writer ends the body; after close the writer accepts no more
    // output.
    writer.flush();
    writer.close();
  }
}
