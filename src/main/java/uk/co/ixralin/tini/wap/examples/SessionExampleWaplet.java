/*
 * Example template waplet that counts visits. It reads an integer "counter" from the request's
 * value table, shows it as p1, and stores the incremented count back into that same table.
 */
package uk.co.ixralin.tini.wap.examples;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class SessionExampleWaplet implements TemplateWaplet {
  private Hashtable<String, String> params;

  public final void render(final WAPRequest request, final WAPResponse response) {
    response.writeStatus((byte) 0x80);
    response.writeStatus((byte) 0x89);

    params = new Hashtable<String, String>();
    final Hashtable<String, Integer> values = request.getIntValues();
    Integer sessionCount;
    int count = 0;
    // A missing counter starts the count at 0; a stored 3 is shown as "3" and 4 is written back.
    if ((sessionCount = values.get("counter")) != null) {
      count = sessionCount.intValue();
    }
    params.put("p1", Integer.toString(count));
    values.put("counter", new Integer(++count));
  }

  public final String getTemplateName() {
    return "counter.wmlc";
  }

  public final Hashtable<String, String> getValues() {
    return params;
  }
}
