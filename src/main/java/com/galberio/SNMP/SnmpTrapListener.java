package com.galberio.SNMP;

/**
 * Receivers of traps implement this to be handed each trap as an SnmpPduTrap.
 */
public abstract interface SnmpTrapListener
{
	/**
	 * Called when a new trap is received
	 */
	public abstract void trapReceived(SnmpPduTrap trap);
}
