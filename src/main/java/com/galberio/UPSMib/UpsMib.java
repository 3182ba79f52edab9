package com.galberio.UPSMib;

import java.util.Vector;

/**
 * Name and OID table of the UPS-MIB (1.3.6.1.2.1.33). Names carry their instance
 * ("upsIdentName.0", "upsInputVoltage.1"); the table is kept in OID order, which is the walk order.
 */
public class UpsMib
{
    /**
     * Every group and entry string ends with '.', so the concatenations give dotted OIDs.
     */
    private static final String BASE = "1.3.6.1.2.1.33.1.";
    private static final Vector<String> names = new Vector<String>();
    private static final Vector<String> oids = new Vector<String>();

    static
    {
        // The order of these calls is the table order. It must stay ascending by OID, because
        // nextOid returns the first larger entry in that order.
        add("upsIdent", "1.", new String[] { "Manufacturer", "Model", "UPSSoftwareVersion", "AgentSoftwareVersion", "Name", "AttachedDevices" });
        add("ups", "2.", new String[] { "BatteryStatus", "SecondsOnBattery", "EstimatedMinutesRemaining", "EstimatedChargeRemaining", "BatteryVoltage", "BatteryCurrent", "BatteryTemperature" });
        add("upsInput", "3.", new String[] { "LineBads", "NumLines" });
        // Columns start at 2; for example, upsInputFrequency.1 is 1.3.6.1.2.1.33.1.3.3.1.2.1.
        addColumns("upsInput", "3.3.1.", 2, new String[] { "Frequency", "Voltage", "Current", "TruePower" });
        add("upsOutput", "4.", new String[] { "Source", "Frequency", "NumLines" });
        addColumns("upsOutput", "4.4.1.", 2, new String[] { "Voltage", "Current", "Power", "PercentLoad" });
        add("upsBypass", "5.", new String[] { "Frequency", "NumLines" });
        addColumns("upsBypass", "5.3.1.", 2, new String[] { "Voltage", "Current", "Power" });
        add("upsAlarmsPresent.0", BASE + "6.1.0");
        add("upsAlarmTable", BASE + "6.2");
        for (int row = 1; row <= 9; row++)
            add("upsAlarmDescr." + row, BASE + "6.2.1.2." + row);
        // Prefix "ups" gives upsShutdownType.0 at 8.1.0.
        add("ups", "8.", new String[] { "ShutdownType", "ShutdownAfterDelay", "StartupAfterDelay", "RebootWithDuration", "AutoRestart" });
        add("upsConfig", "9.", new String[] { "InputVoltage", "InputFreq", "OutputVoltage", "OutputFreq", "OutputVA", "OutputPower",
                "LowBattTime", "AudibleStatus", "LowVoltageTrasferPoint", "HighVoltageTrasferPoint" });
    }

    private static void add(String name, String oid)
    {
        names.addElement(name);
        oids.addElement(oid);
    }

    /** Scalars numbered from 1 under the group. */
    private static void add(String prefix, String group, String[] objects)
    {
        for (int i = 0; i < objects.length; i++)
            add(prefix + objects[i] + ".0", BASE + group + (i + 1) + ".0");
    }

    /** Table columns from the first number given, each with the rows 1 to 3 (phases). */
    private static void addColumns(String prefix, String entry, int first, String[] columns)
    {
        for (int i = 0; i < columns.length; i++)
            for (int row = 1; row <= 3; row++)
                add(prefix + columns[i] + "." + row, BASE + entry + (first + i) + "." + row);
    }

    /** Name to dotted OID; null for an unknown name. */
    public static String toOid(String name)
    {
        // An exact, case-sensitive match that includes the instance suffix.
        int i = names.indexOf(name);
        return i < 0 ? null : oids.elementAt(i);
    }

    /** Name to OID or OID to name; an unknown string is given back as it is. */
    public static String lookup(String s)
    {
        int i = names.indexOf(s);
        if (i >= 0)
            return oids.elementAt(i);
        // One leading dot is accepted.
        i = oids.indexOf(strip(s));
        return i < 0 ? s : names.elementAt(i);
    }

    /** Name or OID to dotted OID. */
    public static String resolveOid(String s)
    {
        String oid = toOid(s);
        return oid == null ? strip(s) : oid;
    }

    /** OID to name; null for an OID outside the table. */
    public static String oidToName(String oid)
    {
        int i = oids.indexOf(strip(oid));
        return i < 0 ? null : names.elementAt(i);
    }

    /** OID to name; the OID itself when it is outside the table. */
    public static String getName(String oid)
    {
        String name = oidToName(oid);
        return name == null ? oid : name;
    }

    /**
     * The first object of the table after the given OID; past the end it stays on the last object,
     * so a walk up to it ends.
     */
    public static String nextOid(String oid)
    {
        // The argument must be numeric, or arcs throws NumberFormatException. An OID before the
        // table gives its first entry.
        int[] arcs = arcs(strip(oid));
        for (int i = 0; i < oids.size(); i++)
            if (compare(arcs(oids.elementAt(i)), arcs) > 0)
                return oids.elementAt(i);
        // A walk from the last entry gets it back again, so the caller stops on the repeat.
        return oids.lastElement();
    }

    /** The name following the given name (or OID) in the table. */
    public static String nextName(String name)
    {
        // An unknown non-numeric name throws NumberFormatException.
        return oidToName(nextOid(resolveOid(name)));
    }

    public static String firstObject()
    {
        return names.firstElement();
    }

    public static String lastObject()
    {
        return names.lastElement();
    }

    private static String strip(String oid)
    {
        // Removes only one leading dot.
        return oid.startsWith(".") ? oid.substring(1) : oid;
    }

    private static int[] arcs(String oid)
    {
        String[] parts = oid.split("\\.");
        int[] arcs = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            arcs[i] = Integer.parseInt(parts[i]);
        return arcs;
    }

    private static int compare(int[] a, int[] b)
    {
        for (int i = 0; i < a.length && i < b.length; i++)
            if (a[i] != b[i])
                return a[i] < b[i] ? -1 : 1;
        // With an equal prefix the longer OID sorts after, so 6.2 comes before 6.2.1.2.1.
        return a.length - b.length;
    }
}
