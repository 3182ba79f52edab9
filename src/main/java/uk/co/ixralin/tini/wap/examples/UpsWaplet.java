/*
 * Example template waplet that copies twelve numeric fields of a VirtualUps into the value table,
 * converting each with Integer.toString or Float.toString, and sets "name" to an empty string.
 */
package uk.co.ixralin.tini.wap.examples;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class UpsWaplet implements TemplateWaplet {
  private Hashtable<String, String> params;

  public final void render(final WAPRequest request, final WAPResponse response) {
    response.writeStatus((byte) 0x80);
    response.writeStatus((byte) 0x89);

    // no UPS instance is supplied to this example
    final VirtualUps vups = null;
    params = new Hashtable<String, String>();

    // Keys come in three-field groups vin1-3, vl1-3 and vo1-3, then the single keys bc, bv (the
    // only float) and au.
    params.put("name", "");
    params.put("vin1", Integer.toString(vups.runtime));
    params.put("vin2", Integer.toString(vups.status));
    params.put("vin3", Integer.toString(vups.errorCode));
    params.put("vl1", Integer.toString(vups.windowErrors));
    params.put("vl2", Integer.toString(vups.retryDelay));
    params.put("vl3", Integer.toString(vups.timeout));
    params.put("vo1", Integer.toString(vups.lowBatteryThreshold));
    params.put("vo2", Integer.toString(vups.highTemperatureThreshold));
    params.put("vo3", Integer.toString(vups.highVoltageThreshold));
    params.put("bc", Integer.toString(vups.pollInterval));
    params.put("bv", Float.toString(vups.voltage));
    params.put("au", Integer.toString(vups.retryCount));
  }

  public final String getTemplateName() {
    return "upsvalues.wmlc";
  }

  public final Hashtable<String, String> getValues() {
    return params;
  }
}
