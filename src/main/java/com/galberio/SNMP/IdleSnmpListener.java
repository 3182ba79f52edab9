/*
 * Callback contract with a readiness check and two idle notifications, one taking an int.
 */
package com.galberio.SNMP;

public interface IdleSnmpListener
{
    public abstract boolean isReady();
    public abstract void onIdle();
    public abstract void onIdleTick(int i);
}
