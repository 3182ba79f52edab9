package com.galberio.protocols;

import com.galberio.VirtualUps;

public abstract class UpsProtocol implements Runnable
{

    private int state = 0;

    /**
     * The UPS this protocol calls back to.
     */
    VirtualUps ups;

    boolean active = true;

    boolean ready = true;

    boolean enabled = true;

    public abstract void start();

    public abstract void setState(int state, boolean refresh);

    public abstract void setLevel(int level);

    public abstract void stop();

    public abstract void setUps(VirtualUps ups);

    public abstract boolean isActive();

    public abstract void reset();

    /**
     * Does nothing here; a subclass must override it for a thread running this protocol to do any
     * work.
     */
    public void run()
    {
    }

    /**
     * Each sendCodeN forwards exactly one call to the attached UPS, so ups must be set beforehand
     * or these throw NullPointerException.
     */
    final void sendCode2()
    {
        ups.sendQuery();
        return;
    } // end method sendCode2

    final void sendCode3()
    {
        ups.beginPoll();
        return;
    } // end method sendCode3

    final void sendCode4()
    {
        ups.readResponse();
        return;
    } // end method sendCode4

    final void sendCode5()
    {
        ups.hasPendingData();
        return;
    } // end method sendCode5

    final void sendCode6()
    {
        ups.handleTimeout();
        return;
    } // end method sendCode6

    final void sendCode7()
    {
        ups.handleError();
        return;
    } // end method sendCode7

    final void sendCode8()
    {
        ups.updateState();
        return;
    } // end method sendCode8

    final void sendCode9()
    {
        ups.finishPoll();
        return;
    } // end method sendCode9

}
