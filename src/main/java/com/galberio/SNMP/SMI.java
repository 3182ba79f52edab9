/*
 * Holds the two SNMP community strings as mutable statics; Peer uses the public one as its default
 * read community.
 */
package com.galberio.SNMP;

public class SMI
{
	public static String PUBLIC_COMMUNITY = "public";
	public static String PRIVATE_COMMUNITY = "private";
}
