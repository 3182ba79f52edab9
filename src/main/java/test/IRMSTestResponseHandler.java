/*
 * Prints the OID and value contents of the first variable binding of each SNMP response from a
 * peer. Responses from a bare address, traps and timeouts are ignored, and the constructor keeps
 * nothing from its argument.
 */
package test;

import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;

import java.net.InetAddress;

class IRMSTestResponseHandler
    implements SnmpRespHandler
{

    public final void onResponseFromPeer(SnmpMessage snmpmessage, Peer peer)
    {
        System.out.println(snmpmessage.pdu.varbinds.elementAt(0).oid.content);
        System.out.println(snmpmessage.pdu.varbinds.elementAt(0).value.content);
    }

    public final void onResponseFromAddress(SnmpMessage snmpmessage, InetAddress inetaddress)
    {
    }

    public final void onTrap(int i, int j, InetAddress inetaddress)
    {
    }

    public final void onTimeout() {}

    IRMSTestResponseHandler(IRMSTest irmstest)
    {
        super();
    }
}
