/*
 * Finds variable-length frames that begin with two 0xAA bytes in a buffered serial stream, checks
 * their two-byte sum, and turns the reply into console text chosen by the command bytes at offsets
 * 6 and 7. A frame is a 9-byte header whose last byte gives the data length, then the data, then
 * the sum. readFrame uses the same mark-and-rescan scheme as SENTR, with the inherited firstRead
 * flag, so a partial frame is retried on later calls. A serial-number reply is copied into a
 * static request template shared by all instances.
 */
package com.galberio.nsio;

import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;

public class SISER extends Protocol {
    /**
     * Static, so every instance shares it; bytes 9 to 18 are replaced by the serial number from a
     * 0x80 reply before Integrity.appendChecksum is called on it.
     */
    private static byte serialNumber[] = { -86, -86, 1, 0, 0, 0, 0, 1,11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 33, 0, 0};

    /**
     * Returns 0 for any frame whose sum matches, whatever its command, 1 while data is missing,
     * and 2 on a sum mismatch or an exception.
     */
    @Override
    public final int readFrame(byte[] batch, BufferedInputStream in)  {
	// When batch has 0 and 4 at offsets 6 and 7, the method only waits one second and reports 0
	// without touching the stream; an interrupt just ends the wait early.
	if (batch[6] == 0 && batch[7] == 4) {
	    try {
	        Thread.sleep(1000);
	    } catch (InterruptedException l_e) {
	    }
	    return 0;
	}
		
        try {
            boolean valid = false;
            byte datas[] = null;
            int hIdx = 0;
            // fIdx counts the bytes read since the mark, and hIdx records the offset of the first
            // 0xAA, so f1 - hIdx below is the whole frame length.
            int fIdx = 0;
            boolean flag = false;
            // Header bytes are read up to index 9 from the header start, and the last byte read is the data length.
            int header_len = 9;
            // Rewinds to the old mark while no frame has been consumed, so partial input is
            // scanned again on the next call.
            try {
                if (firstRead) {
                    in.reset();
                } else {
                    firstRead = true;
                }
            } catch (Exception ioe) {
            }
                    
            in.mark(500);
            if (in.available() == 0) {
                return 1;
            }
            do {
                // ricerca dell'header: 0xAA 0xAA
                if (flag) {
                    int i = 0;
                    // l'ultimo byte dell'header contiene la lunghezza dei dati
                    for(;fIdx < hIdx + header_len; fIdx++) {
                    	i = in.read();
                    }
    	            // Returning 1 here waits until the data part and its checksum are buffered, so the read further
    	            // down does not block.
    	            if (in.available() < i + 2){
                        // evita una read bloccante se il frame non e' ancora completo
	    	            return 1;
			    	}
                    do {
                        if (i > 0) {
                            // f1 is the offset just past the frame: 9 header bytes, i data bytes
                            // and 2 sum bytes, so a length of 11 gives a 22-byte frame.
                            int f1 = fIdx + i + 2;
                            datas = new byte[f1 - hIdx];
                            // Rewinding and skipping hIdx puts the whole frame, header included,
                            // into datas; clearing firstRead stops the next call from scanning it
                            // again.
                            in.reset();
                            firstRead = false;
                            in.skip(hIdx);
                            in.read(datas, 0, f1 - hIdx);
                            commStatus.onConnected();
                            byte cmd[] = datas;
                            int checkSum = 0;
                            // Unlike SENTR the sum is stored high byte first: a sum of 308
                            // (0x0134) must end the frame with 1 and then 52.
                            for (int l = 0; l < cmd.length - 2; l++) {
                                checkSum += cmd[l] & 0xFF;
                            }
                            valid = cmd[cmd.length - 2] == (byte) (checkSum / 256)
                                    && cmd[cmd.length - 1] == (byte) (checkSum % 256);
                            if (valid) {
                                String dta = "";
                            	System.out.println("RISP: "+new String(datas));
                                // Offset 6 picks the command group and offset 7 the reply within
                                // it; a valid frame whose codes match no case still returns 0 with
                                // an empty message.
                                switch (cmd[6]) {
                                    case 0:  // 0x0
                                        switch (cmd[7]) {
						case -128: // 0x80
                                                // The serial number is the 10 bytes at offsets 9 to
                                                // 18, both in this text and in the copy into the
                                                // template.
                                                dta += "serial number:"+new String(datas).substring(9,19)+"\n";
						System.arraycopy(datas, 9, serialNumber, 9, 10);
						Integrity.appendChecksum(serialNumber);
                                                break;

						case -127:// 0x81
                                                // Byte 9 equal to 0x06 selects the success text, and
                                                // any other value selects the error text.
                                                dta +=
                                                   (
                                             	    cmd[9] == 0x06 ?
                                             	       "ACK indirizzo, registrazione completata!" :
                                                       "Errore nella registrazione!"
                                                   );
                                                break;
                                        }
                                        break;

                                    case 67:  // 0x43
                                        dta = "Comando accettato!";
                                        break;
                    
				    case 68:  // 0x44
					switch(cmd[4]) {
					case 83: // 0x53
                                            // ACK non fa nulla;
					    break;
					}
					break;
		
                                    case 1:  // 0x1
                                        switch (cmd[7]) {
                                            case -125: // 0x83
                                                // The info reply holds one phase character at offset
                                                // 9 and then fixed-width text fields of 6, 5, 15,
                                                // 16, 17 and 4 characters, ending at offset 72.
                                                dta += "Phase number:"+(char)cmd[9]+"\n";
						dta += "VA Rating:"+(new String(datas)).substring(10,16)+"\n";
						dta += "FW version:"+(new String(datas)).substring(16,21)+"\n";
						dta += "Model name:"+(new String(datas)).substring(21,36)+"\n";
						dta += "Manufacturer:"+(new String(datas)).substring(36,52)+"\n";
						dta += "Serial number:"+(new String(datas)).substring(52,69)+"\n";
						dta += "Nom_Vpv:"+(new String(datas)).substring(69,73)+"\n";	

						((VirtualVUps) null).phaseCode = (char)cmd[9];
						((VirtualVUps) null).deviceName= (new String(datas)).substring(16,21);
						break;
                    			    
					case -124: // 0x84
        					// Eight high-byte-first words from offsets 9 to 24.
        					dta+="Vpv-start:"+toUnsignedWord(cmd[9],cmd[10])+"\n";
        					dta+="T-Start:"+toUnsignedWord(cmd[11],cmd[12])+"\n";
        					dta+="Vac-Min:"+toUnsignedWord(cmd[13],cmd[14])+"\n";
        					dta+="Vac-Maxta:"+toUnsignedWord(cmd[15],cmd[16])+"\n";
        					dta+="Fac-Min:"+toUnsignedWord(cmd[17],cmd[18])+"\n";
        					dta+="Fac-Max:"+toUnsignedWord(cmd[19],cmd[20])+"\n";
        					dta+="Zac-Max:"+toUnsignedWord(cmd[21],cmd[22])+"\n";
        					dta+="Dzac:"+toUnsignedWord(cmd[23],cmd[24])+"\n";
                                                break;
                    			    
						case -126: // 0x82
            					((VirtualVUps) null).statusC = toUnsignedWord(cmd[15],cmd[16]);
						((VirtualVUps) null).rawBytes[0]=cmd[32]; // modo
// The status reply is printed as twenty high-byte-first words from offsets 9 to 48.
System.out.println("temp: "+toUnsignedWord(cmd[9],cmd[10])); // temperatura
System.out.println("PV Voltage: "+toUnsignedWord(cmd[11],cmd[12])); // Vpv
System.out.println("Current to grid: " + toUnsignedWord(cmd[13], cmd[14])); // outIac
System.out.println("Grid voltage: "+toUnsignedWord(cmd[15],cmd[16])); // Vac
System.out.println("Grid frequency: "+toUnsignedWord(cmd[17],cmd[18])); // Fac
System.out.println("Power to grid: " + toUnsignedWord(cmd[19],cmd[20])); // outPower
System.out.println("Grid impedance: "+toUnsignedWord(cmd[21],cmd[22])); // Zac
System.out.println("Total energy to grid(H): " + toUnsignedWord(cmd[23],cmd[24])); // TotalEneH
System.out.println("Total energy to grid(L): " + toUnsignedWord(cmd[25],cmd[26])); // TotalEneL
System.out.println("Total operation hours(H): " + toUnsignedWord(cmd[27],cmd[28])); // TotalOpHH
System.out.println("Total operation hours(L): " + toUnsignedWord(cmd[29],cmd[30])); // TotalOpHL
System.out.println("Mode: " + toUnsignedWord(cmd[31],cmd[32])); // Mode
System.out.println("GV Fault Value: "+toUnsignedWord(cmd[33],cmd[34]));//gvVal
System.out.println("GF Fault Value: "+toUnsignedWord(cmd[35],cmd[36]));//gfVal
System.out.println("GZ Fault Value: "+toUnsignedWord(cmd[37],cmd[38]));//gzVal
System.out.println("Tmp Fault Value: "+toUnsignedWord(cmd[39],cmd[40]));//tmpVal
System.out.println("PV Fault Value: "+toUnsignedWord(cmd[41],cmd[42]));//pvVal
System.out.println("GFCI Fault Value: "+toUnsignedWord(cmd[43],cmd[44]));//gfciVal
System.out.println("Error msg H: "+toUnsignedWord(cmd[45],cmd[46]));//errorMsgH
System.out.println("Error msg L: "+toUnsignedWord(cmd[47],cmd[48]));//errorMsgL
                                                break;
                                        }                                       
                                        break;
                                }
                                System.out.println(dta);
                                return 0;
                            }
                            return 2;
                        }
                        // A length byte of 0 never builds a frame: each pass reads one byte until
                        // the buffer is empty, and then the call returns 1.
                        in.read();
                        fIdx++;
                    } while (in.available() != 0);
                    return 1;
                }
                // Two 0xAA bytes in a row mark the header; if only the first is buffered the call
                // returns 1 and the next call rescans from the mark.
                if (in.read() == 170) {
                    if (in.available() == 0) {
                        return 1;
                    }
                    if (in.read() == 170) {
                        flag = true;
                        hIdx = fIdx++;
                    } else {
                        // A second byte other than 0xAA is counted here and the first one below,
                        // keeping fIdx equal to the number of bytes read.
                        fIdx++;
                    }
                }
                fIdx++;
            } while (in.available() >= 8);
            // The search stops once fewer than 8 bytes remain buffered, leaving them for a later
            // call.
            return 1;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 2;
    }

    /**
     * Joins a high and a low byte into a value from 0 to 65535, so (0x01, 0x2C) gives 300 and (-1,
     * -1) gives 65535.
     */
    private static int toUnsignedWord(byte bH, byte bL) {
        return ((bH & 0xFF) << 8) + (bL & 0xFF);
    }
}
