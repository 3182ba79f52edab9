/*
 * Declares what a UPS status pane offers: boolean setters for individual indicator states, numeric
 * setters for voltages, frequencies, load, battery and remaining time, and free-text setters for
 * status, battery and load captions.
 */
package com.galberio.graph;

public interface StandardPaneInterface {
    
    public void setUpsOn(boolean active);
    public void setOnline(boolean online);
    public void setOnBattery(boolean onBattery);
    public void setBatteryLow(boolean batteryLow);
    public void setReplaceBattery(boolean replaceBattery);
    public void setBypassActive(boolean bypassActive);
    public void setOvertemperature(boolean overtemperature);
    public void setOverload(boolean overload);
    public void setAlarm(boolean alarm);
    public void setWarning(boolean warning);
    public void setUpsPowerOn(boolean active);
    
    /**
     * These numeric setters share names and parameter lists with public methods of StandardPane2,
     * which does not itself declare this interface.
     */
    public void setInputVoltages(int l1, int l2, int l3);
    public void setOutputVoltages(int l1, int l2, int l3);
    public void setOutputFrequency(float freq);
    public void setBypassVoltages(int l1, int l2, int l3);
    public void setBypassFrequency(float freq);
    public void setLoadPercents(int l1, int l2, int l3);
    public void setBatteryCharge(int charge);
    public void setBatteryVoltage(float volts);
    public void setRemainingTime(int minutes);
    public void setInputFrequency(float value);
    
    public void setStatusText(String text);
    public void setBatteryText(String text);
    public void setLoadText(String text);
    
}
