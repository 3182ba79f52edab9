/*
 * Builds the alarms page from a VirtualUps. Render reads six boolean fields and turns two of them
 * into messages that are always present, each with two possible wordings. The other four become
 * messages that are added only when their flag is set. The messages are published as s1 upward.
 */
package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class AlarmsWaplet implements TemplateWaplet {
  private Hashtable<String, String> values;
  /**
   * Static, so each constructor call replaces the UPS seen by all instances.
   */
  private static VirtualUps ups;

  public AlarmsWaplet(final VirtualUps tplugin) {
    ups = tplugin;
  }

  public final void render(final WAPRequest request, final WAPResponse response) {
    response.writeStatus((byte) 0x80);
    response.writeStatus((byte) 0x89);

    values = new Hashtable<String, String>();

    boolean vboost = ups.running;
    boolean vtemp = ups.connected;
    boolean vlock = ups.shutdownPending;
    boolean vupsf = ups.logEnabled;
    boolean vbatf = ups.charging;
    boolean vbypf = ups.overloaded;
    // Slot 0 is never used. Slots 1 and 2 always hold the first two messages, and up to four
    // optional ones fill slots 3 to 6, so seven entries suffice. With only the third and sixth
    // flags set, s3 is "Ups lock" and s4 is "Bypass bad".
    final String[] list = new String[7];
    int i = 1;
    list[i++] = vboost ? "Overload" : "Load normal";
    list[i++] = vtemp ? "Overtemperature" : "Temperature ok";
    // optional alarms are packed into the following free slots
    if (vlock) {
      list[i++] = "Ups lock";
    }
    if (vupsf) {
      list[i++] = "Ups failure";
    }
    if (vbatf) {
      list[i++] = "Battery bad";
    }
    if (vbypf) {
      list[i++] = "Bypass bad";
    }
    // Empty slots are skipped, so the keys run without gaps from s1 to the last filled slot.
    for (i = 1; i < 7; i++) {
      if (list[i] != null) {
        values.put("s" + i, list[i]);
      }
    }
  }

  public final String getTemplateName() {
    return "alarms.wmlc";
  }

  public final Hashtable<String, String> getValues() {
    return values;
  }
}
