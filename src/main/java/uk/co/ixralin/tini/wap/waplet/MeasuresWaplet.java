/*
 * Template waplet for the measures page. Render formats UPS readings as strings with unit
 * suffixes. Input and output voltage show either three values or one, depending on the device type
 * character.
 */
package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class MeasuresWaplet implements TemplateWaplet {
  private Hashtable<String, String> values;
  private static VirtualUps ups;

  public MeasuresWaplet(final VirtualUps tplugin) {
    ups = tplugin;
  }

  public final void render(final WAPRequest request, final WAPResponse response) {
    response.writeStatus((byte) 0x80);
    response.writeStatus((byte) 0x89);

    values = new Hashtable<String, String>();

    // Three input values are shown by default; device types '1' and '2' show only the first, so
    // runtime 230 gives "230 V" instead of "230, 231, 229 V".
    String voltageIn = ups.runtime + ", " + ups.status + ", "
      + ups.errorCode + " V";
    if (ups.deviceType == '1' || ups.deviceType == '2') {
      voltageIn = ups.runtime + " V";
    }
    values.put("vin", voltageIn);
    values.put("fin", ups.current + " Hz");
    String voltageOut = ups.lowBatteryThreshold + ", "
      + ups.highTemperatureThreshold + ", " + ups.highVoltageThreshold
      + " V";
    // Output collapses for types '1' and '3' instead. Type '1' is single on both sides, '2' only
    // on input and '3' only on output.
    if (ups.deviceType == '1' || ups.deviceType == '3') {
      voltageOut = ups.lowBatteryThreshold + " V";
    }
    values.put("vou", voltageOut);
    values.put("fou", ups.power + " Hz");
    values.put("vby", ups.batteryLevel + " V");
    values.put("fby", ups.frequency + " Hz");
    // Each remaining value is its field followed by a fixed unit suffix, so 45 becomes "45 %".
    values.put("load", ups.windowErrors + " %");
    values.put("aut", ups.retryCount + " min");
    values.put("batc", ups.pollInterval + " %");
    values.put("batv", ups.voltage + " V");
    values.put("temp", ups.load + " deg C");
  }

  public final String getTemplateName() {
    return "measures.wmlc";
  }

  public final Hashtable<String, String> getValues() {
    return values;
  }
}
