/*
 * Holds the readings and status of one UPS as public mutable fields that other code reads and
 * writes directly, with no methods beyond the constructor. Character fields start as '?' and name
 * strings as "???" until filled in, ints start at zero, both Vectors of strings start empty, and
 * every int array has room for 12 values.
 */
package com.galberio.data;

import java.util.Vector;

public class VirtualVUps {
    public int sensorA = 0;
    public char unitCode = '?';
    public int statusC;
    public int statusD;
    public int statusE;
    public char phaseCode = '?';
    public int statusG;
    public int statusH;
    public int statusI;
    public String deviceName = "???";
    public int statusK;
    public int statusL;
    public byte flagM;
    public byte flagN;
    public Vector<String> messages = new Vector<String>();

    /**
     * Each of these arrays is fixed at 12 slots and zero-filled until written; an index of 12 or
     * more throws ArrayIndexOutOfBoundsException.
     */
    public byte[] rawBytes = new byte[12];
    public int[] valuesQ = new int[12];
    public int[] valuesR = new int[12];
    public int[] valuesS = new int[12];
    public int[] valuesT = new int[12];
    public int[] valuesU = new int[12];
    public int[] valuesV = new int[12];
    public int[] valuesW = new int[12];
    public int[] valuesX = new int[12];
    public int[] valuesY = new int[12];
    public int[] valuesZ = new int[12];

    // Named readings of the GPSER protocol and the KWH meter
    public int inputVoltage, outputVoltage, bypassVoltage, batteryVoltage, batteryCells;
    public int nominalPowerVa, nominalPowerW, dsValue36, dsValue38;
    public char phaseType = '?';
    public char checksumMode = '?';
    public String swVersion = "???";
    public byte dsByte8, dsByte10;
    public Vector<String> records = new Vector<String>();
    /**
     * Five bands numbered 0 to 4, each with a primary and a secondary array of 12 ints.
     */
    public int[] band0Primary = new int[12], band0Secondary = new int[12];
    public int[] band1Primary = new int[12], band1Secondary = new int[12];
    public int[] band2Primary = new int[12], band2Secondary = new int[12];
    public int[] band3Primary = new int[12], band3Secondary = new int[12];
    public int[] band4Primary = new int[12], band4Secondary = new int[12];
    public int nominalWatt, nominalVA, wattLoadPercent, vaLoadPercent;
    public int inputVoltage1, inputVoltage2, inputVoltage3;

    public VirtualVUps() {
        new Vector<String>();
        new Vector<String>();
    }
}
