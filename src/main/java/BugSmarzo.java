/*
 * Opens a serial port, sets its line parameters, then writes one fixed byte frame to it every half
 * second without end. Setup happens once, and any of the four setup exceptions prints its trace
 * and returns before anything is written. Inside the loop any exception is printed and the next
 * cycle starts, so a failed write never stops the loop.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class BugSmarzo implements Runnable {
	
	public BugSmarzo() {
		Vector portList=new Vector();
	}

	public void run() {
		String PORT_NAMES = new String("COM2");

			System.out.println( "Initializing serial port "+PORT_NAMES+"..." );
	        Properties p = System.getProperties();
	        // The port name is also stored under the system property SERIAL_PORT_LIST before the
	        // port is looked up.
	        p.put("SERIAL_PORT_LIST", PORT_NAMES);
	        // Now use the new properties object
	        System.setProperties(p);
			SerialPort serialPort;
			OutputStream outputStream=null;
		try {
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(PORT_NAMES);
			serialPort = (SerialPort) portId.open("New serial i/o", 2000);
			serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
			// Line settings are 1200 baud, 8 data bits, 1 stop bit and no parity, and RTS is
			// raised after them.
			serialPort.setSerialPortParams(1200,
					SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1,
					SerialPort.PARITY_NONE);
			serialPort.setRTS(true);

		} catch (NoSuchPortException e) {
			e.printStackTrace();
			return;
		} catch (PortInUseException e) {
			e.printStackTrace();
			return;
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		int cont=0;
		for(;;)
			try {
				Thread.sleep(500);
				outputStream.write(new byte []{2, 33, 32, 71, 73, 51, 56, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
						32, 32, 32, 32, 85, 83, 67, 51, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 83, 87, 77,
						48, 49, 54, 45, 48, 49, 45, 48, 48, 49, 49, 49, 49, 48, 48, 49, 50, 48, 48, 48, 48, 48, 58,
						60, 58, 3});
			
							// cont counts the frames written so far and is printed together with a
							// short fixed byte string.
							System.out.println(cont+new String(new byte []{0x02,0x30,0x30,0x03}));
							cont++;
			} catch (Exception e) {
				e.printStackTrace();

			}
	}
	
}
