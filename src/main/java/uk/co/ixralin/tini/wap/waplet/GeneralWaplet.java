/*
 * Template waplet for the general page. Render copies the manufacturer string and four numeric UPS
 * fields into strings with unit labels, such as a field followed by " VA". It writes no status
 * bytes.
 */
package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class GeneralWaplet implements TemplateWaplet {
  private Hashtable<String, String> values;
  /**
   * Static, so each constructor call replaces the UPS for every instance.
   */
  private static VirtualUps ups;

  public GeneralWaplet(final VirtualUps tplugin) {
    ups = tplugin;
  }

  public final void render(final WAPRequest request, final WAPResponse response) {
    values = new Hashtable<String, String>();

    values.put("swver", ups.manufacturer);
    values.put("VA", ups.inputFrequency + " VA");
    values.put("W", ups.outputFrequency + " W");
    // Two fields are joined into one value: an output voltage of 230 and an input voltage of 7
    // give "230 V, 7 Ah".
    values.put("V", ups.outputVoltage + " V, " + ups.inputVoltage + " Ah");
  }

  public final String getTemplateName() {
    return "general.wmlc";
  }

  public final Hashtable<String, String> getValues() {
    return values;
  }
}
