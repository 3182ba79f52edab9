/*
 * Shows one sensor in a fixed absolute layout, switching between temperature, humidity, irradiance
 * and digital input/output views. update takes a numeric type code, the sensor id, a value and a
 * temperature. It selects the view through showType, feeds the value to the matching widget, and
 * titles the border with the localised word for sensor and id+1. It then passes the temperature to
 * the temperature widget, which stays visible in every recognised view. Unrecognised codes,
 * including 3, hide every widget and title the border N/A. All widgets start hidden until the
 * first update.
 */
package com.galberio.sunvision.guifx;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class SingleSensorPane extends JPanel {

    private HumiditySensor humiditySensor;
    private IrraggSensor irraggSensor;
    /**
     * Digital Input
     */
    private LightLed inputLed;
    /**
     * Digital Output
     */
    private LightLed outputLed;

    /**
     * temperature
     */
    private TempSensor tempSensor;

    /**
     * Looks the key up in the i18n/ManagerBundle bundle on each call. Any exception, such as a
     * missing bundle or key, returns the key itself, so "Output" would appear unchanged.
     */
    private static String localize(String key) {
        try {
            ResourceBundle app_rsr = ResourceBundle.getBundle("i18n/ManagerBundle");
            if (app_rsr != null) {
                String settext = app_rsr.getString(key);
                return settext;
            }
        } catch (Exception ignored) {
        }
        return key;
    }

    /**
     * update maps the numeric codes 0, 1, 2 and 4 onto these values for showType.
     */
    public static enum Type {

        HUMIDITY, TEMPERATURE, IRRAGGIAMENTO, DIGITALIO
    };

    public SingleSensorPane() {
        inputLed = new LightLed();
        outputLed = new LightLed();
        humiditySensor = new HumiditySensor();
        tempSensor = new TempSensor();
        irraggSensor = new IrraggSensor();

        setBorder(BorderFactory.createTitledBorder("Sensor 1"));
        setLayout(new AbsoluteLayout());

        inputLed.setText("lightLed1");
        // The two LEDs are 120 by 60, side by side at x 490 and 620, right of the gauges.
        add(inputLed, new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 30, 120, 60));

        outputLed.setText("lightLed2");
        add(outputLed, new org.netbeans.lib.awtextra.AbsoluteConstraints(620, 30, 120, 60));

        // Humidity and irradiance share position (250,10); showType never makes both visible.
        add(humiditySensor, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 10, -1, -1));
        add(tempSensor, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));
        // Irradiance has a fixed height of 100 and takes its width from its preferred size.
        add(irraggSensor, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 10, -1, 100));

        inputLed.setVisible(false);
        outputLed.setVisible(false);
        humiditySensor.setVisible(false);
        tempSensor.setVisible(false);
        irraggSensor.setVisible(false);
    }

    public final void update(int stype, int id, boolean onoff, int value, float temp) {
        switch (stype) {
            case 0:
                showType(Type.TEMPERATURE);
                break;
            case 1:
                showType(Type.HUMIDITY);
                humiditySensor.setHumidity(value);
                break;
            case 2:
                showType(Type.DIGITALIO);
                // bit 0: output state, bit 1: input state
                if (value % 2 != 0) {
                    // State 1 paints the LED yellow and state 3 the default blue.
                    outputLed.configure(localize("Output"), localize("closed"), 1);
                } else {
                    outputLed.configure(localize("Output"), localize("open"), 3);
                }
                if (value >> 1 != 0) {
                    inputLed.configure(localize("Input"), localize("closed"), 1);
                } else {
                    inputLed.configure(localize("Input"), localize("open"), 3);
                }
                break;
            case 4:
                showType(Type.IRRAGGIAMENTO);
                // The value is multiplied by 5 first: 100 shows 500 W/m², and the gauge gets
                // 500/12 = 41.
                irraggSensor.setIrradiance(value * 5);
                break;
            default:
                inputLed.setVisible(false);
                outputLed.setVisible(false);
                humiditySensor.setVisible(false);
                tempSensor.setVisible(false);
                irraggSensor.setVisible(false);
                // Returns early, so neither the id title nor the temperature is updated.
                setBorder(BorderFactory.createTitledBorder(localize("sensor") + " N/A"));
                return;
        }
        setBorder(BorderFactory.createTitledBorder(localize("sensor") + " " + (id + 1)));
        // Runs for every recognised code, since each of the four views shows the temperature
        // widget.
        tempSensor.setTemperature(temp);


    }

    /**
     * Each case sets all five widgets explicitly, so nothing from the previous view stays visible.
     */
    private void showType(Type type) {
        switch (type) {
            case HUMIDITY:
                inputLed.setVisible(false);
                outputLed.setVisible(false);
                humiditySensor.setVisible(true);
                tempSensor.setVisible(true);
                irraggSensor.setVisible(false);
                break;
            case TEMPERATURE:
                inputLed.setVisible(false);
                outputLed.setVisible(false);
                humiditySensor.setVisible(false);
                tempSensor.setVisible(true);
                irraggSensor.setVisible(false);
                break;
            case DIGITALIO:
                inputLed.setVisible(true);
                outputLed.setVisible(true);
                humiditySensor.setVisible(false);
                tempSensor.setVisible(true);
                irraggSensor.setVisible(false);
                break;
            case IRRAGGIAMENTO:
                inputLed.setVisible(false);
                outputLed.setVisible(false);
                humiditySensor.setVisible(false);
                tempSensor.setVisible(true);
                irraggSensor.setVisible(true);
                break;
        }
    }
}
