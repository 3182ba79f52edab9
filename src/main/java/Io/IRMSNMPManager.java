/*
 * Handles SNMP callbacks by writing each reply into the IRMSComponent at
 * tools.components[indexOfHost(address)]. A peer reply marks the unit connected. If the peer's
 * read community equals IRMSTools.writeCommunity, the handler only logs and returns. Otherwise it
 * matches each varbind's OID string against fixed OIDs and sets identity, alarm status, voltages,
 * and outlet currents, states and names. Status is a code from 0 to 3 whose text comes from
 * setStatus. nextLineState and nextOutletState merge a reported value into an outlet's current
 * state. An address response marks the unit disconnected and logs the requested OIDs.
 */
package Io;

import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.SNMP.Varbind;

import java.net.InetAddress;

import javax.swing.JOptionPane;

public class IRMSNMPManager implements SnmpRespHandler
{
    /**
     * This field holds the IRMSTools whose components array every callback reads and writes.
     */
    private IRMSTools tools;

    public IRMSNMPManager(IRMSTools t)
    {
        this.tools = t;
    }

    public final void onTrap(int traptype, int dir, InetAddress whattrap)
    {
        IRMSComponent irm = this.tools.components[this.tools.indexOfHost(whattrap)];

        switch(traptype)
        {
            // Only trap type 16 opens a dialog, with the unit's component as parent. Every other
            // trap type does nothing.
            case 16 :
                JOptionPane.showInputDialog(irm,"Secure SNMP or SET community", "Password requested", JOptionPane.ERROR_MESSAGE);
        }
    }

    public final void onResponseFromPeer(SnmpMessage newMessage, Peer sender)
    {
        int index = this.tools.indexOfHost(sender.address);
        IRMSComponent irm = this.tools.components[index];
        irm.connected = true;

        // A reply through a peer whose read community equals the write community is logged and
        // returns before any varbind is parsed. None of its values are stored, though connected is
        // already true.
        if(sender.readCommunity.equals(IRMSTools.writeCommunity))
        {
            System.out.println("Comando eseguito");
            return;
        }

        sender.address.getHostAddress();


        // Each varbind is parsed inside its own try block. A non-numeric value therefore throws
        // NumberFormatException, which skips only that varbind and prints the trace.
        for(int i = 0; i < newMessage.pdu.varbinds.size(); ++i)
        {
            try
            {
                String oidstring = newMessage.pdu.varbinds.get(i).oid.getOid().toString();
                // The OIDs are compared as exact strings, so the instance suffix, such as .0 or .1
                // to .8, must match.
                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.1.6.0"))
                    irm.identityCode = Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString());

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.1.7.0"))
                    irm.identityVersion = Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString());

                // A value of 1 sets status 1 from any state. A value of 0 clears the status only
                // if it is currently 1. So a clear for line A leaves a line B blackout (2) or a
                // phase shift (3) in place.
                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.5.1.0"))
                {
                    if(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())==1)
                    {
                        setStatus(irm,1);
                    }
                    if(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())==0 && irm.status==1)
                    {
                        setStatus(irm,0);
                    }
                }
                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.5.2.0")) {  // input line B
                    if(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())==1)
                    {
                        setStatus(irm,2);
                    }
                    if(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())==0 && irm.status==2)
                    {
                        setStatus(irm,0);
                    }
                }
                // Integer division truncates: a reported 2304 becomes 230.
                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.5.5.0"))
                    irm.voltageA = Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())/10;

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.5.6.0"))
                    irm.voltageB = Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())/10;

                // A value above 100 raises status 3 only from 0, and a value below 100 clears it
                // only from 3. Exactly 100 changes nothing, and a blackout is never replaced by
                // status 3.
                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.5.7.0")) {
                    if(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())>100 && irm.status==0) {
                        setStatus(irm,3);
                    }
                    if(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())<100 && irm.status==3) {
                        setStatus(irm,0);
                    }
                }
                // The cast to float comes before the division, which keeps one decimal: 57 becomes
                // 5.7.
                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1"))
                    irm.outlets[0].current = (float)Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())/10;

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.1.2"))
                    irm.outlets[1].current = (float)Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())/10;

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.1.3"))
                    irm.outlets[2].current = (float)Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())/10;

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.1.4"))
                    irm.outlets[3].current = (float)Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())/10;

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.1.5"))
                    irm.outlets[4].current = (float)Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())/10;

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.1.6"))
                    irm.outlets[5].current = (float)Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())/10;

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.1.7"))
                    irm.outlets[6].current = (float)Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())/10;

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.1.8"))
                    irm.outlets[7].current = (float)Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString())/10;

                // The .6.3.n and .6.4.n OIDs both write the same state field. Each one starts from
                // the state left by any earlier varbind in the message, so the order of varbinds
                // changes the result.
                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.3.1"))
                    irm.outlets[0].state  = nextLineState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[0].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.3.2"))
                    irm.outlets[1].state = nextLineState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[1].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.3.3"))
                    irm.outlets[2].state = nextLineState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[2].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.3.4"))
                    irm.outlets[3].state = nextLineState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[3].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.3.5"))
                    irm.outlets[4].state = nextLineState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[4].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.3.6"))
                    irm.outlets[5].state = nextLineState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[5].state);
                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.3.7"))
                    irm.outlets[6].state = nextLineState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[6].state);
                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.3.8"))
                    irm.outlets[7].state = nextLineState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[7].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.4.1"))
                    irm.outlets[0].state  = nextOutletState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[0].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.4.2"))
                    irm.outlets[1].state = nextOutletState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[1].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.4.3"))
                    irm.outlets[2].state = nextOutletState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[2].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.4.4"))
                    irm.outlets[3].state = nextOutletState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[3].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.4.5"))
                    irm.outlets[4].state = nextOutletState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[4].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.4.6"))
                    irm.outlets[5].state = nextOutletState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[5].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.4.7"))
                    irm.outlets[6].state = nextOutletState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[6].state);

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.4.8"))
                    irm.outlets[7].state = nextOutletState(Integer.parseInt(newMessage.pdu.varbinds.get(i).value.content.toString()),irm.outlets[7].state);

                // Names are stored as the value's text, with no parsing.
                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.6.1"))
                    irm.outlets[0].name = newMessage.pdu.varbinds.get(i).value.content.toString();

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.6.2"))
                    irm.outlets[1].name = newMessage.pdu.varbinds.get(i).value.content.toString();

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.6.3"))
                    irm.outlets[2].name = newMessage.pdu.varbinds.get(i).value.content.toString();

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.6.4"))
                    irm.outlets[3].name = newMessage.pdu.varbinds.get(i).value.content.toString();

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.6.5"))
                    irm.outlets[4].name = newMessage.pdu.varbinds.get(i).value.content.toString();

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.6.6"))
                    irm.outlets[5].name = newMessage.pdu.varbinds.get(i).value.content.toString();

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.6.7"))
                    irm.outlets[6].name = newMessage.pdu.varbinds.get(i).value.content.toString();

                if(oidstring.equals("1.3.6.1.4.1.5491.5.1.2.6.6.8"))
                    irm.outlets[7].name = newMessage.pdu.varbinds.get(i).value.content.toString();
            }
            catch(Exception ex)
            {
                System.out.println("Resphandler:");
                ex.printStackTrace();
            }
        }
        irm.connected = true;

    }

    /**
     * A code outside 0..3 is stored in status but leaves statusText unchanged.
     */
    public static void setStatus(IRMSComponent comp,int newStatus) {
		comp.status = newStatus;
		switch(newStatus) {
				case 0:
					comp.statusText = "Input lines OK";
					break;
				case 1:
					comp.statusText = "Blackout A";
					break;
				case 2:
					comp.statusText = "Blackout B";
					break;
				case 3:
					comp.statusText = "Phase shift";
					break;
		}
  }


  public final void onResponseFromAddress(SnmpMessage newMessage, InetAddress unknownHost)
  {
    // This marks the unit disconnected and logs the request id and each requested OID. The varbind
    // values are not stored.
    IRMSComponent irm = this.tools.components[this.tools.indexOfHost(unknownHost)];
    irm.connected = false;

    System.out.println("Request number " + newMessage.pdu.requestId + " timed out:");

    for(int i = 0; i < newMessage.pdu.varbinds.size(); ++i)
    {
        try
        {
            String oidstring = newMessage.pdu.varbinds.get(i).oid.getOid().toString();
            System.out.println("Requested varbind: " + oidstring + " / " + newMessage.pdu.varbinds.get(i).oid.getOid());
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
      }
    }
  }

  /**
   * This method is empty. The connected flag is changed only in the two response callbacks above.
   */
  public final void onTimeout()
  {
  }
  
  /**
   * A reported 1 always gives 0. Otherwise, state 0 becomes 1 and any other state is kept.
   * Examples: (1,2) gives 0, (0,0) gives 1, and (0,2) gives 2.
   */
  public static int nextLineState(int data_,int ch) {
	  if(data_==1) return 0;
	  if(ch==0) return 1;
	  return ch;
	}

  /**
   * This switches only between states 1 and 2: a 0 with state 2 gives 1, and a 1 with state 1
   * gives 2. Every other pair, including state 0, is returned unchanged.
   */
  public static int nextOutletState(int data_,int ch) {
  	  if(data_==0 && ch==2) return 1;
  	  if(data_==1 && ch==1) return 2;
  	  return ch;
  	}
}
