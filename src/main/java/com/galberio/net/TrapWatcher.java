/*
 * Listens for SNMP traps and prints a fixed notice for each one, ignoring its contents.
 */
package com.galberio.net;

import com.galberio.SNMP.SnmpPduTrap;
import com.galberio.SNMP.SnmpTrapListener;

public class TrapWatcher implements SnmpTrapListener {

    @Override
    public final void trapReceived(SnmpPduTrap trap) {
        System.out.println("Ricevuta trap!");
    }
    
}
