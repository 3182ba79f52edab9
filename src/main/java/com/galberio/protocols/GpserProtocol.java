/*
 * Drives a GPSER UPS over a serial line: setUps, start, setLevel and setState each build an ASCII
 * frame that starts with STX (0x02) and ends with ETX (0x03). Each one sets the private mode to
 * the kind of reply it expects, then passes the frame and the reply length to sendAndWait.
 * decodeFrame later uses mode to pick a parser and fills fields of the shared VirtualUps. setUps
 * must run first, because its identification reply supplies deviceType, protocolFlag and port,
 * which status lengths, status parsing and isValidFrame rely on. Numbers travel as one character
 * per nibble, 0x30 plus a value 0-15, and parseHex reads them back.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;

import java.util.Vector;

/**
* Serial protocol for GPSER devices.
*/
public class GpserProtocol extends RS232Protocol {
  
  //selects how the next reply is parsed
  private char mode;
  
  /**
   * Turns one reply into text plus VirtualUps updates. If byte 3 is 21 (NAK), the reply is
   * reported as "NAK!:" plus the command letter at byte 4, and mode is never looked at. Otherwise
   * the branch for the current mode reads fixed offsets, so a reply shorter than the length given
   * to sendAndWait throws ArrayIndexOutOfBoundsException. The 'b' branch returns an empty string,
   * and 'l' does too unless deviceType is '4'.
   */
  @Override
  final String decodeFrame(byte[] data) {
    String output="";
    int pos=3;
    String serialNumber;
    Vector spdata=null;
    
    // new String uses the platform default charset, and the identification branch slices this text
    // by index. Those indices match byte offsets only while each byte maps to one char, as ASCII
    // bytes do.
    String all = new String(data);
    
    //NAK frame
    if (data[pos]==21) {
      // Command letters up to '2' also print a console warning; every letter gets the NAK text
      // back.
      char commandType=(char)data[4];
      //command types
      if (commandType<='2') {
        System.out.println("Command not supported!");
      }
      output="NAK!:"+(char)data[4]+"\n";
      return output;
    }
    
    //check mode
    switch (mode) {
      // setLevel and setState set this mode; the reply body is not examined, so any reply that is
      // not a NAK counts as accepted.
      case 'm': //reply to setLevel/setState
        output+="Comando accettato!";
        return output;
      case 'l': //status
        // Status flags start at byte 7, four per byte in the low nibble (bits 8, 4, 2, 1); several
        // flags also trigger one of two sendCode calls, chosen by the same bit.
        pos=7;
        this.ups.selfTest= (data[pos] & 8)==8;
        this.ups.shutdownPending = (data[pos] & 4)==4;
        this.ups.alarmActive = (data[pos] & 2)==2;
        if((data[pos] & 2)==2) {
          this.sendCode2();
        } else {
          this.sendCode3();
        }
         
        this.ups.debugMode = (data[pos] & 1)==1;
        if((data[pos] & 1)==1) {
          this.sendCode4();
        } else {
          this.sendCode5();
        }
        
        // Byte 8 holds the next four flags.
        pos++;
        this.ups.bypassActive = (data[pos] & 8)==8;
        
        if((data[pos] & 8)==8) {
          this.sendCode8();
        } else {
          this.sendCode9();
        }
        
        // When bit 4 of byte 8 is set, modelName becomes "LI", otherwise "OL"; reset puts "LI"
        // back.
        this.ups.modelName=((data[pos] & 4)==4) ? "LI":"OL";
        
        this.ups.batteryOk = (data[pos] & 2)==2;
        this.ups.onBattery = (data[pos] & 1)==1;
        
        pos++;
        this.ups.overloaded = (data[pos] & 8)==8;
        this.ups.charging = (data[pos] & 1)==1;
        
        //byte 10 is skipped
        pos+=2;
        // Byte 11 holds the last flag group; the numeric fields begin at byte 12.
        this.ups.logEnabled = (data[pos] & 8)==8;
        this.ups.running = (data[pos] & 4)==4;
        
        if ((data[pos] & 4)==4) {
          this.sendCode6();
        } else {
          this.sendCode7();
        }
        
        this.ups.connected = (data[pos] & 2)==2;

        // From byte 12 the numeric fields sit back to back with no separators, so each pos step
        // must equal the width just read; the common block ends with load at bytes 41-42.
        pos++;
        
        //current
        this.ups.current=parseHex(data,pos,3);
        pos+=3;
        
        //runtime
        this.ups.runtime=parseHex(data,pos,3);
        pos+=3;
        
        //power
        this.ups.power=parseHex(data,pos,3);
        pos+=3;
        
        //vbat
        this.ups.lowBatteryThreshold=parseHex(data,pos,3);
        pos+=3;
        
        //errori
        this.ups.windowErrors=parseHex(data,pos,2);
        pos+=2;
        
        //freq_p
        this.ups.frequency=parseHex(data,pos,3);
        pos+=3;
        
        //percentuale carica batteria
        this.ups.batteryLevel=parseHex(data,pos,3);
        pos+=3;
        
        //tensione ingresso
        this.ups.voltage=parseHex(data,pos,4);
        pos+=4;
        
        this.ups.pollInterval=parseHex(data,pos,2);
        pos+=2;
        
        this.ups.retryCount=parseHex(data,pos,3);
        pos+=3;
        
        //output % load
        this.ups.load=parseHex(data,pos,2);
        pos+=2;
        
        // Type '1' stops at index 42, which leaves 43-47 for the four checksum digits and ETX of
        // the 48-byte reply requestStatus waits for. Other types add status and error code at
        // 43-48, and type '3' ends there in a 54-byte reply.
        if (this.ups.deviceType!='1') {
          //status
          this.ups.status=parseHex(data,pos,3);
          pos+=3;
          
          //error code
          this.ups.errorCode=parseHex(data,pos,3);
          pos+=3;
          
          // Type '4' adds six fields at 49-64, matching the 70-byte request; each is decoded
          // twice, once for the returned text and once to store in the VirtualUps field on the
          // following line.
          if (this.ups.deviceType=='4') {
            output+="Output voltage 2: "+parseHex(data,pos,3)+"\n";
            this.ups.highTemperatureThreshold=parseHex(data,pos,3);
            pos+=3;
            
            output+="Output load 2: "+parseHex(data,pos,2)+"\n";
            this.ups.retryDelay=parseHex(data,pos,2);
            pos+=2;
            
            output+="Bypass voltage 2: "+parseHex(data,pos,3)+"\n";
            this.ups.loadPercent=parseHex(data,pos,3);
            pos+=3;
            
            output+="Output voltage 3: "+parseHex(data,pos,3)+"\n";
            this.ups.highVoltageThreshold=parseHex(data,pos,3);
            pos+=3;
            
            output+="Output load 3: "+parseHex(data,pos,2)+"\n";
            this.ups.timeout=parseHex(data,pos,2);
            pos+=2;
            
            output+="Bypass voltage 3: "+parseHex(data,pos,3)+"\n";
            this.ups.temperature=parseHex(data,pos,3);
            pos+=3;
          }
        }
        
        break;
      
      case 'b': //reply to start
        // The start reply holds two 5-digit fields, then two 3-digit fields, covering bytes 7 to
        // 22.
        pos=7;
        
        this.ups.inputFrequency=parseHex(data,pos,5);
        pos+=5;
        
        this.ups.outputFrequency=parseHex(data,pos,5);
        pos+=5;
        
        this.ups.outputVoltage=parseHex(data,pos,3);
        pos+=3;
        
        // port is derived here only when identification left it at 0. For example, outputVoltage
        // bytes '2','4','0' give 2*256+4*16+0 = 576, and integer division makes port 576/12 = 48.
        if (this.ups.port==0) {
          this.ups.port=this.ups.outputVoltage/12;
        }
        
        this.ups.inputVoltage=parseHex(data,pos,3);
        pos+=3;
        
        break;
        
      // The identification text holds 16 chars from index 7, 16 from 23 and 12 from 39, then
      // single chars at 51, 55 and 58, so at least 59 chars must be present; setUps waits for 68.
      case 'a': //identification
        //serial number
        serialNumber=all.substring(7,23);
        
        output+="test number:"+serialNumber+"\n";
        
        //model
        String upsModel=all.substring(23,39);
        output+="Ups model:"+upsModel+"\n";
        
        //fw version
        String firmwareVersion=all.substring(39,51);
        
        output+="SW version:"+firmwareVersion+"\n";
        
        // Stored as written: the model substring goes to firmwareVersion and the version substring
        // to manufacturer.
        this.ups.serialNumber=serialNumber;
        this.ups.firmwareVersion=upsModel;
        this.ups.manufacturer=firmwareVersion;
        
        this.ups.deviceType=all.charAt(51);
        
        // isValidFrame uses protocolFlag to choose the checksum for every later frame; '1' selects
        // the CRC.
        this.ups.protocolFlag=all.charAt(55);
        
        // Subtracting 48 turns an ASCII digit into its value, so '3' becomes 3; a char that is not
        // a digit gives a value outside 0-9.
        this.ups.port=all.charAt(58)-48;
        
        break;
      
      case 't':
        System.out.print("<");
        break;
      
      case 'c':
        spdata.addElement(parseHex(data,11,2));
        spdata.addElement(parseHex(data,7,4)+((parseHex(data,13,2) & 0xff)<<12));
        break;
      
      case 'd': //fault
        spdata.removeAllElements();
        this.ups.inputPhase=data[8];
        this.ups.outputPhase=data[10];
        
        //Fault Group 1
        byte d=data[12];
        if ((d & 0x01)==0x01) {
          spdata.addElement("Fault [EEPROM_ERR]");
        }
        if ((d & 0x02)==0x02) {
          spdata.addElement("Fault [DISPLAY_ERR]");
        }
        if ((d & 0x04)==0x04) {
          spdata.addElement("Fault [AUXKO]");
        }
        if ((d & 0x08)==0x08) {
          spdata.addElement("Fault [T>]");
        }
        if ((d & 0x10)==0x10) {
          spdata.addElement("Fault [SENSOR_T]");
        }
        if ((d & 0x20)==0x20) {
          spdata.addElement("Fault [T<]");
        }
        
        //Fault Group 2
        d=data[13];
        if ((d & 0x01)==0x01) {
          spdata.addElement("Fault [LINKO(L1)]");
        }
        if ((d & 0x02)==0x02) {
          spdata.addElement("Fault [LINKO(L2)]");
        }
        if ((d & 0x04)==0x04) {
          spdata.addElement("Fault [LINKO(L3)]");
        }
        if ((d & 0x08)==0x08) {
          spdata.addElement("Fault [PRECHARGE]");
        }
        if ((d & 0x20)==0x20) {
          spdata.addElement("Fault [PFCKO]");
        }
        if ((d & 0x40)==0x40) {
          spdata.addElement("Fault [V+_V-]");
        }
        
        //Fault Group 3
        d=data[14];
        
        if ((d & 0x01)==0x01) {
          spdata.addElement("Fault [LBYPKO]");
        }
        if ((d & 0x02)==0x02) {
          spdata.addElement("Fault [FBYP]");
        }
        if ((d & 0x08)==0x08) {
          spdata.addElement("Fault [V>]");
        }
        if ((d & 0x10)==0x10) {
          spdata.addElement("Fault [VDC]");
        }
        if ((d & 0x20)==0x20) {
          spdata.addElement("Fault [INVKO]");
        }
        if ((d & 0x40)==0x40) {
          spdata.addElement("Fault [V<]");
        }
      
      
        //Fault Group 4
        d=data[15];
        if ((d & 0x01)==0x01) {
          spdata.addElement("Fault [OVL_100]");
        }
        if ((d & 0x02)==0x02) {
          spdata.addElement("Fault [OVL_125]");
        }
        if ((d & 0x04)==0x04) {
          spdata.addElement("Fault [OVL_150]");
        }
        
        if ((d & 0x08)==0x08) {
          spdata.addElement("Fault [CC]");
        }
        if ((d & 0x20)==0x20) {
          spdata.addElement("Fault [BOVCH]");
        }
        
        if ((d & 0x40)==0x40) {
          spdata.addElement("Fault [BTEST/REPLACE]");
        }
        
        //Lock Group 1
        d=data[16];
        if ((d & 0x01)==0x01) {
          spdata.addElement("Lock [EEPROM_ERR]");
        }
        if ((d & 0x02)==0x02) {
          spdata.addElement("Lock [DISPLAY_ERR]");
        }
        if ((d & 0x04)==0x04) {
          spdata.addElement("Lock [AUXKO]");
        }
        if ((d & 0x08)==0x08) {
          spdata.addElement("Lock [T>]");
        }
        if ((d & 0x10)==0x10) {
          spdata.addElement("Lock [SENSOR_T]");
        }
        if ((d & 0x20)==0x20) {
          spdata.addElement("Lock [T<]");
        }
        
        //Lock Group 2
        d=data[17];
        
        if ((d & 0x01)==0x01) {
          spdata.addElement("Lock [LINKO(L1)]");
        }
        if ((d & 0x02)==0x02) {
          spdata.addElement("Lock [LINKO(L2)]");
        }
        if ((d & 0x04)==0x04) {
          spdata.addElement("Lock [LINKO(L3)]");
        }
        if ((d & 0x08)==0x08) {
          spdata.addElement("Lock [PRECHARGE]");
        }
        if ((d & 0x20)==0x20) {
          spdata.addElement("Lock [PFCKO]");
        }
        if ((d & 0x40)==0x40) {
          spdata.addElement("Lock [V+_V-]");
        }
        
        //Lock Group 3
        d=data[18];
        if ((d & 0x01)==0x01) {
          spdata.addElement("Lock [LBYPKO]");
        }
        if ((d & 0x02)==0x02) {
          spdata.addElement("Lock [FBYP]");
        }
        if ((d & 0x08)==0x08) {
          spdata.addElement("Lock [V>]");
        }
        if ((d & 0x10)==0x10) {
          spdata.addElement("Lock [VDC]");
        }
        if ((d & 0x20)==0x20) {
          spdata.addElement("Lock [INVKO]");
        }
        if ((d & 0x40)==0x40) {
          spdata.addElement("Lock [V<]");
        }
        
        //Lock Group 4
        d=data[19];
        if ((d & 0x01)==0x01) {
          spdata.addElement("Lock [OVL_100]");
        }
        if ((d & 0x02)==0x02) {
          spdata.addElement("Lock [OVL_125]");
        }
        if ((d & 0x04)==0x04) {
          spdata.addElement("Lock [OVL_150]");
        }
        
        if ((d & 0x08)==0x08) {
          spdata.addElement("Lock [CC]");
        }
        if ((d & 0x20)==0x20) {
          spdata.addElement("Lock [BOVCH]");
        }
        
        if ((d & 0x40)==0x40) {
          spdata.addElement("Lock [BTEST/REPLACE]");
        }
        
        this.ups.status=parseHex(data,59,3);
        this.ups.errorCode=parseHex(data,62,3);
        
        break;
    }
    
    return output;
  }
  
  /**
   * Reads len bytes as big-endian base-16 digits, keeping only each byte's low nibble, so the
   * 0x30-based digits map back to 0-15. For example, '1','2','3' (0x31, 0x32, 0x33) with len 3
   * give 1*256 + 2*16 + 3 = 291. Math.pow returns a double, and the compound += narrows the sum
   * back to int.
   */
  private static int parseHex(byte[] data, int pos, int len) {
    //parsing di un numero in esa al range indicato
    //ci aspettiamo valori da 0 a F..
    int ret=0;
    
    for (int r=0; r<len; r++) {
      ret+=(data[pos+r] & 0x0f) * Math.pow(16D,len-r-1);
    }
    
    return ret;
  }
  
  /**
  * Sends the 'TB' command with the given level.
  *
  * @param level level to send
  */
  @Override
  public final void setLevel(int level) {
    mode='m';
    
    // This is a 15-byte frame: three digit slots at 7-9, then zeros at 10-13, which is where
    // isValidFrame reads the four checksum digits of a frame this long, and ETX at 14.
    byte[] cmd = new byte[] { 0x02, 0x20, (byte)0x21, (byte)'T', (byte)'B', (byte)'0',
    (byte)'3', 0x00, 0x00, 0x00, 0x00, (byte)0x00, 0x00, 0x00,(byte) 0x03  } ;
    
    int level_frame_offset = 7;
    
    // Level digits go into the frame from offset 7, ahead of the trailing bytes; each digit below
    // the first is one nibble.
    cmd[level_frame_offset+0]=(byte)(0x30+(level/256));
    // Level 300 gives '1' (300/256 = 1), then '2' ((300/16)&15 = 2), then 0x3C (300&15 = 12). The
    // first digit is not masked, so levels above 4095 push that byte past 0x3F.
    cmd[level_frame_offset+1]=(byte)(0x30+((level/16)&0x0f));
    cmd[level_frame_offset+2]=(byte)(0x30+(level&0x0f));
    
    sendAndWait(cmd,12);
  }
  
  /**
  * Sends the 'CS' command, or 'DS' when state is false, with the given level.
  *
  * @param level level to send
  * @param state selects 'CS' (true) or 'DS' (false)
  */
  @Override
  public final void setState(final int level, final boolean state) {
    mode='m';
    
    // This is a 16-byte frame: four digit slots at 7-10, then zeros at 11-14 in the checksum
    // position, then ETX at 15.
    byte[] cmd = new byte[] {(byte) 0x02,(byte) 0x20, (byte)0x21, (byte)'C', (byte)'S', (byte)'0',
    (byte)'4', 0x00, 0x00, 0x00, 0x00, (byte)0x00, 0x00, 0x00, (byte)0x00,  (byte)0x03 } ;
    
    int level_frame_offset=7;
    
    if (!state) {
      // Only byte 4 changes, turning 'CS' into 'DS'.
      cmd[4]='D';
    }
    
    // Digits go from the high nibble to the low one, so 0x1234 (4660) gives '1','2','3','4'; the
    // first digit is not masked, so levels of 65536 or more go past 0x3F.
    cmd[level_frame_offset+0]=(byte)(0x30+(level/4096));
    cmd[level_frame_offset+1]=(byte)(0x30+((level/256)&0x0f));
    cmd[level_frame_offset+2]=(byte)(0x30+((level/16)&0x0f));
    cmd[level_frame_offset+3]=(byte)(0x30+(level&0x0f));
    
    sendAndWait(cmd,12);
  }
  
  /**
  * Sends the 'GN' frame, then requests the status.
  */
  @Override
  public final void start() {
    mode='b';
    byte[] cmd = new byte[] { 0x02, 0x20, (byte)0x21, (byte)'G', (byte)'N', (byte)'0',
    (byte)'0', 0x00, 0x00, 0x00, 0x00, (byte)0x03 } ;
    
    // 34 bytes is enough for the 'b' branch, which reads up to index 22.
    this.sendAndWait(cmd, 34);
    
    requestStatus();
  }
  
  /**
   * The reply length depends on deviceType, which only the identification reply sets, so this must
   * run after setUps; any type other than '1' or '3' waits for 70 bytes.
   */
  private void requestStatus() {
    mode='l';
    byte[] cmd = new byte[] { 0x02, 0x20, (byte)0x21, (byte)'R', (byte)'S', (byte)'0',
    (byte)'0', 0x00, 0x00, 0x00, 0x00, (byte)0x03 } ;
    if (this.ups.deviceType=='1') {
      this.sendAndWait(cmd,48);
    } else if (this.ups.deviceType=='3') {
      this.sendAndWait(cmd,54);
    } else {
      this.sendAndWait(cmd,70);
    }
  }
  
  /**
   * Sends nothing and leaves mode unchanged.
   */
  @Override
  public final void stop() {
  }
  
  /**
  * 'initialize' device.
  * @param ups the virtual ups to fill
  */
  @Override
  public final void setUps(VirtualUps ups) {
    System.out.println("Starting protocol...");
    this.ups= ups;
    mode='a';
    byte[] cmd = new byte[] { 0x02, 0x20, 0x21, (byte)'G', (byte)'I', (byte)'0',
    (byte)'0', 0x00, 0x00, 0x00, 0x00, (byte)0x03 } ;
    
    // '?' makes isValidFrame accept any frame that starts with STX, because the checksum type is
    // unknown until this reply sets protocolFlag.
    this.ups.protocolFlag='?';
    
    this.sendAndWait(cmd,68);
    
    try {
      // Waits one second; an interruption is swallowed and startup goes on.
      Thread.sleep(1000);
    } catch (Exception e) {
      
    }
    System.out.println("STARTED!");
    
    // enabled is inherited; when it is false, only identification has run.
    if (!this.enabled) {
      return;
    }
    
    // start already ends with requestStatus, so the status is requested twice here.
    this.start();
    this.requestStatus();
  }
  
  /**
  * Sets the line state back to "LI".
  */
  @Override
  public final void reset() {
    this.ups.modelName="LI";
  }
  
  @Override
  public final boolean isActive() {
    return enabled;
  }
  
  /**
  * <p>valido per qualunque protocollo..
  * Viene fatto un rough check dei dati.
  */
  @Override
  public final boolean isValidFrame(byte[] trama) {
    // A frame passes if byte 0 is STX and the four bytes before the last match a checksum of bytes
    // 1 through length-6, written high nibble first as 0x30 plus the nibble. The last byte is not
    // checked.
    int ch=0;
    int sum=0;
    int kcrc;
    int t1,t2;
    
    byte[] t = trama;
    
    if (trama[0]!=2) {
      return false;
    }
    
    if (this.ups.protocolFlag=='?') {
      return true;
    }
    
    // A protocolFlag of '1' uses the CRC below; any other value uses the byte sum.
    if (this.ups.protocolFlag=='1') {
      //crc frame detection
      kcrc=0x554D;
      
      for (ch=1; ch<t.length-5; ch++) {
        t1     = (kcrc^t[ch])&0xff;
        t2     = t1^(t1<<4);
        t2     = t2&0x0ff;
        // kcrc starts as 16 bits and t2 is masked to 8, so every step keeps kcrc within 0xFFFF and
        // kcrc>>12 stays between 0 and 15.
        kcrc   = (kcrc>>8)^(t2<<8)^(t2<<3)^(t2>>4);
      }
      
      if (t[t.length-5] != ( (byte)((0x30 + (kcrc>>12)))))
      {
        return false;
      }
      
      if (t[t.length-4] != (byte) (0x30 + ((kcrc>>8) % 16)))
      {
        return false;
      }
      
      if (t[t.length-3] != (byte) (0x30 + ((kcrc>>4) % 16)))
      {
        return false;
      }
      
      if (t[t.length-2] != (byte) (0x30 + (kcrc % 16)))
      {
        return false;
      }
      
    } else {
      //standard frame detection
      for (ch=1; ch<t.length-5; ch++) {
        sum+=(0xff & t[ch]);
      }
      
      // Example: in the 12-byte GN frame, bytes 1-6 (0x20, 0x21, 'G', 'N', '0', '0') sum to 0x136,
      // so the expected digits are '0','1','3','6' at indices 7-10.
      if (t[t.length-5] != (byte) (0x30 + (sum >> 12)))
      {
        return false;
      }
      
      if (t[t.length-4] != (byte) (0x30 + ((sum >> 8) % 16)))
      {
        return false;
      }
      
      if (t[t.length-3] != (byte) (0x30 + ((sum >> 4) % 16)))
      {
        return false;
      }
      
      if (t[t.length-2] != (byte) (0x30 + (sum % 16)))
      {
        return false;
      }
      
    }
    return true;
  }
}
