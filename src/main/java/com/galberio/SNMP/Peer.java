/*
 * Holds an SNMP target: community, address, port (161 by default), retry timeouts and receive
 * buffer size. RequestWorker makes one send attempt per timeouts entry, so the default three
 * entries mean three attempts.
 */
package com.galberio.SNMP;

import java.net.InetAddress;

public class Peer
{
	private int[] retryTimeouts = { 3000, 3000, 3000 };
	private int defaultBufferSize = 64 * 1024;
	
	public String community = null;
	public InetAddress address = null;
	public int port = 161;
	public int[] timeouts = retryTimeouts;
	public int bufferSize = defaultBufferSize;
	public String readCommunity = SMI.PUBLIC_COMMUNITY;
	
	public Peer()
	{ }
	
	public Peer(InetAddress address, int port)
	{
		this.address = address;
		this.port = port;
	}

	public Peer(String communityVal, InetAddress address, int ip)
	{
		this.community = communityVal;
		this.address = address;
		this.port = ip;
	}
}
