/*
 * Reads framed UPS replies from a buffered stream, verifies their checksum and decodes them into
 * the shared VirtualVUps readings in args. readFrame scans for a frame from STX (2) to ETX (3),
 * rewinding to its mark on later calls until the frame is complete. It then copies the frame into
 * response and hands it, with the request, to parseResponse. Later frames depend on the
 * identification reply having been parsed, because it sets the phase type, the checksum mode and
 * the SWM027 flag that decide how frames are checked and decoded. Replies chosen by a selector in
 * the request either fill per-band tables or build up the accumulated text over several frames.
 */
package com.galberio.nsio;

import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Models the communication protocol of GPS and ER UPSes.
 *
 */
public class GPSER extends Protocol {
    /**
     * Set when the identification reply reports a software version starting with SWM027; nothing
     * here clears it, and while it is set, selectors above 60 go to the band tables.
     */
    private boolean swm027Mode;
    /**
     * Text built over several selector replies: some selectors restart it and the rest append to
     * it.
     */
    private String accumulated;
    /** Readings parsed from the replies. */
    public VirtualVUps args = new VirtualVUps();
    /** The last frame read, STX to ETX. */
    private byte[] response = new byte[500];

    /**
     * Reads raw data from a BufferedInputStream looking for a frame delimited
     * by STX and ETX, checks it and parses it.
     *
     * @param request the request the response belongs to
     * @param raw stream containing data received
     * @return {@code 0} if a complete and valid response was read,
     * {@code 1} if data is not ready yet, {@code 2} on a checksum error or
     * a read failure
     */
    @SuppressWarnings("null")
    @Override
    public final int readFrame(byte[] request, BufferedInputStream raw) {
        boolean parityRight, FoundEOT, FoundStart;
        int stx, etx, i;

        try {
            // When firstRead is set, reset rewinds to the mark left by an earlier incomplete scan,
            // so that partial frame is scanned again from its start; after a complete frame the
            // flag is false and the stream just carries on. reset throws when no mark exists yet,
            // and the empty catch absorbs that.
            try {
                if (firstRead == true) {
                    raw.reset();
                } else {
                    firstRead = true;
                }
            } catch (Exception e) {}
            
            // The 500-byte limit matches the size of response, and this mark is the point both
            // reset calls rewind to.
            raw.mark(500);
            // Code 1 tells the caller to try again; firstRead is now true, so the next call
            // rewinds here.
            if (raw.available() == 0) {
                return 1;
            } // Data not ready
            // i counts the bytes read since the mark, so stx and etx become the delimiters'
            // offsets from the marked position.
            i = 0;
            etx = 0;
            stx = 0;
            FoundEOT = FoundStart = false;
            while (FoundStart == false) {
                // Availability is checked after every byte, so an STX that arrives as the last
                // buffered byte still gives 1; a later call finds the frame once more bytes
                // arrive.
                if (raw.read() == 2) {
                    stx = etx = i;
                    FoundStart = true;
                }
                i++;
                if (raw.available() == 0) {
                    return 1;
                }
            }
            // Bytes between STX and ETX are only counted here, not stored; the frame is copied out
            // after rewinding.
            while (FoundEOT == false) {
                  if (raw.read() == 3) {
                      etx = i;
                      FoundEOT = true;
                  }
                  i++;
                  // Returns 1 only while ETX is unseen, so a frame ending on the last buffered
                  // byte is accepted. Example: bytes 0x41, STX, 'X', ETX after the mark give stx 1
                  // and etx 3.
                  if (FoundEOT == false && raw.available() == 0) {
                      return 1;
                  }
            }
            // Rewinds to the mark and clears firstRead, so the next call does not rewind and
            // starts reading after this frame.
            raw.reset();
            firstRead = false;
            // Skips the bytes before STX and copies STX through ETX inclusive; with stx 1 and etx
            // 3 that is three bytes into response[0..2].
            raw.skip(stx);
            raw.read(response, 0, etx - stx + 1);
            // Any complete frame counts as contact with the peer, even before its checksum is
            // checked.
            commStatus.onConnected();
            boolean returnBool;
            int counter, crc;
            // checksumMode comes from the identification reply: '?' turns the check off, '1'
            // selects the CRC below, and any other value selects the byte sum.
            if (args.checksumMode != '?') {
                if (args.checksumMode == '1') {
                    // Starting from the seed 0x554D, the CRC covers every byte after STX up to,
                    // but not including, the four checksum characters just before ETX.
                    crc = 0x554D;
                    byte[] code = response;
                    int codeLength = etx - stx + 1;
                    for (counter = 1; counter < codeLength - 5; counter++) {
                        // Each step folds in one byte: x is the low byte of (byte ^ crc), XORed
                        // with itself shifted left by 4 and masked to 8 bits, and crc becomes (crc
                        // >> 8) ^ (x << 8) ^ (x << 3) ^ (x >> 4). The result never exceeds 16
                        // bits.
                        crc = (crc >> 8) ^ (((((code[counter] ^ crc) & 0xff) ^ (((code[counter] ^ crc) & 0xff) << 4)) & 0xff) << 8) ^ (((((code[counter] ^ crc) & 0xff) ^ (((code[counter] ^ crc) & 0xff) << 4)) & 0xff) << 3) ^ (((((code[counter] ^ crc) & 0xff) ^ (((code[counter] ^ crc) & 0xff) << 4)) & 0xff) >> 4);
                    }
                    // The four characters before ETX must be '0' plus each nibble of crc, from
                    // high to low; nibbles 10 to 15 map to the characters ':' through '?'.
                    if (code[codeLength - 5] != (byte) (48 + (crc >> 12))) {
                        returnBool = false;
                    } else if (code[codeLength - 4] != (byte) (48 + (crc >> 8) % 16)) {
                        returnBool = false;
                    } else if (code[codeLength - 3] != (byte) (48 + (crc >> 4) % 16)) {
                        returnBool = false;
                    } else if (code[codeLength - 2] != (byte) (48 + (crc % 16))) {
                        returnBool = false;
                    } else {
                        returnBool = true;
                    }
                } else {
                    // The byte sum uses the same byte range and the same nibble encoding. Example:
                    // a sum of 0x1A3 must be followed by '0', '1', ':', '3'.
                    crc = 0;
                    byte[] code = response;
                    int codeLength = etx - stx + 1;
                    for (counter = 1; counter < codeLength - 5; counter++) {
                        // Masking with 0xff adds each byte as 0 to 255 instead of as a negative
                        // Java byte.
                        crc = crc + (code[counter] & 0xff);
                    }
                    if (code[codeLength - 5] != (byte) (48 + (crc >> 12))) {
                        returnBool = false;
                    } else if (code[codeLength - 4] != (byte) (48 + (crc >> 8) % 16)) {
                        returnBool = false;
                    } else if (code[codeLength - 3] != (byte) (48 + (crc >> 4) % 16)) {
                        returnBool = false;
                    } else if (code[codeLength - 2] != (byte) (48 + (crc % 16))) {
                        returnBool = false;
                    } else {
                        returnBool = true;
                    }
                }
            } else {
                returnBool = true;
            }
            parityRight = returnBool;
            if (parityRight) {
                // Decoding also needs the request, because the M branch and the NAK branch read
                // the request's bytes.
                parseResponse(request, response);
                return 0; 
            } // Checksum OK: the response is parsed
            // Checksum mismatch.
            return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Parses responses coming from UPS to fill the VirtualUPS.
     *
     * @param raw Request
     * @param resp Raw response to be parsed
     * @return text describing the response
     */
    private String parseResponse(byte[] raw, byte[] resp) {
        int index;
        String ready = "";
        // The whole buffer is converted, not just this frame, so substring positions count from
        // the frame's STX at 0.
        String str = new String(resp);
        System.out.println("RISP: " + str);

        // Byte 3 selects the kind of reply and byte 4 its sub-kind. Both are compared as ASCII
        // codes: for example 82 and 83 are 'R' and 'S', and 71 is 'G'.
        if (resp[3] != 21) { // ! NAK
            switch (resp[3]) {
                case 82:
                    switch (resp[4]) {
                        case 83:
                            args.inputVoltage = unpackInt(resp, 15, 3);
                            // phaseType comes from the identification reply. Any value other than
                            // '1' adds the output and bypass voltages, and '4' adds two more sets
                            // that appear only as text in ready.
                            if (args.phaseType != '1') {
                                args.outputVoltage = unpackInt(resp, 43, 3);
                                args.bypassVoltage = unpackInt(resp, 46, 3);
                                if (args.phaseType == '4') {
                                    ready += "Output voltage 2: " + unpackInt(resp, 49, 3) + "\n";
                                    ready += "Output load 2: " + unpackInt(resp, 52, 2) + "\n";
                                    ready += "Bypass voltage 2: " + unpackInt(resp, 54, 3) + "\n";
                                    ready += "Output voltage 3: " + unpackInt(resp, 57, 3) + "\n";
                                    ready += "Output load 3: " + unpackInt(resp, 60, 2) + "\n";
                                    ready += "Bypass voltage 3: " + unpackInt(resp, 62, 3) + "\n";
                                }
                            }
                            break;
                        case 69:
                        case 75:
                            break;
                        default:
                            break;
                    }
                    break;
                case 83: 
                    break;
                case 71: // Get command
                    switch (resp[4]) {
                        // Identification reply: besides the text fields, the characters at 51, 55
                        // and 58 set phaseType, checksumMode and batteryCells, which later frames
                        // depend on.
                        case 73: 
                            ready += "test number:" + str.substring(7, 23) + "\n";
                            ready += "Ups model:" + str.substring(23, 39) + "\n";
                            ready += "SW version:" + str.substring(39, 51) + "\n";
                            args.swVersion = str.substring(39, 51);
                            if (args.swVersion.startsWith("SWM027")) {
                                swm027Mode = true;
                            }
                            args.phaseType = str.charAt(51);
                            args.checksumMode = str.charAt(55);
                            // Subtracting '0' turns one digit character into its value, so '6'
                            // gives 6; a '0' leaves batteryCells at 0 for the nominal reply to
                            // fill in.
                            args.batteryCells = str.charAt(58) - '0';// Batt cell nominal
                            break;
                        case 78: 
                            args.nominalPowerVa = unpackInt(resp, 7, 5);
                            args.nominalPowerW = unpackInt(resp, 12, 5);
                            args.batteryVoltage = unpackInt(resp, 17, 3);
                            // Fallback when the identification reply gave no cell count: one cell
                            // per 12 units of battery voltage, using integer division, so both 240
                            // and 250 give 20.
                            if (args.batteryCells == 0) {
                                args.batteryCells = args.batteryVoltage / 12;
                            }
                            break; 
                        case 77: 
                            // The selector is read from the request, not the reply. In SWM027 mode
                            // every selector above 60 is handled by this block and leaves through
                            // its break, so the accumulated-text cases, which are all 80 or
                            // higher, run only outside that mode.
                            if (swm027Mode == true && unpackInt(raw, 8, 3) > 60) {
                                // str_ is the selector minus 64. Its remainder modulo 20 picks the
                                // band (0-3, 4-7, 8-11, 12-15, 16-19), and its range picks an
                                // offset of 0, 4 or 8.
                                int str_ = unpackInt(raw, 8, 3) - 64;
                                if (str_ % 20 < 4) {
                                    int offs = 0;
                                    // The later test overrides the earlier one: 20 to 39 give
                                    // offset 4, and 40 and above give 8.
                                    if (str_ > 19) {
                                        offs = 4;
                                    }
                                    if (str_ > 39) {
                                        offs = 8;
                                    }
                                    // Slots count down from the band's last remainder, so
                                    // remainders 3, 2, 1, 0 give slots 0, 1, 2, 3. Example:
                                    // selector 87 gives str_ 23, offset 4, remainder 3 and slot 0,
                                    // stored at index 4 with the primary value read at 7 and the
                                    // secondary at 9.
                                    index = Math.abs(str_ % 20 - 3);
                                    // Slots 2 and 3 swap the two words, taking the primary from 9
                                    // and the secondary from 7; selector 65 gives str_ 1 and slot
                                    // 2, so index 2 is filled that way.
                                    if (index > 1) {
                                        args.band0Primary[index + offs] = readWord(resp, 9);
                                        args.band0Secondary[index + offs] = readWord(resp, 7);
                                    } else {
                                        args.band0Primary[index + offs] = readWord(resp, 7);
                                        args.band0Secondary[index + offs] = readWord(resp, 9);
                                    }
                                } else if (str_ % 20 < 8) {
                                    int offs = 0;
                                    if (str_ > 19) {
                                        offs = 4;
                                    }
                                    if (str_ > 39) {
                                        offs = 8;
                                    }
                                    index = Math.abs(str_ % 20 - 7);
                                    if (index > 1) {
                                        args.band1Primary[index + offs] = readWord(resp, 9);
                                        args.band1Secondary[index + offs] = readWord(resp, 7);
                                    } else {
                                        args.band1Primary[index + offs] = readWord(resp, 7);
                                        args.band1Secondary[index + offs] = readWord(resp, 9);
                                    }
                                } else if (str_ % 20 < 12) {
                                    int offs = 0;
                                    if (str_ > 19) {
                                        offs = 4;
                                    }
                                    if (str_ > 39) {
                                        offs = 8;
                                    }
                                    index = Math.abs(str_ % 20 - 11);
                                    if (index > 1) {
                                        args.band2Primary[index + offs] = readWord(resp, 9);
                                        args.band2Secondary[index + offs] = readWord(resp, 7);
                                    } else {
                                        args.band2Primary[index + offs] = readWord(resp, 7);
                                        args.band2Secondary[index + offs] = readWord(resp, 9);
                                    }
                                } else if (str_ % 20 < 16) {
                                    int offs = 0;
                                    if (str_ > 19) {
                                        offs = 4;
                                    }
                                    if (str_ > 39) {
                                        offs = 8;
                                    }
                                    index = Math.abs(str_ % 20 - 15);
                                    if (index > 1) {
                                        args.band3Primary[index + offs] = readWord(resp, 9);
                                        args.band3Secondary[index + offs] = readWord(resp, 7);
                                    } else {
                                        args.band3Primary[index + offs] = readWord(resp, 7);
                                        args.band3Secondary[index + offs] = readWord(resp, 9);
                                    }
                                } else if (str_ % 20 < 24) {
                                    int offs = 0;
                                    if (str_ > 19) {
                                        offs = 4;
                                    }
                                    if (str_ > 39) {
                                        offs = 8;
                                    }
                                    index = Math.abs(str_ % 20 - 19);
                                    if (index > 1) {
                                        args.band4Primary[index + offs] = readWord(resp, 9);
                                        args.band4Secondary[index + offs] = readWord(resp, 7);
                                    } else {
                                        args.band4Primary[index + offs] = readWord(resp, 7);
                                        args.band4Secondary[index + offs] = readWord(resp, 9);
                                    }
                                }
                                // Leaves the M case here, so the selector switch below is skipped.
                                break;
                            }
                            // Outside SWM027 mode, or for selectors of 60 or less, the request's
                            // selector decides whether the reply adds to accumulated; the values
                            // listed first are matched but store nothing.
                            switch (unpackInt(raw, 8, 3)) {
                                case 6: 
                                case 7: 
                                case 8: 
                                case 9: 
                                case 10: 
                                case 11: 
                                case 13: 
                                case 28: 
                                case 30: 
                                case 35: 
                                case 39: 
                                case 41: 
                                case 42: 
                                case 43: 
                                case 44: 
                                case 45: 
                                case 46: 
                                case 47: 
                                case 48: 
                                case 49: 
                                case 50: 
                                case 52: 
                                case 53: 
                                case 54: 
                                case 55: 
                                case 56: 
                                case 59: 
                                case 64: 
                                case 66: 
                                case 68: 
                                case 72: 
                                case 74: 
                                case 76: 
                                case 117: 
                                case 118: 
                                case 120: 
                                case 121: 
                                    break;
                                case 80: 
                                    // Selectors 80, 89, 98, 107 and 114 start accumulated afresh,
                                    // and each following selector in the same group appends to it.
                                    // For example, 80, 82, 84, 86 and 88 join five pieces in
                                    // request order, and the last piece of each group is read by
                                    // unpackString with 1 instead of 2.
                                    accumulated = unpackString(resp, 2);
                                    break; // P
                                case 82: 
                                    // Appending depends on a starting selector having come
                                    // earlier, so the order of requests decides the resulting
                                    // text.
                                    accumulated += unpackString(resp, 2);
                                    break; // R+
                                case 84: 
                                    accumulated += unpackString(resp, 2);
                                    break; // T+
                                case 86: 
                                    accumulated += unpackString(resp, 2);
                                    break; // V+
                                case 88: 
                                    accumulated += unpackString(resp, 1);
                                    break; // X+
                                case 89: 
                                    accumulated = unpackString(resp, 2);
                                    break; // Y
                                case 91: 
                                    accumulated += unpackString(resp, 2);
                                    break; // [+
                                case 93: 
                                    accumulated += unpackString(resp, 2);
                                    break; // ]+
                                case 95: 
                                    accumulated += unpackString(resp, 2);
                                    break; // _+
                                case 97: 
                                    accumulated += unpackString(resp, 1);
                                    break; // a+
                                case 98: 
                                    accumulated = unpackString(resp, 2);
                                    break; // b
                                case 100: 
                                    accumulated += unpackString(resp, 2);
                                    break; // d+
                                case 102: 
                                    accumulated += unpackString(resp, 2);
                                    break; // f+
                                case 104: 
                                    accumulated += unpackString(resp, 2);
                                    break; // h+
                                case 106: 
                                    accumulated += unpackString(resp, 1);
                                    break; // j+
                                case 107: 
                                    accumulated = unpackString(resp, 2);
                                    break; // k
                                case 109: 
                                    accumulated += unpackString(resp, 2);
                                    break; // m+
                                case 111: 
                                    accumulated += unpackString(resp, 2);
                                    break; // o+
                                case 113: 
                                    accumulated += unpackString(resp, 1);
                                    break; // q+
                                case 114: 
                                    accumulated = unpackString(resp, 2);
                                    break; // r
                                case 116: 
                                    accumulated += unpackString(resp, 1);
                                    break; // t+
                                default:
                                    break;
                            }
                            break;
                        case 84: 
                            // Time
                            String time = str.substring(7, 19);
                            GregorianCalendar cal = new GregorianCalendar();
                            SimpleDateFormat format = new SimpleDateFormat("ddMMyyHHmmss");
                            try {
                                // The parsed calendar stays inside this case. A parse failure is
                                // only logged, and the raw 12-character text is returned either
                                // way.
                                cal.setTime(format.parse(time));
                            } catch (ParseException ex) {
                                Logger.getLogger(GPSER.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            ready = time;
                            break;
                        default:
                            break;
                    }
                    break;
                case 67: 
                    ready += "Comando accettato!";
                    break;
                case 68:
                    switch (resp[4]) {
                        case 83: 
                            // Clears args.records on every such reply; nothing here adds records
                            // back.
                            args.records.removeAllElements();
                            args.dsByte8 = resp[8];
                            args.dsByte10 = resp[10];
                            args.dsValue36 = unpackInt(resp, 36, 2);
                            args.dsValue38 = unpackInt(resp, 38, 2);
                            args.outputVoltage = unpackInt(resp, 59, 3);
                            args.bypassVoltage = unpackInt(resp, 62, 3);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        } else {
            // NAK codes up to '2' are reported through messager unless the request was GT, which
            // gets no message. Codes '3' and '4' show a modal error dialog, and higher codes
            // produce only the returned text.
            if (((char) resp[4]) <= '2') {
                if (raw[3] != 'G' || raw[4] != 'T') {
                    messager.onMessage("Command not supported!");
                }
            } else if (((char) resp[4]) <= '4') {
                JOptionPane.showMessageDialog(null, "Error in communication!", "Error", JOptionPane.ERROR_MESSAGE);
                // A rejected M request ends the whole program through System.exit once the dialog
                // is closed.
                if (raw[4] == 'M') System.exit(0);
            }
            // Example: a NAK with code '3' returns "NAK!:3" followed by a newline.
            return "NAK!:" + (char) resp[4] + "\n";
        }
        return ready;
    }
    
    /**
     * Adds 128 to the value unpackInt returns; the band tables get both of their words through
     * this method, read at positions 7 and 9.
     */
    private int readWord(byte[] resp, int key) {
        int tmp;
        tmp = unpackInt(resp, key, 2) + 128;
        return tmp;
    }
}
