/*
 * Example template waplet that shows request headers. Render writes two status bytes and fills a
 * fresh value table with the user agent under p1 and the client SDU size under p2, which getValues
 * returns.
 */
package uk.co.ixralin.tini.wap.examples;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class HeaderExampleWaplet implements TemplateWaplet {
  private Hashtable<String, String> params;

  public final void render(final WAPRequest request, final WAPResponse response) {
    response.writeStatus((byte) 0x80);
    response.writeStatus((byte) 0x89);

    // Each render replaces the previous table; getValues returns null until render has run once.
    params = new Hashtable<String, String>();
    params.put("p1", request.getUserAgent());
    params.put("p2", Integer.toString(request.getClientSdu()));
  }

  public final String getTemplateName() {
    return "showheaders.wmlc";
  }

  public final Hashtable<String, String> getValues() {
    return params;
  }
}
