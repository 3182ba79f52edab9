package com.galberio.protocols;

/**
 * Serial protocol base that frames requests with a four-character checksum just before the last
 * byte; the frame must be at least five bytes long.
 */
public abstract class RS232ProtocolSPARC extends UpsProtocol {
	
	public int pendingLoad;
	/** The serial line and the thread that reads it. */
	java.io.OutputStream serialOutput;
	java.io.InputStream socketInput;
	Thread readerThread;
	
	/**
	 * Riavvia il thread di lettura, imposta il pendingLoad al valore passato e aspetta fino a quando ready è true, al più circa 5 s
	 */
	public final synchronized void waitUntilReady(int load){
		readerThread.resume();
		// pendingLoad is set only after the reader resumes, so the reader can see the old value
		// for a moment.
		pendingLoad=load;
		try {
			// This polls every 50 ms for up to about 5 s, and it holds the object lock, so
			// appendChecksum on the same object waits meanwhile.
			for (int polls = 0; !ready && polls < 100; polls++) {
				Thread.sleep(50);
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Calcola la checksum, la scrive nei quattro byte che precedono l'ultimo e invia il frame
	 */
	final synchronized void appendChecksum(byte[] inFrame){
		
		// With protocolFlag '1' the CRC covers bytes 1 to length-6, so the checksum slots and the
		// terminator are excluded; otherwise the sum covers bytes 1 to length-2.
		if(ups.protocolFlag=='1'){
			//CRC a 16 bit del payload, scritto come quattro cifre a partire da '0'
			int crc=21837;
			for(int i=1;i<inFrame.length-5;i++){
				int u=(crc ^ inFrame[i]) & 0xFF;
				u=(u ^ (u << 4)) & 0xFF;
				crc=(crc >> 8) ^ ((u << 8) ^ (u << 3) ^ (u >> 4));
			}
			// Each nibble is written as 48 plus its value, so nibbles 10 to 15 come out as ':' to
			// '?', not 'A' to 'F'.
			inFrame[inFrame.length-5]=(byte)(48+(crc >> 12));
			inFrame[inFrame.length-4]=(byte)(48+(crc >> 8)%16);
			inFrame[inFrame.length-3]=(byte)(48+(crc >> 4)%16);
			inFrame[inFrame.length-2]=(byte)(48+crc%16);
		     
		}else{
			//somma algebrica del payload (dal secondo byte al penultimo)
			int checksum=0;
			for(int i=1;i<inFrame.length-1;i++) 
				checksum+=inFrame[i] & 0xFF;
			//trasforma la checksum in esadecimale
			String starChar=Integer.toHexString(checksum & 0xFFFF);
			//aggiunge i caratteri 0 in testa
			while(starChar.length()<4) starChar="0"+starChar;
			inFrame[inFrame.length-5]=(byte)starChar.charAt(0);
			inFrame[inFrame.length-4]=(byte)starChar.charAt(1);
			inFrame[inFrame.length-3]=(byte)starChar.charAt(2);
			inFrame[inFrame.length-2]=(byte)starChar.charAt(3);
		}
		
		// ready is cleared before writing so that waitUntilReady blocks until the reader sets it
		// again for this frame.
		ready=false;
		try {
			if(active) serialOutput.write(inFrame);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("Invio dati.");
	}
}
