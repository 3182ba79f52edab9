/*
 * Template waplet for the main page that puts the UPS firmware version under "model" and an empty
 * "name" into a fresh value table, without writing status bytes. The UPS comes from a static field
 * that each constructor call replaces.
 */
package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class MainWaplet implements TemplateWaplet {
  private Hashtable<String, String> values;
  private static VirtualUps ups;

  public MainWaplet(final VirtualUps tplugin) {
    ups = tplugin;
  }

  public final void render(final WAPRequest request, final WAPResponse response) {
    values = new Hashtable<String, String>();

    values.put("model", ups.firmwareVersion);
    values.put("name", "");
  }

  public final String getTemplateName() {
    return "main.wmlc";
  }

  public final Hashtable<String, String> getValues() {
    return values;
  }
}
