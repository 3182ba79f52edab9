/*
 * Runs one SNMP request. It encodes the PDU once, then sends and waits once per entry of the
 * peer's timeouts, moving on to the next attempt after a receive IOException. The outcome goes to
 * every handler in the session's responseHandlers: a matching reply to onResponseFromPeer, a
 * non-zero error status to onTrap, and the original request to onResponseFromAddress after the
 * last attempt fails. Each dispatch then reports the pending task count through the session and
 * calls notifyIdle when this is the last task and the session is walking.
 */
package com.galberio.SNMP;

import Venus.manager.ManagerUI;

import com.galberio.UPSMib.UpsMib;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.util.concurrent.ThreadPoolExecutor;

public class RequestWorker implements Runnable
{
	private SnmpMessage request;
    private Session session;
    private Peer peer;
    private ThreadPoolExecutor executor;

    public RequestWorker(Session session, SnmpMessage request, Peer peer, ThreadPoolExecutor executor)
	{
		this.request = request;
        this.peer = peer;
        this.session = session;
        this.executor = executor;
	}
	
	public void run()
	{
		byte[] encoding = request.encodePdu().encode();
		session.prepareSendPacket(encoding);
		for (int retryIndex = 0; retryIndex < session.peer.timeouts.length; ++retryIndex)
		{
            // Publishes the zero-based attempt number in a static field on ManagerUI.
            ManagerUI.connectAttempts = retryIndex;
			try
			{
                session.send();
                System.out.println("Send " + retryIndex + " di " + session.peer.timeouts.length);
				SnmpMessage response = null;
				
				try
				{
					// Replies to earlier requests that timed out are skipped until this request's
					// own reply arrives or the timeout runs out.
					do
					{
						response = session.receive(session.peer.timeouts[retryIndex]);
					}
					while (response.pdu.requestId != request.pdu.requestId);
					
					// Prints the name UpsMib gives the first varbind's OID, rebuilt dotted (arcs
					// 1, 3, 6 give "1.3.6"), then throws so the catch below routes the status to
					// dispatchError.
					if (response.pdu.errorStatus != 0)
					{
						Asn1Value value = response.pdu.getVarbinds()[0].oid;
						int[] arcs = ((OID) value.content).arcs;
						String nameMib;
						nameMib = arcs[0]+"";
						for (int k = 1; k < arcs.length; k++)
						{
							nameMib=nameMib+"."+arcs[k];
						}
                        System.out.println(UpsMib.getName(nameMib));
                        throw new SnmpResponseException(response.pdu);
					}
					dispatchPeerResponse(response);
					return;
				}
				catch (IOException e)
				{
					// Only the last attempt's IOException dispatches; earlier ones fall through to
					// the next timeout.
					if (retryIndex == session.peer.timeouts.length - 1)
					{
                        dispatchMessage(request);
                        return;
					}
				}
			}
			catch (SnmpResponseException e )
			{
                System.out.println("error");
				dispatchError(e.errorStatus, e.errorIndex);
                return;
			}
            catch (NoRouteToHostException e)
            {
                System.out.println("Rete asssente!");
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e1)
                { }
                dispatchError(255, 255);
            }
            catch (Exception e)
            {
                // Any other failure, including a non-route IOException from send, returns without
                // dispatching, so neither the handlers nor the pending-count notice run.
                e.printStackTrace();
                return;
            }
		}
    }

    private void dispatchMessage(SnmpMessage response)
	{
        for (SnmpRespHandler eachHandler: session.responseHandlers)
			eachHandler.onResponseFromAddress(response, peer.address);
        onRequestFinished();
    }

    private void dispatchError(int errorStatus, int errorIndex)
	{
        for (SnmpRespHandler eachHandler: session.responseHandlers)
			eachHandler.onTrap(errorStatus, errorIndex, peer.address);
        onRequestFinished();
    }

    private void dispatchPeerResponse(SnmpMessage response)
	{
        for (SnmpRespHandler eachHandler: session.responseHandlers)
			eachHandler.onResponseFromPeer(response, peer);
        onRequestFinished();
    }

    private void onRequestFinished()
    {
        // The task count includes this running task and the completed count does not: 5 submitted
        // with 2 completed reports 2 still waiting. A difference of 1 below means only this task
        // is unfinished.
        session.notifyEvent((int) (executor.getTaskCount() - executor.getCompletedTaskCount() - 1));
        if (executor.getTaskCount() - executor.getCompletedTaskCount() == 1)
        {
            if (session.walking)
                session.notifyIdle();
        }
    }
}
