/*
 * Swing desk tool that finds, lists and upgrades networked devices, each held as a Talbeno entry
 * in a TalbenoTableModel shown by the static deviceTable. The constructor builds the window, then
 * starts a DHCP/BOOTP responder thread on UDP port 67 and a TFTP service; the responder picks
 * addresses by matching request MACs against table entries. Entries come from a browse scan, from
 * the Add button, from a list file or from a progress report that names an unknown host. Entries
 * added by hand, from a list file or present at startup are queried over SNMP, and
 * onResponseFromPeer parses the reply into MAC, device name and version. Talbeno.xml is rewritten
 * with IP/MAC pairs after a browse and after an add, and Upgrade sends each flagged device a
 * one-byte UDP packet and an SNMP message.
 */
package talbeno;

import com.galberio.SNMP.Asn1Value;
import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.Session;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpPdu;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.SNMP.Varbind;
import com.galberio.awt.Framer;
import com.galberio.util.ExampleFileFilter;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.dhcp4java.DHCPOption;
import org.dhcp4java.DHCPPacket;
import org.dhcp4java.DHCPResponseFactory;
import org.jdesktop.layout.GroupLayout;
import org.tftpd.Tftpd;
import org.tftpd.TftpdListen;
import org.tftpd.TftpdSend;

public class TalbenoManager extends JFrame implements IdleSnmpListener,
		SnmpRespHandler {
	static private boolean enabled = false;
	static private int lastIndex = -1;

	static private String[] defaultAddresses = { "192.168.2.20",
			"192.168.2.21", "192.168.2.22", "192.168.2.23", "192.168.2.24",
			"192.168.2.25", "192.168.2.26", "192.168.2.27", "192.168.2.28",
			"192.168.2.29", "192.168.2.30", "192.168.2.31", "192.168.2.32",
			"192.168.2.33", "192.168.2.34", "192.168.2.35", "192.168.2.36",
			"192.168.2.37", "192.168.2.38", "192.168.2.39", "192.168.2.40",
			"192.168.2.41", "192.168.2.42", "192.168.2.43", "192.168.2.44",
			"192.168.2.45", "192.168.2.46", "192.168.2.47", "192.168.2.48",
			"192.168.2.49", "192.168.2.50", "192.168.2.51", "192.168.2.52",
			"192.168.2.53", "192.168.2.54", "192.168.2.55", "192.168.2.56",
			"192.168.2.57", "192.168.2.58", "192.168.2.59", };

	/**
	 * Set while a browse scan runs, so another Browse click is ignored until the scan thread
	 * clears it again.
	 */
	boolean scanning = false;
	/**
	 * Listener callbacks that do no work here; isReady always reports false.
	 */
	public final boolean isReady() {
		return false;
	}

	public final void onIdleTick(int unknownHosts) {
	}

	public final void onIdle() {
	}

	/**
	 * Handles replies to the three-OID get from queryDevice: varbind 0 becomes the MAC, 1 the
	 * trimmed device name and 2 the version, so the OID order in queryDevice must stay in step
	 * with these indexes. Every entry whose IP equals the sender's is updated and marked
	 * aliveState 2.
	 */
	public final void onResponseFromPeer(SnmpMessage message, Peer sender) {
		String address = sender.address.getHostAddress();
		for (Talbeno talbeno : ((TalbenoTableModel) deviceTable.getModel()).entries) {
			if (talbeno.ipAddress.equals(address)) {
				// The string content is turned back into raw bytes through ISO-8859-1, which maps
				// each char from 0 to 255 to exactly one byte.
				byte[] text = ((String) message.pdu.varbinds.elementAt(0).value.content).getBytes(StandardCharsets.ISO_8859_1);
				if (text != null && text.length > 0) {
					byte nibble;
					String[] symbols = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
					StringBuffer buffer = new StringBuffer(text.length << 1);
					// Only the first six bytes are formatted, so the value must hold at least six.
					// Each byte gives two lowercase hex digits and bytes are joined by '-': for
					// 0xAB the high nibble is (0xAB & 0xF0) >>> 4 = 0x0A, giving 'a', and the low
					// nibble 0x0B gives 'b'. The result has 17 characters, like 00-1a-2b-3c-4d-5e.
					for (int i = 0; i < 6; i++) {
						byte high = text[i];
						// Masking with 0xF0 before the shift drops the sign bits added when the
						// byte is promoted to int, so a negative byte still yields an index from 0
						// to 15.
						nibble = (byte) ((0xF0 & high) >>> 4);
						nibble &= 0x0F;
						buffer.append(symbols[nibble]);
						nibble = text[i];
						nibble &= 0x0F;
						buffer.append(symbols[nibble]);
						if(i != 5) {
							buffer.append('-');
						}
					}
					talbeno.macAddress = new String(buffer);
				} else {
					talbeno.macAddress = null;
				}
				talbeno.device = ((String) message.pdu.varbinds.elementAt(1).value.content).trim();
				// Everything before character index 37 of the third value is dropped; a value
				// shorter than 37 characters throws.
				talbeno.version = ((String) message.pdu.varbinds.elementAt(2).value.content).substring(37);
				talbeno.aliveState = 2;
			}
		}
		deviceTable.repaint();
	}
	
	/**
	 * A second discovery path. The host is asked directly over the CommThread protocol, and only a
	 * "TalbeNo 100 plus" reply is taken as a device.
	 */
	public final void onResponseFromAddress(SnmpMessage message, InetAddress sender) {
		// A fresh CommThread is used for each call, and its browse data is cleared before the
		// single request to the sender's address.
		CommThread t = new CommThread();

		try {
			t.clearBrowseData();
			t.sendRequest(t.socket, (short) 0x10, sender.getHostAddress(), 0xFFFF);
			t.receiveResponse(t.socket);
			// The calling thread is blocked for 900 ms after the single receive, and only then is
			// browseEntries[0] read.
			Thread.sleep(900);
				
			for (Talbeno talbeno : ((TalbenoTableModel) deviceTable.getModel()).entries) {
				if (talbeno.ipAddress.equals(sender.getHostAddress())) {
					// Only the first browse entry is checked. Its description from index 26 on
					// becomes the version, and readArpTable then refreshes the MACs of the whole
					// table.
					if(t.browseEntries[0].name.length() > 0 && t.browseEntries[0].description.startsWith("TalbeNo 100 plus")) {
						talbeno.version = t.browseEntries[0].description.substring(26);
						talbeno.device = t.browseEntries[0].name;
						talbeno.aliveState = 2;
						readArpTable();
					} else {
						// A device that answers but not as a TalbeNo is still marked 2 if it
						// replies to a 3-second reachability probe; otherwise it gets 1.
						if (sender.isReachable(3000)) {
							talbeno.aliveState = 2;
						} else {
							talbeno.aliveState = 1;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Reached even when a step above threw, because every exception in the block is swallowed.
		deviceTable.repaint();
	}

	public final void onTrap(int generic, int specific, InetAddress sender) {
		// onResponseFromAddress never reads its message argument, so passing null does not affect
		// it; a trap therefore triggers the same direct probe of its sender.
		onResponseFromAddress((SnmpMessage) null, sender);
	}

	public final void onTimeout() {
	}
	
	/** Creates new form TalbenoManager */
	public TalbenoManager() {
		// initComponents must run first, because it creates the static deviceTable that
		// findAddressByMac, setStatus and setProgress read.
		initComponents();
		this.setTitle("Talbeno Manager 1.0");
		this.setIconImage(new ImageIcon(TalbenoManager.class.getResource("image/cpu.png")).getImage());
		Framer.centerWindow(this, 800, 600);
		TalbenoManager talbeno = this;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// If port 67 cannot be bound, the SocketException shows an error dialog and
					// only this thread ends; the window keeps working.
					DatagramSocket socket = new DatagramSocket(67);
					while (true) {
						try {
							// A new 1500-byte buffer is used for each packet, and the same
							// DatagramPacket object is reused to send the reply.
							byte[] buffer = new byte[1500];
							DatagramPacket packet;
							packet = new DatagramPacket(buffer, buffer.length);
							socket.receive(packet);

							DHCPPacket incomingPacket = DHCPPacket.getPacket(packet);

							DHCPOption[] options = new DHCPOption[2];
							options[0] = DHCPOption.newOptionAsInetAddress((byte) 0x01, InetAddress
									.getByName("255.255.0.0"));
							options[1] = DHCPOption.newOptionAsInetAddress((byte) 0x36,
									InetAddress.getLocalHost());

							// Packets whose n() byte is 7 are logged as releases and get no reply.
							if (incomingPacket.n().byteValue() == 7) {
								System.out.println("DHCP Release");
								continue;
							}

							DHCPPacket outgoingPacket;
							// A byte value of 1 goes to factory method a and any other value to b.
							// Both receive the address from findAddressByMac, the value 30 * 1000,
							// the local host and the same options; when no entry matches, the null
							// from findAddressByMac is passed on as is.
							if (incomingPacket.n().byteValue() == 1) {
								outgoingPacket = DHCPResponseFactory.a(
										incomingPacket, findAddressByMac(incomingPacket.c()),
										30 * 1000, InetAddress.getLocalHost(),
										"ciao", options);
							} else {
								outgoingPacket = DHCPResponseFactory.b(
										incomingPacket, findAddressByMac(incomingPacket.c()),
										30 * 1000, InetAddress.getLocalHost(),
										"ciao", options);
							}
							outgoingPacket.a(InetAddress.getLocalHost());
							outgoingPacket
									.setAddrPort(DHCPResponseFactory.getDefaultSocketAddress(
											incomingPacket, outgoingPacket
													.l()));
							packet.setAddress(InetAddress
									.getByName("255.255.255.255"));
							packet.setPort(outgoingPacket.o());
							packet.setData(outgoingPacket.a());
							socket.send(packet);
						} catch (Exception e) {
							// Any failure with a single packet is printed as Ignored!, and the
							// loop goes on to wait for the next packet.
							System.out.println("Ignored!");
						}
					}
				} catch (SocketException e) {
					JOptionPane.showMessageDialog(talbeno, "Cannot start DHCP/BOOTP service", "Talbeno Manager", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		t.start();

		try {
			// The TFTP service is started with no arguments and receives this window through
			// TftpdSend.setManager; if it fails, only a dialog is shown.
			Tftpd.start(new String[]{});
			TftpdSend.setManager(talbeno);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(talbeno, "Cannot start TFTP service", "Talbeno Manager", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		browseButton = new JButton();
		addButton = new JButton();
		deleteButton = new JButton();
		loadFirmwareButton = new JButton();
		firmwarePathField = new JTextField();
		upgradeButton = new JButton();
		tableScrollPane = new JScrollPane();
		deviceTable = new JTable();
		telnetButton = new JButton();
		printButton = new JButton();
		progressBar = new JProgressBar();
		loadListButton = new JButton();

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		browseButton.setText("Browse");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// A CommThread is created on every click, but it is used only when no scan is
				// already running.
				CommThread t = new CommThread();
				if (!scanning) {
					scanning = true;
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					Thread thread = new Thread(new Runnable() {
						@SuppressWarnings("static-access")
						public void run() {
							// The scan runs ten rounds; the bar advances by 10 per round and
							// reaches 100 on the last one.
							int timeout = 10;
							progressBar.setVisible(true);
							Talbeno talbeno;
							t.clearBrowseData();
							Map<String, Talbeno> talbenoMap = new HashMap<String, Talbeno>();
							for (int i = 0; i < timeout; i++) {
								progressBar.setValue((i+1) * 10);
								// Each round requests a fresh browse and reads browseEntries from
								// 0 up to browseCount. Matching entries go into a map keyed by IP,
								// so a device seen in several rounds ends up once, as its latest
								// sighting.
								t.requestBrowse();
								int n = 0;
								try {
									for (n = 0; n < t.browseCount; n++) {
										if(t.browseEntries[n].name.length() > 0 && t.browseEntries[n].description.startsWith("TalbeNo 100 plus")) {
											talbeno = new Talbeno();
											talbeno.ipAddress = t.browseEntries[n].ipAddress;
											talbeno.version = t.browseEntries[n].description.substring(26);
											talbeno.device = t.browseEntries[n].name;
											talbeno.aliveState = 2;
											talbenoMap.put(talbeno.ipAddress, talbeno);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									// Responses are drained until receiveResponse returns
									// non-zero, before the next round sends its request.
									while(t.receiveResponse(t.socket) == 0) {
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							Collection<Talbeno> c = talbenoMap.values();
							Vector<Talbeno> v = new Vector<Talbeno>();
							for (Talbeno i : c) {
								for (Talbeno k : ((TalbenoTableModel) deviceTable.getModel()).entries) {
									if(k.ipAddress.equals(i.ipAddress)) {
										v.add(k);
									}
								}
								((TalbenoTableModel) deviceTable.getModel()).entries.add(i);
							}
							for (Talbeno m : v) {
								((TalbenoTableModel) deviceTable.getModel()).entries.remove(m);
							}

							// The MACs of all entries are taken from the ARP cache before the list
							// is saved, so Talbeno.xml stores those values.
							readArpTable();

							XMLEncoder x;
							try {
								// Talbeno.xml is rewritten as alternating IP and MAC objects, one
								// pair per entry; a reader must keep this pairing. A missing or
								// unwritable file is silently skipped.
								x = new XMLEncoder(new BufferedOutputStream(new FileOutputStream("Talbeno.xml")));
								for(Talbeno i : ((TalbenoTableModel) deviceTable.getModel()).entries) {
									x.writeObject(i.ipAddress);
									x.writeObject(i.macAddress);
								}
								x.close();
							} catch (FileNotFoundException e) {
							}
							// The cursor is restored and the bar hidden and reset; the scanning
							// flag is released last, so no new scan can start before this cleanup.
							setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							progressBar.setVisible(false);
							progressBar.setValue(0);
							scanning  = false;
							deviceTable.createDefaultColumnsFromModel();
						}
					});
					thread.start();
				}
			}
		});

		addButton.setText("Add");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Cancel returns null and adds nothing; any other text is added unchecked as the
				// IP, then saved and queried.
				String ipAddress = JOptionPane.showInputDialog(TalbenoManager.this, "Please insert the Talbeno IP address", "Talbeno", JOptionPane.QUESTION_MESSAGE);
				if (ipAddress == null)
					return;
				Talbeno talbeno = new Talbeno();
				talbeno.ipAddress = ipAddress;
				((TalbenoTableModel) deviceTable.getModel()).entries.add(talbeno);
				XMLEncoder x;
				try {
					// This is the same Talbeno.xml rewrite as after a scan; the new entry's MAC is
					// still null at this point.
					x = new XMLEncoder(new BufferedOutputStream(new FileOutputStream("Talbeno.xml")));
					for(Talbeno i : ((TalbenoTableModel) deviceTable.getModel()).entries) {
						x.writeObject(i.ipAddress);
						x.writeObject(i.macAddress);
					}
					x.close();
				} catch (FileNotFoundException e) {
				}
				deviceTable.createDefaultColumnsFromModel();
				// The reply to this query fills in the MAC, name and version later, through
				// onResponseFromPeer.
				queryDevice(talbeno);
			}
		});

		deleteButton.setText("Delete");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					((TalbenoTableModel) deviceTable.getModel()).entries.remove(deviceTable.getSelectedRow());
					deviceTable.createDefaultColumnsFromModel();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(TalbenoManager.this, "Please select some device.", "Talbeno", JOptionPane.WARNING_MESSAGE);
				}
			}
		});

		loadFirmwareButton.setText("Load firmware");
		loadFirmwareButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				final JFileChooser fileChooser = new JFileChooser();
				
				fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
					
					public boolean accept(File f) {
						// Only directories and files named exactly TINI400 are offered. The file
						// itself is not used; only its parent folder becomes the TFTP root and the
						// path shown in the field.
						if ((f.isDirectory()) || (f.getName().equals("TINI400")))
							return true;
						else
							return false;
					}
					public String getDescription() {
						return "Talbeno upgrade file";
					}
				});

				int returnVal = fileChooser.showOpenDialog(TalbenoManager.this);
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					firmwarePathField.setText(file.getParent());
					TftpdListen.rootDirectory = file.getParent();
					// Upgrade stays disabled from startup until a firmware folder has been chosen.
					upgradeButton.setEnabled(true);
				}
			}
		});

		firmwarePathField.setEditable(false);

		upgradeButton.setText("Upgrade");
		upgradeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if(JOptionPane.showConfirmDialog(TalbenoManager.this, "Are you sure to perform upgrade on the selected devices?",
						"Confirm", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
					return;
				// One packet holding the single byte 0x11 is reused and sent to UDP port 33000 of
				// each selected device.
				byte[] b = new byte[] {0x11};
				DatagramPacket packet = new DatagramPacket(b, b.length);
				for(Talbeno i : ((TalbenoTableModel) deviceTable.getModel()).entries) {
					// Entries not marked for upgrade are skipped; entries without a MAC of at
					// least 17 characters get one dialog each and are skipped as well.
					if(!i.upgrade)
						continue;
					if(i.macAddress == null || i.macAddress.length() < 17) {
						JOptionPane.showMessageDialog(TalbenoManager.this, "Can't perform upgrade without MAC address.");
						continue;
					}
					try {
						packet.setAddress(InetAddress.getByName(i.ipAddress));
						packet.setPort(33000);
						DatagramSocket socket = new DatagramSocket();
						socket.send(packet);

						Peer peer = null;
						peer = new Peer(InetAddress.getByName(i.ipAddress), 161);
						// Three 500 ms timeouts are set on the peer, as in queryDevice.
						peer.timeouts = new int[] {500, 500, 500};
						Session session = null;
						session = new Session(peer, TalbenoManager.this);
						session.addResponseHandler(TalbenoManager.this);

						OID oidsToQueryEnterprise = null;
						Asn1Value requestValue = null;
						Varbind varbindToQueryEnterprise = null;
						SnmpPdu pduQueryEnterprise = null;
						SnmpMessage msg = null;
						Vector<Varbind> requestVarbinds2;
						requestVarbinds2 = new Vector<Varbind>();
						// A message with one varbind, holding the integer value 2, is built with
						// PDU type 163 and the entry's community, then encoded and sent.
						oidsToQueryEnterprise = new OID("1.3.6.1.4.1.5491.6.8.1.0");
						requestValue = new Asn1Value((long) 0x02);
						varbindToQueryEnterprise = new Varbind(oidsToQueryEnterprise, requestValue);
						requestVarbinds2.addElement(varbindToQueryEnterprise);
						peer.readCommunity = i.community;
						pduQueryEnterprise = new SnmpPdu(163);
						pduQueryEnterprise.addVarbinds(requestVarbinds2);
						msg = new SnmpMessage(peer.readCommunity, pduQueryEnterprise);
						session.prepareSendPacket(msg.encodePdu().encode());
						session.send();
					} catch (Exception e) {
						// A failure for one device is printed, and the loop moves on to the next
						// device.
						e.printStackTrace();
					}
				}
			}
		});

		// Placeholder model; it is replaced by TalbenoTableModel at the end of this method.
		deviceTable.setModel(new DefaultTableModel(
				new Object [][] {
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null}
				},
				new String [] {
						"Title 1", "Title 2", "Title 3", "Title 4"
				}
		));
		tableScrollPane.setViewportView(deviceTable);

		telnetButton.setText("Telnet");
		telnetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					// With no selection, elementAt(-1) throws and the selection warning is shown;
					// the same warning appears if the command cannot be started.
					Talbeno talbeno = ((TalbenoTableModel) deviceTable.getModel()).entries.elementAt(deviceTable.getSelectedRow());
					Runtime runtime = Runtime.getRuntime();
					// Only a resolved numeric address reaches the command line
					runtime.exec("cmd /c start telnet " + InetAddress.getByName(talbeno.ipAddress).getHostAddress());
				} catch (Exception e) {
					JOptionPane.showMessageDialog(TalbenoManager.this, "Please select some device.", "Talbeno", JOptionPane.WARNING_MESSAGE);
				}
			}
		});

		printButton.setText("Print...");
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					// The header is the current date as text and the footer numbers each page
					// through {0}; print errors and cancels are ignored.
					deviceTable.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat("" + new Date()), new MessageFormat("Upgrade report page {0}"));
				} catch (Exception e) {
				}
			}
		});

		loadListButton.setText("Load list");
		loadListButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int returnVal;

				try {
					JFileChooser jfc = new JFileChooser();	
					// Only files ending in .tree are listed. Any error while reading or parsing
					// the chosen file is printed, and the table keeps the rows that were loaded
					// before the error.
					ExampleFileFilter filter = new ExampleFileFilter();
					filter.addExtension("tree");
					filter.setDescription("PowerNETGuard device list");
					jfc.setFileFilter(filter);
					returnVal = jfc.showOpenDialog(TalbenoManager.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						loadDeviceList(jfc.getSelectedFile().getAbsolutePath());
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(tableScrollPane, GroupLayout.DEFAULT_SIZE, 574, Short.MAX_VALUE)
								.add(layout.createSequentialGroup()
										.add(browseButton)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(addButton)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(deleteButton)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(loadListButton)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 182, Short.MAX_VALUE)
										.add(printButton)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(telnetButton))
										.add(layout.createSequentialGroup()
												.add(loadFirmwareButton)
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(firmwarePathField, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(upgradeButton)
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 160, Short.MAX_VALUE)
												.add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
												.addContainerGap())
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(browseButton)
								.add(addButton)
								.add(deleteButton)
								.add(telnetButton)
								.add(printButton)
								.add(loadListButton))
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(tableScrollPane, GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(layout.createParallelGroup(GroupLayout.TRAILING)
										.add(layout.createParallelGroup(GroupLayout.BASELINE)
												.add(loadFirmwareButton)
												.add(firmwarePathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.add(upgradeButton))
												.add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addContainerGap())
		);

		// The real model replaces the placeholder, and every entry it starts with is queried over
		// SNMP at once; progress bar cells are drawn by BarRenderer.
		TalbenoTableModel model = new TalbenoTableModel();
		deviceTable.setModel(model);
		for(Talbeno i : model.entries) {
			queryDevice(i);
		}
		deviceTable.setDefaultRenderer(JProgressBar.class, new BarRenderer());
		deviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		progressBar.setVisible(false);
		upgradeButton.setEnabled(false);
		pack();
	}

	/**
	 * Each entry's 17-character MAC, such as 00-1a-2b-3c-4d-5e, is turned into 12 uppercase hex
	 * digits (001A2B3C4D5E) from the pairs at 0, 3, 6, 9, 12 and 15, then compared exactly with
	 * mac. The first match's IP is resolved and returned. Entries whose MAC is null or too short
	 * throw and are skipped, and when nothing matches the result is null.
	 */
	private static InetAddress findAddressByMac(String mac) {
		for(Talbeno i : ((TalbenoTableModel) deviceTable.getModel()).entries) {
			try {
				String ms = (i.macAddress.substring(0, 2).toUpperCase() +
						i.macAddress.substring(3, 5).toUpperCase() +
						i.macAddress.substring(6, 8).toUpperCase() +
						i.macAddress.substring(9, 11).toUpperCase() +
						i.macAddress.substring(12, 14).toUpperCase() +
						i.macAddress.substring(15, 17)).toUpperCase();

				if (mac.equals(ms)) {
					System.out.println(i.ipAddress + " assigned to " + i.macAddress);
					return InetAddress.getByName(i.ipAddress);
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	private void loadDeviceList(String filename) throws IOException {
		// The whole file is read one byte at a time, each byte becoming one char; the text is then
		// split into lines on \n and the first line is skipped.
		FileInputStream fis = new FileInputStream(filename);
		String tmp = "";
		int c = fis.read();
		while(c != -1) {
			tmp += (char) c;
			c = fis.read();
		}
		fis.close();
		StringTokenizer st = new StringTokenizer(tmp, "\n");
		st.nextToken();
		new Vector<Object>();
		while(st.hasMoreTokens() == true) {
			// Each empty field receives a single space, so StringTokenizer, which merges
			// consecutive commas, keeps the column positions: a,,b becomes a, ,b, and a leading or
			// trailing empty field becomes a space too.
			StringTokenizer tmpTokenizer = new StringTokenizer(st.nextToken().replaceAll("(?<=^|,)(?=,|$)", " "), ",");
			// Column 1 is skipped, column 2 is the name and column 3 the address, and rows whose
			// address is dummy are skipped. A row with fewer than three columns throws out of this
			// method and ends the load.
			tmpTokenizer.nextToken();
			String name = tmpTokenizer.nextToken();
			String addr = tmpTokenizer.nextToken();
			if(addr.equals("dummy"))
				continue;
			String gw = null;
			// Eleven more columns are read in order and only the last one, the community, is kept,
			// so the community is the fourteenth column. A row that runs short of these columns
			// throws inside the try and is dropped silently.
			try {
				String mask = tmpTokenizer.nextToken();
				gw = tmpTokenizer.nextToken();
				String name_server_1 = tmpTokenizer.nextToken();
				String name_server_2 = tmpTokenizer.nextToken();
				String address_syntax = tmpTokenizer.nextToken();
				String port_syntax = tmpTokenizer.nextToken();
				String port_assign = tmpTokenizer.nextToken();
				String port_number = tmpTokenizer.nextToken();
				String security = tmpTokenizer.nextToken();
				String priv_sec = tmpTokenizer.nextToken();
				String community = tmpTokenizer.nextToken();

				Talbeno talbeno = new Talbeno();
				talbeno.ipAddress = addr;
				talbeno.device = name;	
				talbeno.community = community;
				((TalbenoTableModel) deviceTable.getModel()).entries.add(talbeno);
				queryDevice(talbeno);
			} catch (Exception e) {
			}
		}
		deviceTable.createDefaultColumnsFromModel();
	}

	/**
	 * Starts an asynchronous get of three OIDs on port 161, with three 500 ms timeouts. The
	 * reply's varbinds are read by onResponseFromPeer by index 0, 1 and 2 in this order. An
	 * address that cannot be resolved, or any other failure, is ignored and leaves the entry
	 * unchanged.
	 */
	private void queryDevice(Talbeno talbeno) {
		try {
			Peer peer = null;
			peer = new Peer(InetAddress.getByName(talbeno.ipAddress), 161);
			peer.timeouts = new int[] {500, 500, 500};
			Session session = null;
			session = new Session(peer, this);
			session.addResponseHandler(this);
			Vector<OID> requestOids = new Vector<OID>();
			requestOids.addElement(new OID("1.3.6.1.2.1.2.2.1.6"));
			requestOids.addElement(new OID("1.3.6.1.4.1.5491.6.6.2.0"));
			requestOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.1.3.0"));
			session.getAsync(requestOids);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs arp -a, waits 500 ms and reads only the bytes available at that moment. The output is
	 * split on whitespace runs that contain two consecutive spaces; the first four tokens are
	 * dropped as a header, and each following triple gives an address, a MAC and a third column
	 * that is discarded.
	 */
	public static void readArpTable() {

		Process p;
		Runtime runtime;
		InputStream is;
		byte[] b;
		String table;
		try {
			runtime = Runtime.getRuntime();
			p = runtime.exec("arp -a");
			is = p.getInputStream();
			Thread.sleep(500);
			b = new byte[is.available()];
			is.read(b);
			table = new String(b);
			Scanner s = new Scanner(table).useDelimiter("\\s*  \\s*");
			s.next();
			s.next();
			s.next();
			s.next();
			Map<String, String> arpTable = new HashMap<String, String>();
			while(s.hasNext()){
				arpTable.put(s.next(), s.next());
				s.next();
			}
			// Every entry's macAddress is overwritten here and becomes null for addresses missing
			// from the output; if parsing threw earlier, this loop never runs and every entry
			// stays unchanged.
			Iterator<Talbeno> i = ((TalbenoTableModel) deviceTable.getModel()).entries.iterator();
			while(i.hasNext()) {
				Talbeno talbeno = i.next();
				talbeno.macAddress = arpTable.get(talbeno.ipAddress);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Sets the status text on every entry with the sender's IP; a sender not in the table changes
	 * nothing.
	 */
	public static void setStatus(String string, InetAddress sender) {
		for (Talbeno talbeno : ((TalbenoTableModel) deviceTable.getModel()).entries) {
			if (talbeno.ipAddress.equals(sender.getHostAddress())) {
				talbeno.status = string;
			}
		}
		deviceTable.repaint();
	}
	/**
	 * Stores the progress and the In progress status on each matching entry; if none matches, a
	 * new entry is added for the sender's address, so transfers from hosts that are not listed
	 * still appear.
	 */
	public static void setProgress(int value, InetAddress sender) {
		boolean flag = true;
		for (Talbeno talbeno : ((TalbenoTableModel) deviceTable.getModel()).entries) {
			if (talbeno.ipAddress.equals(sender.getHostAddress())) {
				talbeno.uploadProgress = value;
				talbeno.status = "In progress";
				flag = false;
			}
		}
		if (flag==true) {
			Talbeno talbeno = new Talbeno();
			talbeno.ipAddress = sender.getHostAddress();
			talbeno.uploadProgress = value;
			talbeno.status = "In progress";
			((TalbenoTableModel) deviceTable.getModel()).entries.add(talbeno);
			deviceTable.createDefaultColumnsFromModel();
		}
		deviceTable.repaint();
	}


	private JButton browseButton;
	private JButton addButton;
	private JButton deleteButton;
	private JButton loadFirmwareButton;
	private JButton upgradeButton;
	private JButton telnetButton;
	private JButton printButton;
	private JButton loadListButton;
	private JScrollPane tableScrollPane;
	/**
	 * Static, so the static methods and the DHCP thread share this single table; it is created in
	 * initComponents.
	 */
	static JTable deviceTable;
	private JTextField firmwarePathField;
	JProgressBar progressBar;

}
