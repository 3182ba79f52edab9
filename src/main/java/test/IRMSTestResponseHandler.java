package test;

import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;

import java.net.InetAddress;

class IRMSTestResponseHandler
    implements SnmpRespHandler
{

    public final void a(SnmpMessage snmpmessage, Peer peer)
    {
        System.out.println(snmpmessage.b.e.elementAt(0).a.b);
        System.out.println(snmpmessage.b.e.elementAt(0).b.b);
    }

    public final void a(SnmpMessage snmpmessage, InetAddress inetaddress)
    {
    }

    public final void a(int i, int j, InetAddress inetaddress)
    {
    }

    public final void a() {}

    IRMSTestResponseHandler(IRMSTest irmstest)
    {
        super();
    }
}
