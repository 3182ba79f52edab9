/*
 * Holds one UPS's identity, settings and latest readings as public mutable fields, plus a
 * constructor that copies another instance. Callers read and write the fields directly. Every
 * field is a primitive or an immutable String, so a copy is a snapshot that later changes to the
 * source never reach.
 */
package com.galberio;

public class InstalledUps
{
    /**
     * Private with no setter, so it is 0 in a new object and otherwise only holds a value taken
     * over by the copy constructor.
     */
    private int index;
	public String upsName = "UPS 01";
	public String model;
    public String firmwareVersion;
    public int nominalVoltage;
    public int nominalFrequency;
    public String serialNumber;
    public int outputPower;
    public boolean enabled;
    public int batteryLevel;
    public int loadPercent;
    public boolean onBattery;
    public boolean alarmActive;
    public boolean bypassActive;
    public boolean overloaded;
    public int inputVoltage;
    public int outputVoltage;
    public boolean selfTestRunning;
    public int temperature;
    public boolean charging;
    public int runtimeMinutes;
    public int inputFrequency;
    public int status;
    public boolean connected;
    public int statusCode;
    public int statusDetail;
    public boolean sendCommandOnShutdown;
    public int shutdownCommand;

    public InstalledUps() {
    }

    /**
     * Copies all 28 fields one by one, so a field added to the class must be added here too or
     * copies keep its default. A null argument throws NullPointerException on the first read.
     */
    public InstalledUps(final InstalledUps installedUps)
    {
        index = installedUps.index;
        upsName = installedUps.upsName;
        model = installedUps.model;
        firmwareVersion = installedUps.firmwareVersion;
        nominalVoltage = installedUps.nominalVoltage;
        nominalFrequency = installedUps.nominalFrequency;
        serialNumber = installedUps.serialNumber;
        outputPower = installedUps.outputPower;
        enabled = installedUps.enabled;
        batteryLevel = installedUps.batteryLevel;
        loadPercent = installedUps.loadPercent;
        onBattery = installedUps.onBattery;
        alarmActive = installedUps.alarmActive;
        bypassActive = installedUps.bypassActive;
        overloaded = installedUps.overloaded;
        inputVoltage = installedUps.inputVoltage;
        outputVoltage = installedUps.outputVoltage;
        selfTestRunning = installedUps.selfTestRunning;
        temperature = installedUps.temperature;
        charging = installedUps.charging;
        runtimeMinutes = installedUps.runtimeMinutes;
        inputFrequency = installedUps.inputFrequency;
        status = installedUps.status;
        connected = installedUps.connected;
        statusCode = installedUps.statusCode;
        statusDetail = installedUps.statusDetail;
        sendCommandOnShutdown = installedUps.sendCommandOnShutdown;
        shutdownCommand = installedUps.shutdownCommand;
    }
}
