/*
 * Turns each received SNMP trap into messages in the manager window and, for some enterprise OIDs,
 * into node state changes and alarm actions. trapReceived logs the arrival time and ends after one
 * localized message for generic traps 0 to 5. Otherwise it branches on the enterprise OID: two
 * OIDs get a short notice, three get full detail and node updates, and any other OID gets a
 * message naming agent and OID. Nodes are looked up by agent address through gui.scanDevice, using
 * getFirstNode and setNodesState. Alarm flags on the nodes and outlet state on the GUI's IRMS
 * component decide whether UPSnmp starts or ends an alarm action.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.galberio.SNMP.SnmpPduTrap;
import com.galberio.SNMP.SnmpTrapListener;
import com.galberio.SNMP.Varbind;
import com.galberio.swing.ActionHandler;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Incoming trap handler.
 * Purpose of this class is to update device status and generate proper actions
 * by receiving and parsing trap information.
 */
public class TrapListener implements SnmpTrapListener {
	/**
	 * Window that receives every message and supplies the device nodes and the IRMS component; set
	 * once in the constructor.
	 */
	private ManagerGui gui;

	public TrapListener(ManagerGui gui) {
		super();
		this.gui = gui;
	}

	/**
	 * Synchronized, so traps arriving on several threads are handled one at a time by this
	 * listener and the node flags below change without interleaving.
	 */
	public final synchronized void trapReceived(SnmpPduTrap trap) {

		String enterpriseStr = trap.enterprise.toString();
		// Builds dotted IPv4 text from the first four bytes, so agentAddress must hold at least
		// four entries. SnmpPduTrap already holds them as 0 to 255, so 192 prints as 192.
		String agentStr = trap.agentAddress[0] + "." + trap.agentAddress[1]
				+ "." + trap.agentAddress[2] + "." + trap.agentAddress[3];
		int genericTrap = trap.genericTrap;
		int specificTrap = trap.specificTrap;
		long timeStamp = trap.timeStamp;

		// Logs the local time of reception; the trap's own timeStamp is printed only later, for
		// the detailed enterprises.
		gui.showMessage(DateFormat.getDateTimeInstance().format(new Date()));

		// Generic traps 0 to 5 are the standard SNMPv1 kinds, and each shows one message and
		// returns. Type 6 (enterprise-specific) and any value outside 0 to 6 fall through to the
		// enterprise checks.
		switch (genericTrap) {
		case 0:
			gui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle")
					.getString("trap8")
					+ " "
					+ agentStr);
			return;
		case 1:
			gui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle")
					.getString("trap9")
					+ " "
					+ agentStr);
			return;
		case 2:
			gui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle")
					.getString("trap10")
					+ " "
					+ agentStr);
			return;
		case 3:
			gui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle")
					.getString("trap11")
					+ " "
					+ agentStr);
			return;
		case 4:
			gui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle")
					.getString("trap12")
					+ " "
					+ agentStr);
			return;
		case 5:
			gui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle")
					.getString("trap13")
					+ " "
					+ agentStr);
			return;
		case 6:
			break;
		}

		// These two OIDs only produce a notice naming the agent; no node is touched.
		if (enterpriseStr.equals("1.3.6.1.4.1.5491")
				|| enterpriseStr.equals("1.3.6.1.4.1.5491.1")) {
			gui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle")
					.getString("trap14")
					+ " " + agentStr + ".");
			return;
		}

		// Only these three OIDs lead to node lookups, after the trap is dumped field by field.
		if (enterpriseStr.equals("1.3.6.1.2.1.33.2")
				|| enterpriseStr.equals("1.3.6.1.4.1.5491.8")
				|| enterpriseStr.equals("1.3.6.1.4.1.5491.9")) {
			gui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle")
					.getString("trap16"));
			gui.showMessage("enterprise:" + enterpriseStr);
			gui.showMessage("agent: " + agentStr);
			gui.showMessage("generic: " + genericTrap);
			gui.showMessage("specific: " + specificTrap);
			gui.showMessage("timestamp: " + timeStamp);

			try {
				InetAddress ipaddr = InetAddress.getByName(agentStr);
				// When scanDevice finds no node for the address this throws, and the catch ends
				// the handling.
				SnmpTreeNode node = getFirstNode(ipaddr);

				// IRMS device
				if (node.nodeType == 11) {
					InetAddress ipaddr1 = ipaddr;

					// The third varbind must hold a Long zero-based index, or the cast throws into
					// the catch. Messages show v + 1, so v = 0 prints 1.
					Varbind myvb = (Varbind) trap.varbinds.toArray()[2];
					Long value = (Long) myvb.value.content;

					int v = value.intValue();

					switch (specificTrap) {
					case 1:
						gui.showMessage("IRMS cold start");
						break;
					case 2: // overload event
						this.gui.showMessage(ResourceBundle
								.getBundle("i18n/ManagerBundle").getString(
										"trap23")
								+ " "
								+ (v + 1)
								+ " "
								+ ResourceBundle.getBundle(
										"i18n/ManagerBundle").getString(
										"trap24"));

						// The message is shown before this range check, so an out-of-range index
						// is still logged but changes no outlet.
						if (v < 0
								|| v >= this.gui.getIrmsComponent().outlets.length) {
							break;
						}

						// The action runs only on the rising edge because the load is then forced
						// above the limit. Example: loadLimit 10 gives load 10.3, so a repeated
						// overload trap sees 10.3 > 10 and skips it.
						if (this.gui.getIrmsComponent().outlets[v].load <= this.gui
								.getIrmsComponent().outlets[v].loadLimit) {
							UPSnmp.runAlarmAction(getFirstNode(ipaddr1), 25,
									false);
						}

						this.gui.getIrmsComponent().outlets[v].load = (0.3F + this.gui
								.getIrmsComponent().outlets[v].loadLimit);
						break;
					case 3: // overload clear event
						this.gui.showMessage(ResourceBundle
								.getBundle("i18n/ManagerBundle").getString(
										"trap23")
								+ " "
								+ (v + 1)
								+ " "
								+ ResourceBundle.getBundle(
										"i18n/ManagerBundle").getString(
										"trap25"));

						if (v < 0
								|| v >= this.gui.getIrmsComponent().outlets.length) {
							break;
						}

						UPSnmp.runAlarmEnd(getFirstNode(ipaddr1), 25);

						// Puts the load just under the limit (limit 10 gives 9.9), so the next
						// overload trap passes the check above and raises the alarm again.
						this.gui.getIrmsComponent().outlets[v].load = (-0.1F + this.gui
								.getIrmsComponent().outlets[v].loadLimit);
						break;
					case 4: // tamper alarm event
						this.gui.showMessage(ResourceBundle
								.getBundle("i18n/ManagerBundle").getString(
										"trap26")
								+ " "
								+ (v + 1)
								+ " "
								+ ResourceBundle.getBundle(
										"i18n/ManagerBundle").getString(
										"trap27"));

						// tamperChannel is one-based, with 0 meaning no tamper. A repeated trap
						// for the same channel (v = 2, stored as 3) does not rerun the action; a
						// different channel does.
						if (this.gui.getIrmsComponent().tamperChannel != v + 1) {
							UPSnmp.runAlarmAction(getFirstNode(ipaddr1), 26,
									false);
						}

						this.gui.getIrmsComponent().tamperChannel = (v + 1);
						break;
					case 5: // tamper alarm clear event
						this.gui.showMessage(ResourceBundle
								.getBundle("i18n/ManagerBundle").getString(
										"trap26")
								+ " "
								+ (v + 1)
								+ " "
								+ ResourceBundle.getBundle(
										"i18n/ManagerBundle").getString(
										"trap25"));

						UPSnmp.runAlarmEnd(getFirstNode(ipaddr1), 26);

						this.gui.getIrmsComponent().tamperChannel = 0;
					}

					// Every node of the agent gets state 1, or state 3 while the IRMS component
					// still reports an alarm.
					int i = 1;
					if (this.gui.getIrmsComponent().hasAlarm()) {
						i = 3;
					}
					setNodesState(InetAddress.getByName(agentStr), i);

					UPSnmp.setStatus(agentStr, ResourceBundle
							.getBundle("i18n/ManagerBundle").getString(
									"receivedtrap")
							+ " " + agentStr + ":\n"
							+ ((Varbind) trap.varbinds.toArray()[1]).value.content);

					return;
				}

				// Odd specific traps 1 to 9 set one of five flags on the first node, and even
				// traps 2 to 10 clear it. The action runs only on a false-to-true change and the
				// alarm end only on true-to-false, so repeats do nothing more. Other numbers
				// change no flag but still set the status.
				if (enterpriseStr.equals("1.3.6.1.4.1.5491.9")) {
					InetAddress ipaddr2 = ipaddr;

					switch (specificTrap) {
					case 1:

						if (!getFirstNode(ipaddr2).alarmRaised) {
							UPSnmp.runAlarmAction(getFirstNode(ipaddr2),
									27, false);
						}
						getFirstNode(ipaddr2).alarmRaised = true;

						break;

					case 2:

						if (getFirstNode(ipaddr2).alarmRaised) {
							UPSnmp.runAlarmEnd(getFirstNode(ipaddr2),
									27);
						}
						getFirstNode(ipaddr2).alarmRaised = false;

						break;

					case 3:

						if (!getFirstNode(ipaddr2).alarmCleared) {
							UPSnmp.runAlarmAction(getFirstNode(ipaddr2),
									28, false);
						}
						getFirstNode(ipaddr2).alarmCleared = true;

						break;

					case 4:

						if (getFirstNode(ipaddr2).alarmCleared) {
							UPSnmp.runAlarmEnd(getFirstNode(ipaddr2),
									28);
						}
						getFirstNode(ipaddr2).alarmCleared = false;

						break;

					case 5:

						if (!getFirstNode(ipaddr2).alarmAcked) {
							UPSnmp.runAlarmAction(getFirstNode(ipaddr2),
									29, false);
						}
						getFirstNode(ipaddr2).alarmAcked = true;

						break;

					case 6:

						if (getFirstNode(ipaddr2).alarmAcked) {
							UPSnmp.runAlarmEnd(getFirstNode(ipaddr2),
									29);
						}
						getFirstNode(ipaddr2).alarmAcked = false;

						break;

					case 7:

						if (!getFirstNode(ipaddr2).alarmMuted) {
							UPSnmp.runAlarmAction(getFirstNode(ipaddr2),
									30, false);
						}
						getFirstNode(ipaddr2).alarmMuted = true;

						break;

					case 8:

						if (getFirstNode(ipaddr2).alarmMuted) {
							UPSnmp.runAlarmEnd(getFirstNode(ipaddr2),
									30);
						}
						getFirstNode(ipaddr2).alarmMuted = false;

						break;

					case 9:

						if (!getFirstNode(ipaddr2).alarmLatched) {
							UPSnmp.runAlarmAction(getFirstNode(ipaddr2),
									31, false);
						}
						getFirstNode(ipaddr2).alarmLatched = true;

						break;

					case 10:

						if (getFirstNode(ipaddr2).alarmLatched) {
							UPSnmp.runAlarmEnd(getFirstNode(ipaddr2),
									31);
						}
						getFirstNode(ipaddr2).alarmLatched = false;

					}

					if ((!getFirstNode(ipaddr2).alarmRaised)
							&& (!getFirstNode(ipaddr2).alarmCleared)
							&& (!getFirstNode(ipaddr2).alarmAcked)
							&& (!getFirstNode(ipaddr2).alarmMuted)
							&& (!getFirstNode(ipaddr2).alarmLatched)) {
					}
					// Each odd/even pair picks the same event message. For example, trap 3 gives 3
					// / 2 + 26 = 27 and its clear trap 4 gives 4 / 2 + 25 = 27; the clear text is
					// prefixed with the end-event word.
					if (specificTrap % 2 == 1) {
						UPSnmp
								.setStatus(
										agentStr,
										ResourceBundle.getBundle(
												"i18n/ManagerBundle").getString(
												"receivedtrap")
												+ " "
												+ agentStr
												+ ":\n"
												+ ActionHandler.eventMessages[((specificTrap / 2) + 26)]);
					} else {
						UPSnmp.setStatus(agentStr, ResourceBundle.getBundle(
								"i18n/ManagerBundle").getString("receivedtrap")
								+ " "
								+ agentStr
								+ ":\n"
								+ ResourceBundle.getBundle(
										"i18n/ManagerBundle").getString(
										"endevent")
								+ " "
								+ ActionHandler.eventMessages[((specificTrap / 2) + 25)]);
					}
					return;
				}

				// Reached for non-IRMS nodes of the other two OIDs: every node of the agent gets
				// state 3 before the specific-trap handling below.
				setNodesState(ipaddr, 3);
			} catch (Exception ex2) {
				// Any failure above, including a host lookup failure or a node list with no
				// entries, is printed and ends the handling of this trap.
				ex2.printStackTrace();
				return;
			}
			// This switch runs outside the try, so a bad varbind here throws out of trapReceived.
			// Trap 1 needs at least four varbinds, whose third and fourth entries must be Numbers
			// for addSample.
			switch (specificTrap) {
			case 1:
				gui.showMessage("Estimated min. remaining: "
						+ trap.varbinds.elementAt(2).value.content);
				gui.showMessage("Seconds on battery: "
						+ trap.varbinds.elementAt(3).value.content);
				gui.addSample(agentStr, (Number) trap.varbinds.elementAt(2).value.content,
						(Number) trap.varbinds.elementAt(3).value.content);
				break;
			case 2:
				break;
			case 3:
				gui.setLabelText(agentStr);
				break;
			case 4:
				gui.setCaption(agentStr);
				return;
			}

		} else {
			gui.showMessage(ResourceBundle.getBundle("i18n/ManagerBundle")
					.getString("trap15")
					+ " " + agentStr + ", " + enterpriseStr + ".");
		}

	}

	/**
	 * Applies one state to every node scanDevice returns for the address; an empty result changes
	 * nothing.
	 */
	private void setNodesState(InetAddress ipaddr, int state) {
		Vector<SnmpTreeNode> nodes = this.gui.scanDevice(ipaddr);
		for (SnmpTreeNode node : nodes) {
			node.setStatus(state);
		}
	}

	/**
	 * Rescans on every call instead of caching, so flag reads and writes go to whichever node is
	 * currently first. Vector.firstElement throws NoSuchElementException when nothing matches.
	 */
	private SnmpTreeNode getFirstNode(InetAddress ipaddr) {
		Vector<SnmpTreeNode> nodes = this.gui.scanDevice(ipaddr);
		return (SnmpTreeNode) nodes.firstElement();
	}

}
