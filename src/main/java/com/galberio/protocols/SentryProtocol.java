/*
 * Talks to a UPS over a serial link with one status request: start, stop and setUps each send the
 * single byte 0xC0 and wait for a 103-byte reply, which decodeFrame unpacks into the shared
 * VirtualUps held in ups. Frames go out unchanged, with no checksum added, while isValidFrame
 * checks a trailing two-byte sum. Most decoded values are only printed; the rest are copied into
 * ups fields, often under names unlike the printed labels. The level and state setters do nothing.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;

public class SentryProtocol extends RS232Protocol {

	@Override
	final synchronized void addChecksumAndSend(byte[] inFrame){
		ready=false;
		try {
			os.write(inFrame);
		} catch (Exception ex) {
		}
	}

	@Override
	final String decodeFrame(byte[] data) {
		String frame="";
		System.out.println("Model value "+((data[3]<<8)+(data[2]&0xFF)));
		int model=(data[3]<<8)+(data[2]&0xFF);
		// Codes above 3000 mean device type '4' and lose 3000: bytes 0xD0, 0x0F give 15*256+208 =
		// 4048, so type '4', model 1048 and inputFrequency 1048000; 3000 or less gives type '3'
		// with the code kept whole.
		if(model>3000){
			ups.deviceType='4';
			model-=3000;
		}
		else
			ups.deviceType='3';
		ups.inputFrequency= model * 1000;
		
		System.out.println("SW version number "+((data[5]<<8)+(data[4]&0xFF)));
		ups.manufacturer=""+((data[5]<<8)+(data[4]&0xFF));
		
		System.out.println("Battery autonomy "+((data[7]<<8)+(data[6]&0xFF)));
		ups.retryCount=(data[7]<<8)+(data[6]&0xFF);
		System.out.println("% charge "+(data[8]&0xFF));
		ups.pollInterval=(data[8]&0xFF);
		
		System.out.println("Panel menu code "+((data[10]<<8)+(data[9]&0xFF)));
		
		System.out.println("byte or equal? "+(data[11]&0xFF));
		
		System.out.println("second "+(data[12]&0xFF));
		System.out.println("minute "+(data[13]&0xFF));
		System.out.println("ora "+(data[14]&0xFF));
		System.out.println("day "+(data[15]&0xFF));
		System.out.println("month "+(data[16]&0xFF));
		System.out.println("year "+(data[17]&0xFF));
		
		System.out.println("alarm "+(data[18]&0xFF));
		ups.logEnabled=((data[18]&0xFF) !=0);
		
		System.out.println("Overload "+((data[31]&0x80)==0x80));
		// The overload bit 0x80 of byte 31 picks the code sent back on every decode: sendCode6
		// when set, sendCode7 when clear.
		if ((data[31]&0x80)==0x80)
			sendCode6();
		else
			sendCode7();
		
		ups.charging=((data[20]&0x01)==0x01);
		
		ups.shutdownPending=((data[28]&0x06)!=0x00);
		
		ups.running=((data[32]&0x80)==0x80);
		
		System.out.println("Bypass FAIL "+((data[31]&0x04)==0x04));
		ups.overloaded=((data[31]&0x04)==0x04);
		
		System.out.println("AC FAIL "+((data[31]&0x08)==0x08));
		ups.alarmActive=((data[31]&0x08)==0x08);
		
		System.out.println("LOW BATTERY "+((data[31]&0x10)==0x10));
		ups.debugMode=((data[31]&0x10)==0x10);
		
		System.out.println("COMMAND BYPASS "+((data[33]&0x20)==0x20));
		// Any of three bit groups sets this flag: bit 0x02 of byte 31, either low bit of byte 32,
		// or bits 0x70 of byte 33.
		ups.bypassActive=((data[31]&0x02)==0x02) || ((data[32]&0x03)!=0x00) || ((data[33]&0x70)!=0x00);
		
		System.out.println("OVERTEMPERATURE "+((data[35]&0x01)==0x01));
		// Byte 35 is used twice: its bit 0x01 here and its whole value as a percentage just below.
		ups.connected= ((data[35]&0x01)==0x01);
		
		System.out.println("shutdown in progress "+((data[35]&0x10)==0x10));
		
		System.out.println("OUTPUT POWERED "+((data[34]&0x0C)==0x00));
		ups.selfTest=((data[34]&0x0C)==0x00);
		
		System.out.println("% input voltage 1 "+(data[35]&0xFF));
		// Percentages of a nominal 230 use integer division: 98 gives 230*98/100 = 225, and 100
		// gives 230.
		ups.runtime=230 * (data[35] & 0xFF) / 100;
		System.out.println("% input voltage 2 "+(data[36]&0xFF));
		ups.status=230 * (data[36]&0xFF) / 100;
		System.out.println("% input voltage 3 "+(data[37]&0xFF));
		ups.errorCode = 230*(data[37]&0xFF) / 100;
		
		System.out.println("% input current 1 "+(data[38]&0xFF));
		System.out.println("% input current 2 "+(data[39]&0xFF));
		System.out.println("% input current 3 "+(data[40]&0xFF));
		
		System.out.println("Freq "+((data[42]<<8)+(data[41]&0xFF)));
		ups.current=(data[42]<<8)+(data[41]&0xFF);
		
		System.out.println("batt volt "+((data[44]<<8)+(data[43]&0xFF)));
		// The raw word is multiplied by 10: bytes 0x2C, 0x01 give 300, stored as 3000.
		ups.voltage= 10 * ((data[44] << 8) + (data[43]&0xFF));
		
		System.out.println("batt curr abs "+((data[46]<<8)+(data[45]&0xFF)));
		
		System.out.println("discharging "+(data[47]&0xFF));

		System.out.println("Temp sis gradi C "+(data[48]&0xFF));
		ups.load=(data[48]&0xFF);
		System.out.println("Temp ret gradi C "+(data[49]&0xFF));
		System.out.println("Temp inv gradi C "+(data[50]&0xFF));
		
		System.out.println("bypass volt 1 "+((data[52]<<8)+(data[51]&0xFF)));
		ups.batteryLevel=(data[52]<<8)+(data[51]&0xFF);
		
		System.out.println("bypass volt 2 "+((data[54]<<8)+(data[53]&0xFF)));
		ups.loadPercent=(data[54]<<8)+(data[53]&0xFF);
		
		System.out.println("bypass volt 3 "+((data[56]<<8)+(data[55]&0xFF)));
		ups.temperature=(data[56]<<8)+(data[55]&0xFF);
		
		System.out.println("bypass freq "+((data[58]<<8)+(data[57]&0xFF)));
		ups.frequency=(data[58]<<8)+(data[57]&0xFF);
		
		System.out.println("Output volt 1 "+(data[59]&0xFF));
		ups.lowBatteryThreshold=(data[59]&0xFF);
		System.out.println("Output volt 2 "+(data[60]&0xFF));
		ups.highTemperatureThreshold=(data[60]&0xFF);
		System.out.println("Output volt 3 "+(data[61]&0xFF));
		ups.highVoltageThreshold=(data[61]&0xFF);
		
		System.out.println("%arms 1 "+(data[62]&0xFF));
		System.out.println("%arms 2 "+(data[63]&0xFF));
		System.out.println("%arms 3 "+(data[64]&0xFF));
		System.out.println("%apk 1 "+(data[65]&0xFF));
		System.out.println("%apk 2 "+(data[66]&0xFF));
		System.out.println("%apk 3 "+(data[67]&0xFF));
		
		System.out.println("out freq "+((data[69]<<8)+(data[68]&0xFF)));
		ups.power=(data[69]<<8)+(data[68]&0xFF);
		
		System.out.println("inv out "+(data[70]&0xFF));
		System.out.println("batt circ volt "+((data[72]<<8)+(data[71]&0xFF)));
		System.out.println("set nom out v "+(data[73]&0xFF));
		System.out.println("batt cap "+((data[75]<<8)+(data[74]&0xFF)));
		System.out.println("set batt "+(data[76]&0xFF));
		System.out.println("set min "+(data[77]&0xFF));
		System.out.println("set % "+(data[78]&0xFF));
		System.out.println("set % "+(data[79]&0xFF));
		System.out.println("set % "+(data[80]&0xFF));
		System.out.println("set mcn "+(data[81]&0xFF));
		System.out.println("echo + freq "+(data[82]&0xFF));
		System.out.println("hour inv "+((data[84]<<8)+(data[83]&0xFF)));
		System.out.println("hour batt "+((data[86]<<8)+(data[85]&0xFF)));
		System.out.println("num blackout "+((data[88]<<8)+(data[87]&0xFF)));
		System.out.println("num batt out "+((data[90]<<8)+(data[89]&0xFF)));
		
		System.out.println("First machine activation "+((char)data[91])+((char)data[92])+((char)data[93])+((char)data[94])+" "+((char)data[96])+((char)data[97])+" "+((char)data[99])+((char)data[100]));
		
		System.out.println("Daily timer "+(data[95]&0xFF));
		System.out.println("Daily timer "+(data[98]&0xFF));
		System.out.println("checksum "+(data[101]<<8)+(data[102]&0xFF));
		
		return frame;
	}

	@Override
	public final void setLevel(int type) {		
	}

	@Override
	public final void setState(int index, boolean state) {		
	}

	/**
	 * The expected length of 103 matches the highest index, 102, that decodeFrame reads.
	 */
	private void requestStatus(){
		addChecksumAndSend(new byte[]{(byte)0xC0});
		waitForResponse(103);
	}
	
	@Override
	public final void start() {
		requestStatus();
	}

	@Override
	public final void stop() {
		requestStatus();
	}

	@Override
	public final void setUps(VirtualUps v){
		System.out.println("Starting protocol...");
		ups=v;
		try {
			// Waits one second after the UPS is attached before the first request; an interrupt
			// only cuts the wait short, and the request is still sent.
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		requestStatus();
	}
	
	@Override
	public final void reset(){
		ups.modelName="OL";
		ups.modelName="OL";
	}
	
	@Override
	public final boolean isActive() {
		return enabled;
	}
	
	@Override
	public final boolean isValidFrame(byte[] data){
		// Sums every byte but the last two as unsigned values; the second-last byte must equal the
		// low 8 bits of the sum and the last byte the bits above them, so a sum of 0x01A3 needs
		// 0xA3 then 0x01. Arrays shorter than two bytes make the index negative and throw.
		int checksum=0;
		for(int i=0;i<data.length-2;i++) checksum+=data[i]&0xFF;
		if((data[data.length-2]&0xFF)!=(checksum&0xFF)) return false;
		else if(data[data.length-1]!=(checksum>>8)) return false;
		else return true;
	}
	
}
