/*
 * Models one UPS's live state as public fields, and binds itself to the protocol it was built with
 * through setUps. run loops forever: it binds and resets the protocol, repeats start and stop
 * while the protocol reports itself active, then sleeps three seconds and starts over.
 * setPollMode, sendCommand and setState forward to the protocol. logData writes through the
 * DataLog only when UPSAgent.dataLog is set, and abortOnWindowError ends the JVM.
 */
package com.galberio;

import Venus.UPSAgent;

import com.galberio.protocols.UpsProtocol;
import com.galberio.util.DataLog;

public class VirtualUps implements Runnable {

    public boolean onBattery;
    public boolean batteryOk;
    public int nominalVoltage;
    public int outputVoltage;
    public boolean bypassActive;
    public int inputVoltage;
    public float voltage;
    public boolean overloaded;
    public boolean alarmActive;
    public boolean selfTest;
    public boolean shutdownPending;
    public float frequency;
    public int batteryLevel;
    public int temperature;
    public int load;
    public char deviceType;
    public float power;
    public int loadPercent;
    public int status;
    public int inputFrequency;
    public char protocolFlag;
    public int outputFrequency;
    public int timeout;
    public int retryDelay;
    public int runtime;
    public String modelName;
    public boolean charging;
    public float current;
    public int port;
    public int lowBatteryThreshold;
    public int highTemperatureThreshold;
    public boolean debugMode;
    public int highVoltageThreshold;
    public int errorCode;
    public int windowErrors;
    public boolean logEnabled;
    public int retryCount;
    public String manufacturer;
    public boolean connected;
    public boolean running;
    public String serialNumber;
    public String firmwareVersion;
    public byte inputPhase;
    public byte outputPhase;
    public int pollInterval;
    public boolean online;
    public String productName;
    public String productInfo;
    public String model;
    public int ratedPower;
    public int ratedVoltage;
    public int ratedFrequency;
    public int batteryCapacity;
    public int loadLevel;
    public boolean upsOn;
    public boolean overload;
    public boolean outputOverload;
    public boolean overtemperature;
    public boolean batteryLow;
    public boolean batteryDischarging;
    public boolean replaceBattery;
    public boolean upsLocked;
    public boolean onBypass;
    public char phaseType;
    public int inputVoltageL1, inputVoltageL2, inputVoltageL3;
    public int bypassVoltageL1, bypassVoltageL2, bypassVoltageL3;
    public int outputVoltageL1, outputVoltageL2, outputVoltageL3;
    public int loadL1, loadL2, loadL3;
    public int bypassFrequency;
    public int batteryVoltage;
    public int autonomyMinutes;
    /**
     * Untyped Vectors that any code holding this instance can read or change; Vector's methods are
     * synchronized.
     */
    public java.util.Vector<Object> faults = new java.util.Vector<Object>();
    public java.util.Vector<Object> deviceTests = new java.util.Vector<Object>();

    /**
     * The protocol that polls this UPS; run binds it to this object with setUps.
     */
    private final UpsProtocol protocol;

    private final DataLog log;

    /**
     * Neither argument is checked. A null protocol fails at the first run or forwarding call, and
     * a null log only when logData writes.
     */
    public VirtualUps(UpsProtocol protocol, DataLog log) {
        this.protocol = protocol;
        this.log = log;
    }

    public final UpsProtocol getProtocol() {
		return protocol;
	}

    /**
     * Never returns, so it needs its own thread. Rebinding and reset on each outer pass restart a
     * protocol that has gone inactive.
     */
    public void run()
    {
        while (true) {
            protocol.setUps(this);
            protocol.reset();
            while (protocol.isActive()) {
                protocol.start();
                protocol.stop();
            }
            try
            {
                // Any exception here, an interrupt included, is swallowed and the loop goes on, so
                // interrupting the thread cannot stop it.
                Thread.sleep(3000L);
            }
            catch (Exception ignored) { }
        }
    }

	public final void logData() {
        // The global flag is read on every call, so logging can be switched at runtime.
        if (UPSAgent.dataLog) {
            log.write();
        }
	}

	public final void abortOnWindowError() {
		int delay = 5000;
		String s = "Wrong CRC/CHK!";
        System.out.println("Window error!");
        // Exits the whole process with status 0, ending every thread.
        System.exit(0);
	}

	/**
	 * This and the other poll hooks down to finishPoll have empty bodies, so calling them has no
	 * effect.
	 */
	public void beginPoll() {
		
	}

	public void sendQuery() {
		
	}

	public void readResponse() {
		
	}

	public void hasPendingData() {
		
	}

	public void endPoll() {
		
	}

	public void handleTimeout() {
		
	}

	public void handleError() {
		
	}

	public void updateState() {
		
	}

	public void reset() {
		
	}

	public void finishPoll() {
		
	}

	public final void setPollMode(final int i) {
		protocol.setLevel(i);
	}

	public final void sendCommand(final int command) {
		// A command is applied as a protocol state, with true always passed as the second argument
		// of setState.
		setState(command);
	}

	public final void setState(final int i) {
		protocol.setState(i, true);
	}

}
