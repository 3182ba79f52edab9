/*
 * Queues SNMP requests for one session and peer on a single-thread executor, so their
 * RequestWorkers run one at a time in submission order.
 */
package com.galberio.SNMP;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class RequestHandler
{
    private Session session;
    private Peer peer;
    ExecutorService executor;
	
	public RequestHandler(Session session, Peer peer)
    {
        this.executor = Executors.newFixedThreadPool(1);
        System.out.println("COLLEGATO A: " + peer.address);
		this.peer = peer;
		this.session = session;
	}
	
	public final void submit(SnmpMessage request)
	{
        System.out.println("AGGIUNTA RICHIESTA!");
        // A shut-down executor is replaced so later submits still run. Each worker gets the
        // current executor so it can count pending tasks.
        if (executor.isShutdown())
            this.executor = Executors.newFixedThreadPool(1);
        executor.execute(new RequestWorker(session, request, peer, (ThreadPoolExecutor) executor));
	}
}
