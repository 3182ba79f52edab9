/*
 * Talks to devices over UDP and keeps all of its state in static fields. A fixed 22-byte request
 * is sent to the limited broadcast address on port 33000. receiveResponse then waits briefly for
 * one datagram, decodes its 16-byte header and passes accepted responses to handleResponse, which
 * switches on the packet id. Identification and device-data replies fill shared CRielloData
 * buffers and status codes, while browse replies are checked and appended to browseEntries. The
 * constructor must run before clearBrowseData or any browse reply is handled, because only it
 * creates the socket and the 255 entry objects those code paths use.
 */
package talbeno;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

public class CommThread extends Thread {
	/**
	 * Its first six characters are written as bytes 16–21 of every request, so the string needs at
	 * least six characters.
	 */
	private static String	udpPassword	= "**0200";
	
	/**
	 * One shared buffer is reused by every receive, so parsed fields are only valid until the next
	 * call to receiveResponse.
	 */
	private static byte[] receiveBuffer = new byte[2000];
	/**
	 * Length of the last datagram, or 0 after a timeout or socket error; handleResponse uses it
	 * for its length checks.
	 */
	private static int receivedLength;

	private static byte[] sendBuffer = new byte[2000];
	
	static DatagramSocket socket;
	private static DatagramPacket sendPacket;
	private static DatagramPacket receivePacket;
	private static CRielloData rielloData;
	
	/**
	 * Header values of the last packet, each decoded as a little-endian 16-bit number.
	 */
	private static int packetId;
	private static int deviceNo;
	private static int requestFlag;
	private static int passwordField;
	
	/**
	 * One discovered device, filled from a browse reply (packet id 16).
	 */
	public class TBrowseData {
		public String description;
		public String ipAddress;
		public String name;
		byte protocolType;
		public int deviceNumber;
	}
	
	/**
	 * Sender IP for each browse slot, kept in step with browseEntries by index.
	 */
	private static String[] addresses = new String[255];
	
	/**
	 * Preallocated slots; only indexes below browseCount hold accepted entries, and slot
	 * browseCount is scratch space for the reply being checked.
	 */
	public static TBrowseData[] browseEntries = new TBrowseData[255];
	static int        browseCount;
	
	private static String senderAddress;
	
	
	public CommThread() {
		byte sequence[] = {1, 3, 4};
		try {
			socket = new DatagramSocket();
		} catch( SocketException se ){
			JOptionPane.showMessageDialog(null,
				"UDP Port cannot to be opened!");
			// Returning here leaves rielloData and the browse entries unset.
			return;
		}
		rielloData = new CRielloData();
		
		for (int i = 0; i < 255; i++) {
			browseEntries[i] = new TBrowseData();
			browseEntries[i].description = new String();
			browseEntries[i].ipAddress = new String();
			browseEntries[i].name = new String();
			browseEntries[i].protocolType = 0;
			browseEntries[i].deviceNumber = 0;
			
			addresses[i] = "";
		}

	}
	
	/**
	 * Returns 9 for a null socket, 1 if the address cannot be resolved and 0 after sending; errors
	 * from send propagate as exceptions.
	 */
	static int sendRequest(DatagramSocket sock, short requestType, String ipAddress, int reqSection) throws Exception {
		InetAddress	host;

		if (sock == null)
			return 9;// socket not initialized

		// Header bytes 0–15 are cleared and bytes 16–21 are set below, so all 22 bytes sent are
		// rewritten on each call.
		for (int j = 0; j < 16; j++) {
			sendBuffer[j] = 0x00;
		}
		sendBuffer[0] = 0x10;                         // packet ID1
		sendBuffer[1] = 0x00;                         // packet ID2
		sendBuffer[2] = (byte) 0xff;                  // device no LSB
		sendBuffer[3] = (byte) 0xff;                  // device no MSB
		sendBuffer[6] = (byte) 0x01;                  // set RQ command
		sendBuffer[14] = 0;                           // IP Device section
		sendBuffer[15] = 0;                           // IP Device section
		sendBuffer[16] = (byte) udpPassword.charAt(0);                  // UDP password
		sendBuffer[17] = (byte) udpPassword.charAt(1);                  // UDP password
		sendBuffer[18] = (byte) udpPassword.charAt(2);                  // UDP password
		sendBuffer[19] = (byte) udpPassword.charAt(3);                  // UDP password
		sendBuffer[20] = (byte) udpPassword.charAt(4);                  // UDP password
		sendBuffer[21] = (byte) udpPassword.charAt(5);                  // UDP password

		try {
			host = InetAddress.getByName("255.255.255.255");
		} catch (UnknownHostException UHE) {
			return 1;// invalid host
		}
		// 22 bytes: a 16-byte header followed by the 6-byte password.
		sendPacket = new DatagramPacket(sendBuffer, 22, 
											host, 33000);
		
		System.out.print("\nUDP  : Send REQUEST packet type " + 0x0010 + " to [" + ipAddress + " - " + 65535 + " ] ... OK ");

		System.out.print("\n");

		// Bytes are printed as unsigned hex; for example byte -1 becomes 255 and prints as ff.
		for (int j = 0; j < 25; j++) {
			if (22 < j) break;
			int temp;
			temp = sendBuffer[j];
			if (temp < 0) temp += 256;
			System.out.print(" " + Integer.toHexString(temp));
		}


		sock.send(sendPacket);

		return 0;//OK;
	}
	
	/*
	 *  Estrae un dato dalla socket
	 */
	static int receiveResponse(DatagramSocket sock) throws Exception {
		// Returns 9 for a null socket, 2 on timeout or a datagram shorter than the 16-byte header,
		// and otherwise 0, whether the packet was handled or ignored.
		if (sock == null)
			return 9;// socket not initialized

		try{
			receivePacket = new DatagramPacket(receiveBuffer, 2000);
			// With a 100 ms timeout, receive throws SocketTimeoutException, a subclass of
			// InterruptedIOException, so an empty wait ends as return code 2 and the caller can
			// poll.
			sock.setSoTimeout(100);               
			sock.receive(receivePacket);
			receivedLength = receivePacket.getLength();
		} catch( InterruptedIOException se) {
			receivedLength = 0;
		} catch( SocketException se) {
            receivedLength = 0;
         
		}
		
		if (receivedLength <= 0)
			return 2;// time out

		if (receivedLength < 16)
			return 2;// incomplete header

		// Little-endian: bytes 0x10, 0x00 give 16 + 256*0 = 16.
		packetId = toUnsigned( receiveBuffer[0] ) + 256 * toUnsigned( receiveBuffer[1] );
		
		
		deviceNo = toUnsigned( receiveBuffer[2] ) + 256 * toUnsigned( receiveBuffer[3] );
		passwordField = toUnsigned( receiveBuffer[12] ) + 256 * toUnsigned( receiveBuffer[13] );
		requestFlag = toUnsigned( receiveBuffer[14] ) + 256 * toUnsigned( receiveBuffer[15] );
		
		InetAddress ua;
		if ((ua = receivePacket.getAddress()) != null)
			senderAddress = ua.getHostAddress();
		else 
			senderAddress = "unknow";

		// A nonzero value in bytes 14–15 marks a response; requests from other peers are only
		// logged.
		if (requestFlag != 0) {
			System.out.print("\nUDP  : Receive RESPONSE from [" + senderAddress + "] ... OK ");
			// Only a zero password field is accepted; otherwise shutdownDelay is set to 251 to
			// record the rejection.
			if ((passwordField == 0) || (passwordField == 0x0000)) {
				handleResponse(packetId, deviceNo);
			} else {                
				CRielloData.shutdownDelay = 251;
				System.out.print("\nUDP  : Bad UDP password ");
			}
			switch (packetId) {
			case 0:
				System.out.print("<- RS \n");
				break;
			case 5:
				System.out.print(" <- RS \n");
				break;
			default:
				break;
			}
		} else {
			System.out.print("\nUDP  : !!!!! Receive REQUEST from [" + senderAddress + "] ... Ignored ! ");
		}
		return 0;
	}
	
	/**
	 * Payload starts at offset 16, after the header; the branch is chosen by packet id, and the
	 * method always returns 0.
	 */
	private static int handleResponse(int id, int deviceId) {
		char[] temp = new char[250];

		System.out.print("\nHeader-> ID: [" + id +"]   Device: [" + deviceId + "]  Length: [" + receivedLength + "] \n");
		for (int j = 0; j < 25; j++) {
			if (receivedLength < j) break;
			int temp2;
			temp2 = receiveBuffer[j];
			if (temp2 < 0) temp2 += 256;
			System.out.print(" " + Integer.toHexString(temp2));
		}
		
		int index = 16;
		switch( id )
		{
			case 1:
				System.out.print("\nReceive RS UDP GET_IDENTIF packet ... ");
	
				for (int q = 0; q < CRielloData.remote.remoteId.length; q++) {
					CRielloData.remote.remoteId[q] = (char) receiveBuffer[index++];
				}
				for (int q = 0; q < CRielloData.remote.remoteAddress.length; q++) {
					CRielloData.remote.remoteAddress[q] = (char) receiveBuffer[index++];
				}
	
				// The count is one byte unless the length is from 143 to 499, in which case it
				// takes two little-endian bytes; this choice shifts every later offset by one.
				if ((receivedLength < 143) || (receivedLength >= 500))
				{
					CRielloData.remote.remoteCount = receiveBuffer[index++];
				}
				else
				{
					CRielloData.remote.remoteCount = toUnsigned(receiveBuffer[index]) + 
												256 * toUnsigned(receiveBuffer[index + 1]);
					index += 2;
				}
				
				CRielloData.remote.flagByte = receiveBuffer[index++];
				for (int q = 0; q < CRielloData.remote.remoteDescription.length; q++) {
					CRielloData.remote.remoteDescription[q] = (char) receiveBuffer[index++];
				}
				CRielloData.remote.remotePort = (short) receiveBuffer[index++];
	            
				CRielloData.remote.remoteState = receiveBuffer[index++];
	
				CRielloData.remote.remoteRetries = toUnsigned(receiveBuffer[index]) + 
													256 * toUnsigned(receiveBuffer[index + 1]);
				index += 2;
	
	            // For protocol values 14 and 21, 14 extra bytes precede the timeout field.
	            switch (CRielloData.remote.remotePort)
	            {
	            case 14 :
			    case 21 : 
	                index += 14;
	            	break;
	            }

	            CRielloData.remote.remoteTimeout = toUnsigned(receiveBuffer[index])+ 
				                                   (int) 256 * toUnsigned(receiveBuffer[index+1]);
	            index += 2;
	
	
				System.out.print("\n   Received TimeToShutdown is " + CRielloData.remote.remoteTimeout + "sec.");
	
				index += 14;
				
				for (int q = 0; q < CRielloData.remote.remoteModel.length; q++) {
					CRielloData.remote.remoteModel[q] = (char) receiveBuffer[index++];
				}
	
				// This also sets batteryStatus from remotePort, which the device-data branch
				// switches on, so an identification reply must arrive first for model and vendor
				// names to be copied there.
				copyIdentification();
				break;
	
			case 3:
				System.out.print("\nReceive RS UDP GET_STATUS packet ... ");
				break;
	
			case 4:
				System.out.print("\nReceive RS UDP GET_DEVDATA packet ... ");
				
				// The whole buffer, header included, is passed to the parser.
				CRielloData.parseFrame(receiveBuffer);
				
			    // For protocols 14 and 21 the device error code becomes shutdownDelay; any other
			    // protocol forces 255.
			    switch (CRielloData.batteryStatus)
			    {
			    case 14 :
			    case 21 : 
			    	  CRielloData.shutdownDelay = CRielloData.riello.errorCode;
			    	  
			    	  for (int q=0; q<CRielloData.riello.modelName.length; q++) {
			    		  CRielloData.commandBuffer[q] = CRielloData.riello.modelName[q];
			    	  }
			    	  
			          for (int q=0; q<CRielloData.riello.vendorName.length; q++) {
			        	  CRielloData.statusBuffer [q] = CRielloData.riello.vendorName[q];
			          }
			          break;
	
			    default:
			    	  CRielloData.shutdownDelay = 255;
	 		}
			    
				// An error code of 0 goes through handleSuccess, which also updates the alive
				// state; codes above 200 update it directly; codes 1–200 do neither.
				if (CRielloData.riello.errorCode == 0)
				{
					handleSuccess();
				}
				if (CRielloData.riello.errorCode > 200)
					updateAliveState();
				
				break;
	
			
			case 14:
				System.out.print("\nReceive RS UDP SET_UPSSHUTDOWN packet ... ");
				break;
	
			case 7:
				System.out.print("\nReceive RS UDP SET_SHUTDOWN packet ... ");
				break;

			case 15:
				System.out.print("\nReceive RS UDP SET_UPSCOMMAND packet ... ");
				break;
	
			case 16:
				System.out.print("\nReceive RS UDP GET_BROWSEDATA packet ... ");
	            // With all 255 slots taken, further replies are dropped until clearBrowseData
	            // runs.
	            if( browseCount >= 255 )
	            {	System.out.print("\nError: Browse incoming buffer is full! ");
	            	break;
	            }
	            // 164 bytes cover the fields up to the device number: 32+72+20+20+1+1+16+2.
	            if( receivedLength < index + 164 )
	            {	System.out.print("\nError: Browse packet too short! ");
	            	break;
	            }
	            for (int q = 0; q < 32; q++) {
	            	temp[q] = (char) receiveBuffer[index++];
	            }
	        	temp[32] = 0;
	        	browseEntries[browseCount].description = CRielloData.toJavaString(temp);
	
	            for (int q = 0; q < 72; q++) {
	            	temp[q] = (char) receiveBuffer[index++];
	            }
	        	temp[72] = 0;
	            for (int q = 0; q < 20; q++) {
	            	temp[q] = (char) receiveBuffer[index++];
	            }
	        	temp[20] = 0;
	        	browseEntries[browseCount].ipAddress = CRielloData.toJavaString(temp);
	
	            for (int q = 0; q < 20; q++) {
	            	temp[q] = (char) receiveBuffer[index++];
	            }
	        	temp[20] = 0;
	        	browseEntries[browseCount].name =CRielloData.toJavaString(temp); 
	            browseEntries[browseCount].protocolType = receiveBuffer[index++];
	
	            index += 1;
	            for (int q = 0; q < 16; q++) {
	            	temp[q] = (char) receiveBuffer[index++];
	            }
	        	temp[16] = 0;
	
	            browseEntries[browseCount].deviceNumber  = 
	                                     toUnsigned(receiveBuffer[index]) + 
	                                     256 * toUnsigned(receiveBuffer[index + 1]);
			    index +=2;
	
			    for (int q = 0; q < 20; q++) {
	            	temp[q] = (char) receiveBuffer[index++];
	            }
	        	temp[20] = 0;
	
			    for (int q = 0; q < 30; q++) {
	            	temp[q] = (char) receiveBuffer[index++];
	            }
			    temp[30] = 0;
	
			    for (int q = 0; q < 30; q++) {
	            	temp[q] = (char) receiveBuffer[index++];
	            }
			    temp[30] = 0;
	
	            // The address is stored before validation, so a rejected reply's slot is
	            // overwritten by the next one.
	            addresses[browseCount] = senderAddress;
	            
	            // Only result 0 advances browseCount, so a duplicate or invalid reply never
	            // becomes visible.
	            if( validateBrowseEntry( browseCount ) == 0 )
	            	browseCount++;
	
	            break;

			// The error code is in bytes 17–18, so at least 19 bytes are needed.
			case 250:
				if (receivedLength < 19)
					break;
				int errorCode = toUnsigned(receiveBuffer[17]) + 256 * toUnsigned(receiveBuffer[18]);
				String id1 = "\nRS UDP ERROR [" + errorCode + "] : "; 
				String id2;
				switch (errorCode) {
					case 0x0000	: id2 = id1 + "No error"; 			break;
					case 0x0001	: id2 = id1 + "Bad device number";	break;
					case 0x0002	: id2 = id1 + "Bad device";			break;
					case 0x0003	: id2 = id1 + "Incompatible";		break;
					case 0x0004	: id2 = id1 + "Wrong password";		break;
					case 0x0005	: id2 = id1 + "RQ Lock";			break;
					case 0x0006	: id2 = id1 + "Bad block number";	break;
					case 0x0007	: id2 = id1 + "Bad IP address";		break;
					case 0x0008	: id2 = id1 + "File error";			break;
					default	    : id2 = id1 + "Unknow error";	    break;

				}
				System.out.print(id2);
	            // Codes of 200 or more, such as 251 or 255, are kept as they are.
	            if( CRielloData.shutdownDelay < 200 )
	            {
	            	CRielloData.shutdownDelay = 255;
	            	CRielloData.copyToBuffer(CRielloData.commandBuffer, "TCPIP Error");
	            	CRielloData.copyToBuffer(CRielloData.statusBuffer, "Communication error!");
	            }
				break;
			
	        default:
	        	break;
		}
		
		return 0;
	}
	
	/**
	 * For example, byte -1 gives 255 and 0x7F stays 127.
	 */
	private static short toUnsigned(byte b) {
		return (short) (b < 0 ? 256 + b : b);
	}
	
	/**
	 * Runs only while shutdownDelay is 200 or less; bit value 4 of sequence being set stamps the
	 * time and increments status once, and the stamp stays until the bit clears and resets it to
	 * 0.
	 */
	private static void updateAliveState()
	{
		if (CRielloData.shutdownDelay <= 200)
		{
			if ((CRielloData.riello.sequence & 4) == 0)
			{
				CRielloData.shutStatus.timestamp = 0L;
			} else if (CRielloData.shutStatus.timestamp == 0L) {
				CRielloData.shutStatus.timestamp = System.currentTimeMillis();
				CRielloData.shutStatus.status ++;
			}
		}
	}

	/**
	 * Marks communication as good by setting shutdownDelay to 0, command text "OK" and an empty
	 * response text, then refreshes the alive state.
	 */
	private static void handleSuccess() {
		String comm;
				
		CRielloData.shutdownDelay = 0;
		comm = "OK";
		CRielloData.copyToBuffer(CRielloData.commandBuffer, comm);
		comm = "";
		CRielloData.copyToBuffer(CRielloData.responseBuffer, comm);
			
	    // The loop is bounded by statusBuffer, so vendorName must be at least that long.
	    switch (CRielloData.batteryStatus)
	    {
	    case 14 :
	    case 21 : 
	          for (int q=0; q<CRielloData.statusBuffer.length; q++) {
	        	  CRielloData.statusBuffer [q] = CRielloData.riello.vendorName[q];
	          }
	          break;
	    }
	    		
		updateAliveState();
	}
	
	
	/**
	 * Each loop is bounded by the destination length, so each source array must be at least as
	 * long as its target.
	 */
	private static void copyIdentification() {

		for (int q=0; q<CRielloData.frameBuffer.length; q++) {
			CRielloData.frameBuffer[q] = CRielloData.remote.remoteId[q];
		}
		for (int q=0; q<CRielloData.nameBuffer.length; q++) {
			CRielloData.nameBuffer[q] = CRielloData.remote.remoteAddress[q];
		}
		for (int q=0; q<CRielloData.locationBuffer.length; q++) {
			CRielloData.locationBuffer[q] = CRielloData.remote.remoteDescription[q];
		}
		CRielloData.batteryStatus = CRielloData.remote.remotePort;
		for (int q=0; q<CRielloData.modelBuffer.length; q++) {
			CRielloData.modelBuffer[q] = CRielloData.remote.remoteSerial[q];
		}
		for (int q=0; q<CRielloData.vendorBuffer.length; q++) {
			CRielloData.vendorBuffer[q] = CRielloData.remote.remoteModel[q];
		}
				

	}
	
	/**
	 * Sends one request and waits 900 ms for replies; they are only parsed when receiveResponse is
	 * called, exceptions are printed, and 0 is always returned.
	 */
	static int requestBrowse() {

		try {
			sendRequest(socket, (short) 0x0010, "", 65535);
			Thread.sleep(900);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Clears every slot and resets browseCount, so the duplicate check in validateBrowseEntry
	 * starts empty.
	 */
	static void clearBrowseData()
	{
		for (int i = 0; i < 255; i++) {
			browseEntries[i].description = "";
			browseEntries[i].ipAddress = "";
			browseEntries[i].name = "";
			browseEntries[i].protocolType = 0;
			browseEntries[i].deviceNumber = 0;
			
			addresses[i] = "";
		}
	    browseCount = 0;
	}
	
	/**
	 * Checks run in order: 1 for an empty IP, 2 for an empty name, 3 for device number 0, 4 for a
	 * protocol other than 14 or 21, 99 for a duplicate, and 0 when accepted.
	 */
	private static int validateBrowseEntry( int entryNo )
	{
		if (browseEntries[entryNo].ipAddress.length() == 0)
		{
			System.out.print("\n\rBrowse - IPAddress is zero !  From:[" + senderAddress + "]\n\r");
			return 1;
		}
		if (browseEntries[entryNo].name.length() == 0)
		{
			System.out.print("\n\rBrowse - Name is zero !  From:" + browseEntries[entryNo].ipAddress + "\n\r");
			return 2;
		}
		if (browseEntries[entryNo].deviceNumber == 0)
		{
			System.out.print("\n\rBrowse - DeviceNo is zero !  From:" + browseEntries[entryNo].ipAddress + "\n\r");
			return 3;
		}
		if ((browseEntries[entryNo].protocolType != 21) &&
	             (browseEntries[entryNo].protocolType != 14) )
	    {
			System.out.println("\n\rBrowse - UPS with old protocol !  From:" + browseEntries[entryNo].ipAddress + " \n\r");
			return 4;
	    }
		// Only accepted entries are compared; j < browseCount excludes the slot being checked, and
		// a duplicate needs both the same IP and the same device number.
		for (int j = 0; j < browseCount; j++) 
		{
			if(
			   (browseEntries[j].ipAddress.equals(browseEntries[entryNo].ipAddress)) &&
			   (browseEntries[j].deviceNumber == browseEntries[entryNo].deviceNumber) )
		    {
		        System.out.print("\n\rBrowse - Duplicate response from " + browseEntries[entryNo].ipAddress + 
		             " [" + browseEntries[entryNo].deviceNumber +"]" + "\n\r");
			        return 99;
		    }
		}
		return 0;
	}
}
