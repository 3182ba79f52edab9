package com.galberio.server;

/**
 * This is the interface to the RielloServer.
 */

public interface RielloServer
{
    public void open();

    public void close();

    /**
     * Each setter reports one status condition as a boolean flag.
     */
    public void setPowerOn(boolean status);

    public void setAlarm(boolean status);

    public void setCharging(boolean status);

    public void setBypass(boolean status);
}
