/*
 * Reads fixed 103-byte frames from a buffered serial stream, checks a two-byte sum over each, and
 * hands a valid frame to a parser that either keeps it as a history record or pulls status
 * readings out of it. readFrame rescans from a saved mark on each call until a whole frame is
 * buffered, so a partial frame is picked up again on a later call; the inherited firstRead flag
 * carries that state between calls. The parser's mode is chosen by the first byte of the batch
 * argument. In history mode it asks for the next record over the inherited serial link and
 * advances the progress bar.
 */
package com.galberio.nsio;

import com.galberio.awt.ProgressBar;
import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;

public class SENTR extends Protocol {
	/** Readings parsed from the status frames. */
	public VirtualVUps args = new VirtualVUps();
	/** The last history record read. */
	public byte[] record = new byte[103];
	/** Advanced once for each history record that asks for the next one. */
	public ProgressBar progress = new ProgressBar();

	/**
	 * Returns 0 when a frame with a matching sum was parsed, 1 when nothing is buffered or the
	 * frame is still incomplete, and 2 on a sum mismatch or any exception.
	 */
	@Override
	public final int readFrame(byte[] batch, BufferedInputStream in)  {
		
		try {
			boolean l_isValid = false;
			byte l_cmd[] = null;
			// i counts the bytes read since the mark, and j keeps the offset of the start byte
			// within them.
			int i = 0;
			int j = 0;
			int read;
			boolean flag1 = false;
			// While no frame has been consumed firstRead stays true, so the stream goes back to
			// the old mark and the same bytes are scanned again with any that arrived since. After
			// a frame, firstRead is false and the new mark starts just past it. An exception from
			// reset is ignored and scanning goes on from the current position.
			try {
				if (firstRead)
					in.reset();
				else
					firstRead = true;
			} catch (Exception l_re) {		
			}
			// The mark is the origin for i and j, so reset plus skip(j) below lands exactly on the
			// start byte.
			in.mark(500);		
			if (in.available() == 0)
				return 1;
			do {				
				if (flag1) {
					// This runs on the iteration after the start byte was read, so available()
					// counts only the bytes that follow it.
					if (in.available() >= 102) {
						// The frame is always 103 bytes: the start byte at offset j and the
						// 102 bytes after it.
						l_cmd = new byte[103];
						// Clearing firstRead keeps the next call from rewinding back over this
						// frame.
						in.reset();
						firstRead = false;
						in.skip(j);
						in.read(l_cmd, 0, l_cmd.length);
						commStatus.onConnected();
                        		byte[] l_cmd1 = l_cmd; // Valore da controllare
                       			int l_checkSum = 0;
                        		// Sums the first 101 bytes as unsigned values; for a sum of 1000
                        		// (0x03E8) the frame must end with 232 and then 3. The sum is at
                        		// most 25755, so its high byte stays below 128 and compares
                        		// directly with the signed last byte.
                        		for (int l_i = 0; l_i < l_cmd1.length - 2; l_i++) {
                                		l_checkSum += 255 & l_cmd1[l_i];
                        		}
                        		// checksum: byte basso e byte alto della somma in coda al frame
                        		l_isValid =     ( l_cmd1[l_cmd.length - 2] & 255) == (l_checkSum & 255)
                                        		&& l_cmd1[l_cmd.length - 1] == (l_checkSum >> 8);
				} else {
					return 1;
				}
				if (!l_isValid) {
					return 2;
				}
				//Status metrics
				parseStatusFrame(batch, l_cmd);
				return 0;
			} else if ((read = in.read()) == 192 || read == 224) {			
				flag1 = true;
				j = i;
			}
			i++;
		} while (in.available() != 0);
		// Reached when the buffer runs out before a start byte or just after one; the next call
		// rescans from the mark.
		return 1;
		} catch (Exception l_e) {
			l_e.printStackTrace();
		}
		return 2;
	}

	/**
	 * Its results are the fields set on args, the copy in record and the console lines, not the
	 * returned string.
	 */
	private String parseStatusFrame(byte[] batch, byte data[]) {
		byte command[] = null;
		// When batch starts with 224 the frame is kept whole in record, and a nonzero byte 11
		// makes it send the single byte -32, which is 224 as an unsigned byte.
		if ((batch[0] & 255) == 224) {
			System.out.println("download storico "+data[11]);
			System.arraycopy(data, 0, record, 0, 103);
			if (data[11] != 0){
            			try{
         		        	progress.advance();
                        		command = new byte[1];
                        		command[0] = -32;
                        		// A failure while sending is printed and swallowed, so the record
                        		// stays stored and the method returns normally.
                        		serial.sendAsync(command);
                		}catch(Exception e){
                        		e.printStackTrace();
                		}
			}
			return "";
		}
		String s = "";
		System.out.println("Model value "+ ((data[2] & 255) + (data[3] << 8)));
		// Bytes 2 and 3 form a low-byte-first word; above 3000 it sets phase code '4' and drops
		// 3000, so 3010 gives '4' and statusH 10000, while 2010 gives '3' and 2010000.
		int base = (data[2] & 255) + (data[3] << 8);
		if (base > 3000) {
			args.phaseCode='4';
			base = base - 3000;
		} else {
			args.phaseCode='3';
		}
		args.statusH = base * 1000;
		System.out.println("SW version number " + ((data[4] & 255) + (data[5] << 8)));
		// deviceName is the low-byte-first word at bytes 4 and 5 written as decimal text.
		args.deviceName = "" + (( data[4] & 255 ) + (data[5] << 8));
		System.out.println("Battery autonomy " + ((data[6] & 255) + (data[7] << 8)));
		int powerLevel = data[8] & 255;
		System.out.println("% charge " + powerLevel);
		int panelMenuCode = data[9] & 255 | (data[10] << 8);
		System.out.println("Panel menu code " + panelMenuCode);
		System.out.println("byte or equal? " + (data[11] & 255));
		System.out.println("second " + (data[12] & 255));
		System.out.println("minute " + (data[13] & 255));
		System.out.println("ora " + (data[14] & 255));
		System.out.println("day " + ((int) data[15] & 255));
		System.out.println("month " + (data[16] & 255));
		System.out.println("year " + (data[17] & 255));
		System.out.println("alarm " + (data[18] & 255));
		// From here the readings are only printed, apart from the three scaled values below; most
		// two-byte values are read low byte first.
		System.out.println("Overload " + ((data[31] & 128) == 128));
		System.out.println("Bypass FAIL " + ((data[31] & 4) == 4));
		System.out.println("AC FAIL " + ((data[31] & 8) == 8));
		System.out.println("LOW BATTERY " + ((data[31] & 16) == 16));
		System.out.println("COMMAND BYPASS " + ((data[33] & 32) == 32));
		System.out.println("OVERTEMPERATURE " + ((data[35] & 1) == 1));
		System.out.println("shutdown in progress " + ((data[35] & 16) == 16));
		System.out.println("OUTPUT POWERED " + ((data[34] & 12) == 0));
		System.out.println("% input voltage 1 " + (data[35] & 255));
		// Bytes 35 to 37 are percentages scaled to 230 with integer division, so 100 becomes 230
		// and 98 becomes 225.
		args.statusC = (data[35] & 255)*230/100;
		System.out.println("% input voltage 2 " + (data[36] & 255));
		args.statusD = (data[36] & 255)*230/100;
		System.out.println("% input voltage 3 " + (data[37] & 255));
		args.statusE = (data[37] & 255)*230/100;
		System.out.println("% input current 1 " + (data[38] & 255));
		System.out.println("% input current 2 " + (data[39] & 255));
		System.out.println("% input current 3 " + (data[40] & 255));
		System.out.println("Freq " + ((data[41] & 255) + (data[42] << 8)));
		System.out.println("batt volt " + ((data[43] & 255) + (data[44] << 8)));
		System.out.println("batt curr abs " + ((data[45] & 255) + (data[46] << 8)));
		System.out.println("discharging " + (data[47] & 255));
		System.out.println("Temp sis gradi C " + (data[48] & 255));
		System.out.println("Temp ret gradi C " + (data[49] & 255));
		System.out.println("Temp inv gradi C " + (data[50] & 255));
		System.out.println("bypass volt 1 " + ((data[51] & 255) + (data[52] << 8)));
		System.out.println("bypass volt 2 " + ((data[53] & 255) + (data[54] << 8)));
		System.out.println("bypass volt 3 " + ((data[55] & 255) + (data[56] << 8)));
		System.out.println("bypass freq " + ((data[57] & 255) + (data[58] << 8)));
		System.out.println("Output volt 1 " + (data[59] & 255));
		System.out.println("Output volt 2 " + (data[60] & 255));
		System.out.println("Output volt 3 " + (data[61] & 255));
		System.out.println("%arms 1 " + (data[62] & 255));
		System.out.println("%arms 2 " + (data[63] & 255));
		System.out.println("%arms 3 " + (data[64] & 255));
		System.out.println("%apk 1 " + (data[65] & 255));
		System.out.println("%apk 2 " + (data[66] & 255));
		System.out.println("%apk 3 " + (data[67] & 255));
		System.out.println("out freq " + ((data[68] & 255) + (data[69] << 8)));
		System.out.println("inv out " + (data[70] & 255));
		System.out.println("batt circ volt " + ((data[71] & 255) + (data[72] << 8)));
		System.out.println("set nom out v " + (data[73] & 255));
		System.out.println("batt cap " + ((data[74] & 255) + (data[75] << 8)));
		System.out.println("set batt " + (data[76] & 255));
		System.out.println("set min " + (data[77] & 255));
		System.out.println("set % " + (data[78] & 255));
		System.out.println("set % " + (data[79] & 255));
		System.out.println("set % " + (data[80] & 255));
		System.out.println("set mcn " + (data[81] & 255));
		System.out.println("echo + freq " + (data[82] & 255));
		System.out.println("hour inv " + ((data[83] & 255) + (data[84] << 8)));
		System.out.println("hour batt " + ((data[85] & 255) + (data[86] << 8)));
		System.out.println("num blackout " + ((data[87] & 255) + (data[88] << 8)));
		System.out.println("num batt out " + ((data[89] & 255) + (data[90] << 8)));
		// Bytes 91 to 94, 96 to 97 and 99 to 100 are printed as characters, while bytes 95 and 98
		// between them are printed as numbers on the next two lines.
		System.out.println("First machine activation " + (char)data[91] + (char)data[92] + (char)data[93] + (char)data[94] + " " + (char)data[96] + (char)data[97] + " " + (char)data[99] + (char)data[100]);
		System.out.println("Daily timer " + (data[95] & 255));
		System.out.println("Daily timer " + (data[98] & 255));
		System.out.println("checksum " + (data[101] << 8) + (data[102] & 255));
		// s is never changed, so this branch also returns an empty string.
		return s;
	}
}
