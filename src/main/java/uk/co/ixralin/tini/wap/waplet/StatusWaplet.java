/*
 * Template waplet for the status page. Render reads boolean UPS fields and the model name and
 * builds an ordered list of state messages. Some messages are always present and others only when
 * their flag is set. The list is published as s1 upward. The UPS comes from a static field that
 * each constructor call replaces.
 */
package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class StatusWaplet implements TemplateWaplet {
  private Hashtable<String, String> values;
  private static VirtualUps ups;

  public StatusWaplet(final VirtualUps tplugin) {
    ups = tplugin;
  }

  public final void render(final WAPRequest request, final WAPResponse response) {
    response.writeStatus((byte) 0x80);
    response.writeStatus((byte) 0x89);

    values = new Hashtable<String, String>();

    final boolean vupsoff = ups.selfTest;
    final boolean vonbat = ups.alarmActive;
    final boolean vlowbat = ups.debugMode;
    final boolean vbyp = ups.bypassActive;
    // Only the exact, case-sensitive model name "LI" counts as line interactive; any other name
    // shows "On line".
    final boolean vmode = ups.modelName.equals("LI");
    final boolean vboost = ups.batteryOk;
    final boolean vbuck = ups.onBattery;
    // Slot 0 stays unused. Three messages are always written (slots 1 and 2 and the mode line),
    // and up to four optional ones fit in the rest, so slots 1 to 7 suffice. With low battery and
    // boost set, s1 to s5 are the on/off line, the battery line, "Low battery", the mode line and
    // "Boost active".
    final String[] list = new String[8];
    int i = 1;
    list[i++] = vupsoff ? "Ups on" : "Ups off";
    list[i++] = vonbat ? "On battery" : "Line present";
    // optional states are packed into the following free slots
    if (vlowbat) {
      list[i++] = "Low battery";
    }
    if (vbyp) {
      list[i++] = "On bypass";
    }
    list[i++] = vmode ? "Line interactive" : "On line";
    if (vboost) {
      list[i++] = "Boost active";
    }
    if (vbuck) {
      list[i++] = "Buck active";
    }
    // Slots are filled in order from 1, so the keys run without gaps up to the last message.
    for (i = 1; i < 8; i++) {
      if (list[i] != null) {
        values.put("s" + i, list[i]);
      }
    }
  }

  public final String getTemplateName() {
    return "status.wmlc";
  }

  public final Hashtable<String, String> getValues() {
    return values;
  }
}
