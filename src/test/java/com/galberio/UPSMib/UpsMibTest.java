/*
 * Checks the UpsMib table: name and OID lookups in both directions, and walks built from nextOid
 * the way Session.walk steps through objects. walk resolves both ends to OIDs, then collects each
 * OID up to but not including the end.
 */
package com.galberio.UPSMib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The UPS-MIB table as Session.walk, the SET commands and the response handler use it. */
class UpsMibTest {

    /** The OIDs Session.walk sends from begin up to, not including, end. */
    private static List<String> walk(String begin, String end) {
        // The 1000 cap stops a walk whose end is never reached. nextOid returns the last object
        // unchanged, as the last assertion shows, so such a walk would otherwise never end.
        List<String> sent = new ArrayList<String>();
        begin = UpsMib.resolveOid(begin);
        end = UpsMib.resolveOid(end);
        while (!begin.equals(end) && sent.size() < 1000) {
            sent.add(begin);
            begin = UpsMib.nextOid(begin);
        }
        return sent;
    }

    @Test
    void namesAndOidsOfTheStandardMibGoBothWays() {
        // lookup turns a name into an OID and an OID back into its name.
        assertEquals("1.3.6.1.2.1.33.1.1.5.0", UpsMib.lookup("upsIdentName.0"));
        assertEquals("upsIdentName.0", UpsMib.lookup("1.3.6.1.2.1.33.1.1.5.0"));
        assertEquals("1.3.6.1.2.1.33.1.3.3.1.3.2", UpsMib.toOid("upsInputVoltage.2"));
        assertEquals("1.3.6.1.2.1.33.1.4.4.1.5.3", UpsMib.toOid("upsOutputPercentLoad.3"));
        assertEquals("1.3.6.1.2.1.33.1.8.4.0", UpsMib.resolveOid("upsRebootWithDuration.0"));
        assertEquals("upsShutdownAfterDelay.0", UpsMib.getName("1.3.6.1.2.1.33.1.8.2.0"));
        assertEquals("upsConfigHighVoltageTrasferPoint.0", UpsMib.nextName("upsConfigLowVoltageTrasferPoint.0"));
        // An OID outside the table comes back from getName unchanged.
        assertEquals("1.3.6.1.4.1.534.1.1.1.0", UpsMib.getName("1.3.6.1.4.1.534.1.1.1.0"));
    }

    @Test
    void fullWalkAndAlarmWalkEnd() {
        // The end object is excluded, so the last OID sent is the one of
        // upsConfigLowVoltageTrasferPoint.0.
        List<String> full = walk(UpsMib.firstObject(), UpsMib.lastObject());
        assertEquals(UpsMib.toOid(UpsMib.firstObject()), full.get(0));
        assertTrue(full.contains(UpsMib.toOid("upsBatteryVoltage.0")));
        assertEquals(UpsMib.toOid("upsConfigLowVoltageTrasferPoint.0"), full.get(full.size() - 1));
        // A walk starting at a table name starts at the table's own OID, 1.3.6.1.2.1.33.1.6.2, and
        // yields 10 OIDs up to ...6.2.1.2.9.
        List<String> alarms = walk("upsAlarmTable", "upsShutdownType.0");
        assertEquals(10, alarms.size());
        assertEquals("1.3.6.1.2.1.33.1.6.2", alarms.get(0));
        assertEquals("1.3.6.1.2.1.33.1.6.2.1.2.9", alarms.get(9));
        // from an OID outside the table the walk goes on with the next object in OID order
        assertEquals(UpsMib.toOid("upsShutdownType.0"), UpsMib.nextOid("1.3.6.1.2.1.33.1.7.1.0"));
        // At the last object nextOid stays put; this is why walk needs its cap.
        assertEquals(UpsMib.toOid(UpsMib.lastObject()), UpsMib.nextOid(UpsMib.toOid(UpsMib.lastObject())));
    }
}
