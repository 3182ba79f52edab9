/*
 * Builds the main window for one UPS. It loads two config files, then builds a View menu, a
 * Commands menu and the Standard and Scheme tabs, and only then creates a UdpLegacyClient that
 * gets the StandardPane. The menu handlers and both inner dialogs act on that one shared client
 * field: they change its host, port or unit id, reopen its socket, or send it shutdown, test and
 * IP-configuration data. The client runs only once startClient puts it on its own thread, and
 * closing the window calls its stop2.
 */
package Venus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.awt.Framer;
import com.galberio.graph.DataLogView;
import com.galberio.graph.SchemePane;
import com.galberio.graph.StandardPane;
import com.galberio.graph.StandardPane2;
import com.galberio.protocols.UdpLegacyClient;
import com.galberio.util.UpsApp;
import com.lanrotor.util.ConfigFile;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class UPSViewer extends UpsApp {
  
	/**
	 * Shared by every menu handler and both inner dialogs; each constructor assigns it as its last
	 * step.
	 */
	UdpLegacyClient client;
	private StandardPane standardPane;
	private SchemePane schemePane;
  
	/**
	 * Uses unit id 1; the int constructor below differs only in passing its argument as the unit
	 * id.
	 */
	UPSViewer() {
		super("Ups Viewer with Java(TM) technology!");
		// A failure is only printed, so if the first file fails the second is never loaded and the
		// window is still built.
		try {
			loadCommonSettings(new ConfigFile("jupsmon.ini"));
			loadSystemSettings(new ConfigFile("upsmon.ini"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run before the client is created, because buildMenuBar assigns standardPane and the
		// client constructor receives it.
		buildMenuBar();
		// Loopback fallback, kept only if the local host lookup below throws; otherwise this
		// machine's own address replaces it.
		String s = "127.0.0.1";
		try {
			s = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The port is fixed here; the ChooseUPS dialog can change host, port and unit id later.
		client = new UdpLegacyClient(s, 33000, 1, standardPane, loadErrorCode);
	}  
	UPSViewer(int i) {
		super("Ups Viewer with Java(TM) technology!");
		try {
			loadCommonSettings(new ConfigFile("jupsmon.ini"));
			loadSystemSettings(new ConfigFile("upsmon.ini"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		buildMenuBar();
		String s = "127.0.0.1";
		try {
			s = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		client = new UdpLegacyClient(s, 33000, i, standardPane, loadErrorCode);
	}

	private void buildMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("View");
		menuBar.add(menu);
		JMenuItem i = menu.add(new JMenuItem("Change UPS"));
		i.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				ChooseUPS chooseUPS = new ChooseUPS(UPSViewer.this);
				chooseUPS.setVisible(true);
			}
		});
		menu.addSeparator();
		i = menu.add(new JMenuItem("Data Log"));
		i.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				DataLogView dlv = new DataLogView(UPSViewer.this, true);
				dlv.setVisible(true);
			}
		});

		//
		//	Commands
		//

		JMenu menu2 = new JMenu("Commands");
		menuBar.add(menu2);

		i = menu2.add(new JMenuItem("Shutdown"));
		i.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Cancelling the prompt returns null, and both that and a non-numeric answer make
				// parseInt throw NumberFormatException, so no state is set in either case.
				String s = JOptionPane.showInputDialog(UPSViewer.this, ResourceBundle.getBundle("i18n/ups").getString("howmanysec"), "UPSViewer", JOptionPane.QUESTION_MESSAGE);
				client.setState(Integer.parseInt(s), true);
			}
		});


		i = menu2.add(new JMenuItem("Shutdown & restart"));
		i.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Seconds are asked first, then minutes; both must parse before sendCommand
				// receives them in that order.
				String s = JOptionPane.showInputDialog(UPSViewer.this, ResourceBundle.getBundle("i18n/ups").getString("howmanysec"), "UPSViewer", JOptionPane.QUESTION_MESSAGE);
				String s1 = JOptionPane.showInputDialog(UPSViewer.this, ResourceBundle.getBundle("i18n/ups").getString("howmanymin"), "UPSViewer", JOptionPane.QUESTION_MESSAGE);
				client.sendCommand(Integer.parseInt(s), Integer.parseInt(s1));
			}
		});

		i = menu2.add(new JMenuItem("Battery test"));
		i.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				
				String s1 = ResourceBundle.getBundle("i18n/ups").getString("test");

				int returnValue = JOptionPane.showConfirmDialog(UPSViewer.this, s1, "UPSViewer", JOptionPane.OK_CANCEL_OPTION);
				
				// 0 is JOptionPane.OK_OPTION, so the level is set only on OK; Cancel or closing
				// the dialog does nothing.
				if(returnValue == 0) {
					client.setLevel(5);
				}
			}
		});
		
		i = menu2.add(new JMenuItem("Change IP"));
		i.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				RemoteIPConf tcpIPSetting = new RemoteIPConf(UPSViewer.this);
				tcpIPSetting.setVisible(true);
			}
		});
	
		
		setJMenuBar(menuBar);

		// schemePane is assigned inside this call so the same SchemePane instance is both handed
		// to the StandardPane and added as the second tab; vendor is inherited from UpsApp.
		standardPane = new StandardPane(StandardPane2.Type.MONOMONO, vendor, schemePane = new SchemePane());
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);

		tabbedPane.addTab("Standard", standardPane);
		tabbedPane.addTab("Scheme", schemePane);

		getContentPane().add(tabbedPane);
		
		Framer.centerWindow(this, 600, 460);
		
		// Closing the window stops the client through stop2.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				client.stop2();
			}
		});
		setVisible(true);
	}

	/**
	 * Each call starts another thread on the same client, so it belongs once, after construction.
	 */
	final void startClient() {
		Thread t = new Thread(client);
		t.start();
	}
	
	class RemoteIPConf extends JDialog {
		/**
		 * The three prefilled MAC octets get disabled by the constructor, so only the last three
		 * are typed; all six are parsed as hexadecimal.
		 */
		JTextField[] macFields = {
				new JTextField("00"),	
				new JTextField("60"),
				new JTextField("35"),
				new JTextField(),	
				new JTextField(),	
				new JTextField(),
		};
		
		JTextField[] ipFields = {
				new JTextField(),		
				new JTextField(),	
				new JTextField(),
				new JTextField(),
		};

		JTextField[] netmaskFields = {
				new JTextField(),		
				new JTextField(),	
				new JTextField(),
				new JTextField(),
		};
			
		private JButton configureButton = new JButton("Configure");
	
		RemoteIPConf(UPSViewer upsviewer) {
			super(upsviewer, "Remote IP Configure", true);
			
			// Disables every field that already has text, which here means the first three.
			for(JTextField f : macFields) {
				if(!f.getText().equals(""))
					f.setEnabled(false);
			}
			setLayout(new FlowLayout());
			configureButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Packs 14 bytes: indexes 0-3 hold the IP octets in decimal, 4-9 the MAC
					// octets in hex, and 10-13 the netmask octets in decimal. Each value is cast
					// to a byte, so an IP octet typed as 192 is stored as -64, bit pattern 0xC0.
					byte[] data = new byte[14];
					int index = 0;
					for(JTextField f	: ipFields) {
						// An empty or non-numeric field throws NumberFormatException out of the
						// listener, so nothing is broadcast.
						data[index++] = (byte)Integer.parseInt(f.getText());
					}	
					for(JTextField f : macFields) {
						data[index++] = (byte)Integer.parseInt(f.getText(),16);
					}
					for(JTextField f : netmaskFields) {
						data[index++] = (byte)Integer.parseInt(f.getText());
					}	
					// The bytes are sent through the client's broadcast, and a telnet session is
					// then launched through the shell.
					client.broadcast(data);
					try {
						Runtime.getRuntime().exec("start telnet 10.1.10.16");
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			});
	
			FormLayout layout;
			DefaultFormBuilder builder;

			// Columns go label, gap, then 13dlu field columns alternating with 2dlu separator
			// columns, so each dash-and-field append advances four columns and the six MAC fields
			// fill all 23.
			layout = new FormLayout(
					"50dlu, 5dlu,13dlu,1dlu,2dlu,1dlu,13dlu,1dlu,2dlu,1dlu,13dlu,1dlu,2dlu,1dlu,13dlu,1dlu,2dlu,1dlu,13dlu,1dlu,2dlu,1dlu,13dlu");
			builder = new DefaultFormBuilder(layout);
			builder.setDefaultDialogBorder();

			builder.append("MAC Address", macFields[0]);	
			builder.append("-", macFields[1]);
			builder.append("-", macFields[2]);
			builder.append("-", macFields[3]);
			builder.append("-", macFields[4]);
			builder.append("-", macFields[5]);
			getContentPane().add(builder.getPanel());
			
			// Same pattern with 20dlu fields: the four IP fields fill all fifteen columns, so the
			// Netmask append starts a new row.
			layout = new FormLayout(		
			"50dlu, 5dlu,20dlu,2dlu,2dlu,2dlu,20dlu,2dlu,2dlu,2dlu,20dlu,2dlu,2dlu,2dlu,20dlu");
			builder = new DefaultFormBuilder(layout);
			builder.append("IP Address", ipFields[0]);	
			builder.append(".", ipFields[1]);
			builder.append(".", ipFields[2]);
			builder.append(".", ipFields[3]);
			builder.append("Netmask", netmaskFields[0]);	
			builder.append(".", netmaskFields[1]);
			builder.append(".", netmaskFields[2]);
			builder.append(".", netmaskFields[3]);
			
			getContentPane().add(builder.getPanel());
			getContentPane().add(configureButton);
			
			Framer.centerWindow(this, 350, 170);
		}
			
	}

	/**
	 * Modal dialog that edits the client's host, port and unit id, prefilled from the client's
	 * current values.
	 */
	class ChooseUPS extends JDialog {
		JTextField ipField;
		JTextField portField;
		JTextField deviceField;
	
		ChooseUPS(UPSViewer upsviewer) {
			super(upsviewer, "Choose the UPS", true);
	
			Framer.centerWindow(this, 250, 90);
	
			getContentPane().setLayout(new FlowLayout());
			getContentPane().add(new JLabel("IP"));
			getContentPane().add(ipField = new JTextField(client.getHost()));
			// Pressing Enter in the IP field does the same as OK. The host is set before port and
			// device are parsed, so a bad number leaves the new host applied but the socket not
			// reopened.
			ipField.addKeyListener(new KeyListener(){
				public void keyTyped(KeyEvent e) {
					if(e.getKeyChar()=='\n') {
						client.setHost(ipField.getText());
						client.setPort(Integer.parseInt(portField.getText()));
						client.setUnitId(Integer.parseInt(deviceField.getText()));
						ChooseUPS.this.setVisible(false);
						client.openSocket();
					}
				}
				public void keyPressed(KeyEvent e) {
				}
				public void keyReleased(KeyEvent e) {
				}
			});
	
			getContentPane().add(new JLabel("Port"));
			getContentPane().add(portField = new JTextField(""+client.getPort()));
	
			getContentPane().add(new JLabel("Device"));
			getContentPane().add(deviceField = new JTextField(""+client.getUnitId()));
	
			JButton browseButton;
			getContentPane().add(browseButton = new JButton("Browse"));
			// Browse applies port and unit id but not the IP field, then calls discover instead of
			// openSocket.
			browseButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e2) {
					client.setPort(Integer.parseInt(portField.getText()));
					client.setUnitId(Integer.parseInt(deviceField.getText()));
					setVisible(false);
					client.discover();
				}
			});
			
			JButton okButton;
			getContentPane().add(okButton = new JButton("OK"));
			// Applies all three fields, hides the dialog and then reopens the socket with the new
			// settings.
			okButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					client.setHost(ipField.getText());
					client.setPort(Integer.parseInt(portField.getText()));
					client.setUnitId(Integer.parseInt(deviceField.getText()));
					ChooseUPS.this.setVisible(false);
					client.openSocket();
				}
			});
			
		}
	}
	
}
