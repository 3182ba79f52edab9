/*
 * Polls a UPS over UDP and shows the replies either on a StandardPaneInterface or, when no pane is
 * given, in a VirtualUps. pollLoop, entered from run or from setUps, opens a socket, sends 16-byte
 * requests built by buildRequest with tags cycling 1, 4, 3, waits up to a second for each reply
 * and hands it to dispatchResponse, which picks a layout from the reply's first byte. sendCommand,
 * setState, setLevel, broadcast and discover all send through the same socket field, so they
 * depend on a socket being open at that moment. stop2 ends the polling.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;
import com.galberio.graph.StandardPaneInterface;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpLegacyClient extends UpsProtocol implements Runnable {

	private VirtualUps ups2;
	private int intervalSeconds;
	private DatagramSocket socket;
	/**
	 * Holds the request just sent, then the whole 1024-byte receive buffer of the reply, which
	 * dispatchResponse reads at fixed offsets up to 666.
	 */
	private byte[] lastResponse;
	private String host;
	private int port;
	private int unitId;
	private StandardPaneInterface pane;
	
	@Override
	public final void reset() {
	}

	@Override
	public final void start() {
	}

	/**
	 * The loop ends once the current sleep or receive finishes, after which the socket is closed.
	 */
	public final void stop2(){
		running=false;
	}
	
	/**
	 * Sends 20 bytes: the tag-14 header in bytes 0 to 15, then entry and data as big-endian 16-bit
	 * words; entry 300 gives bytes 1 and 44, and values above 65535 lose their high bits.
	 */
	public final void sendCommand(int entry, int data){
		byte[] data1=buildRequest(14);
		byte[] dg=new byte[20];
		for(int i=0;i<data1.length;i++) dg[i]=data1[i];
		dg[16]=(byte)(entry/256);
		dg[17]=(byte)entry;
		dg[18]=(byte)(data/256);
		dg[19]=(byte)data;
		try {
			DatagramPacket packetOut = new DatagramPacket(dg, dg.length,InetAddress.getByName(this.host), port);
			socket.send(packetOut);
		} catch (Exception e) {
		}
	}
	
	@Override
	public final void setState(int type, boolean enabled) {
		byte[] data1=buildRequest(14);
		byte[] dg=new byte[20];
		for(int i=0;i<data1.length;i++) dg[i]=data1[i];
		// As in sendCommand: the type is the entry and the enabled flag the data word (1 or 0).
		dg[16]=(byte)(type/256);
		dg[17]=(byte)type;
		// Byte 18 stays 0, so the data word is 0 or 1.
		dg[19]=(byte)(enabled?1:0);
		try {
			DatagramPacket packetOut = new DatagramPacket(dg, dg.length,InetAddress.getByName(this.host), port);
			socket.send(packetOut);
		} catch (Exception e) {
		}
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	public final void setUps(VirtualUps v){
		// pollLoop runs in the calling thread, so this call returns only after stop2 clears
		// running.
		ups2=v;
		try {
			pollLoop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void stop() {
	}
	
	@Override
	public final void setLevel(int type) {
		// Sends a bare tag-15 request; type is not used.
		byte[] dg=buildRequest(15);
		try {
			DatagramPacket packetOut = new DatagramPacket(dg, dg.length,InetAddress.getByName(this.host), port);
			socket.send(packetOut);
		} catch (Exception e) {
		}
	}
	
	public final void broadcast(byte[] cmd){
		byte[] dg=new byte[]{17,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		// cmd may hold at most 14 bytes after the tag 17 in byte 0; a longer one makes this copy
		// throw before the try, outside its catch.
		System.arraycopy(cmd,0,dg,1,cmd.length);
		try {
			DatagramPacket packetOut = new DatagramPacket(dg, dg.length,InetAddress.getByName("255.255.255.255"), port);
			socket.send(packetOut);
		} catch (Exception e) {
		}
	}
	
	public final void setHost(String host){
		this.host=host;
	}
	
	public final String getHost(){
		return host;
	}
	
	public final void setPort(int port){
		this.port=port;
	}
	
	public final int getPort(){
		return port;
	}
	
	public final void setUnitId(int unitId){
		this.unitId=unitId;
	}
	
	public final int getUnitId(){
		return unitId;
	}
	private int failCount=0;
	private boolean running=true;
	
	/**
	 * receivePort is not stored: the port starts at 33000 and changes only through setPort.
	 * seconds is the pause between polls.
	 */
	public UdpLegacyClient(String ip, int receivePort,int unitId,StandardPaneInterface pane,int seconds) {
		this.host=ip;
		this.pane=pane;
		this.port=33000;
		this.unitId=unitId;
		intervalSeconds=seconds;
	}

	@Override
	public void run(){
		pollLoop();
	}
	
	private void pollLoop(){
		while(running){
			try {
				// Each outer pass opens a fresh socket whose receive times out after 1 s; any
				// exception ends the inner loop, and the socket is closed and reopened while
				// running stays true.
				socket=new DatagramSocket();
				socket.setSoTimeout(1000);
				int count=0;
				while(running){
					count++;
					// count runs 1, 2, 0, 1 and so on, so the tags sent cycle 1, 4, 3.
					switch(count%=3){
						case 0:lastResponse=buildRequest(3);break;
						case 1:lastResponse=buildRequest(1);break;
						case 2:lastResponse=buildRequest(4);break;
					}
					DatagramPacket packetOut = new DatagramPacket(lastResponse, lastResponse.length,InetAddress.getByName(this.host), port);
					socket.send(packetOut);
					DatagramPacket packetIn = new DatagramPacket(new byte[1024], 1024); 
					socket.receive(packetIn);
					failCount=0;
					lastResponse=packetIn.getData();
					System.out.println(packetIn.getAddress()+":"+packetIn.getPort());
					if(pane!=null) pane.setUpsOn(true);
					dispatchResponse();
					Thread.sleep(intervalSeconds*1000);
				}
			}
			catch (Exception e) {
				// Only the fourth failure in a row marks the pane off, and the count then
				// restarts, so one to three lost replies leave the display as it was.
				failCount++;
				if(failCount>=4){
					failCount=0;
					if(pane!=null) pane.setUpsOn(false);
				}
			}
			if(socket!=null) socket.close();
			socket=null;
		}
	}
	
	public final void openSocket(){
		try{
			socket=new DatagramSocket();
			socket.setSoTimeout(5000);
			if(pane!=null) pane.setUpsOn(false);
		}
		catch (Exception e) {
		}
	}

	private byte[] buildRequest(int tag){
		// A template whose byte 0 takes the tag and byte 2 the low 8 bits of unitId (unitId 258
		// sends 2); the other bytes stay fixed.
		byte[] dg=new byte[]{0,0,1,0,0,0,1,0,16,0,0,0,0,0,0,0};
		dg[0]=(byte)tag;
		dg[2]=(byte)unitId;
		return dg;
	}
	
	public final void discover(){
		// Handles only the first reply to the broadcast; socket must already be open, for example
		// by openSocket. A timeout is an IOException and is ignored.
		try{
			lastResponse=buildRequest(16);
			DatagramPacket packetOut = new DatagramPacket(lastResponse, lastResponse.length,InetAddress.getByName("255.255.255.255"), port);
			socket.send(packetOut);
			DatagramPacket packetIn = new DatagramPacket(new byte[1024], 1024); 
			socket.receive(packetIn);
			failCount=0;
			lastResponse=packetIn.getData();
			System.out.println(packetIn.getAddress()+":"+packetIn.getPort());
			if(pane!=null) pane.setUpsOn(true);
			dispatchResponse();
			
		}
		catch (IOException e) {
		}
	}
	
	private void dispatchResponse(){
		// With a pane, only the pane is updated and the method returns; the virtual UPS is filled
		// only when no pane is set.
		if(pane!=null){
			// The first reply byte selects the layout: 1 carries three text fields, 3 the status
			// flags, any other value the measurements.
			if((lastResponse[0]==1)) {
				pane.setLoadText(readString(lastResponse,122,134));
				pane.setBatteryText(readString(lastResponse,16,35));
				pane.setStatusText(readString(lastResponse,92,105));
			} else if(lastResponse[0]==(byte)3){
				System.out.println("ReadyStatus="+lastResponse[16]);
				pane.setOnBattery((lastResponse[17]&0x0020)==0);
				// Bit 0x04 of byte 17 drives both online, when clear, and bypass, when set.
				pane.setOnline((lastResponse[17]&0x0004)==0);
				pane.setBypassActive((lastResponse[17]&0x0004)>0);
				pane.setUpsPowerOn((lastResponse[17]&0x0002)>0);
				pane.setBatteryLow((lastResponse[17]&0x0008)>0);
				pane.setOverload((lastResponse[17]&0x0001)>0);
				pane.setOvertemperature((lastResponse[17]&0x0040)>0);
				pane.setReplaceBattery((lastResponse[434]&0x0001)>0);
				pane.setAlarm((lastResponse[17]&0xEFD8)>0);
				System.out.println("StatusTxt="+readString(lastResponse,18,39));
				System.out.println("CommStatus="+lastResponse[40]);
				System.out.println("CommStatusTxt="+readString(lastResponse,41,72));
				System.out.println("TimetoShutdown"+lastResponse[80]+lastResponse[79]);
				System.out.println("TUPSShutstatus:status="+lastResponse[82]+lastResponse[81]);
				System.out.println("TUPSShutstatus:StartBattery="+readString(lastResponse,83,107));
				System.out.println("TUPSShutstatus:Batttime="+lastResponse[109]+lastResponse[108]);
				System.out.println("TUPSShutstatus:Battcap="+lastResponse[111]+lastResponse[110]);
				System.out.println("TUPSShutstatus:TimeonBat="+lastResponse[113]+lastResponse[112]);
				System.out.println("TUPSShutstatus:NumACFail="+lastResponse[115]+lastResponse[114]);
				
			} else {
				// Words divided by 10f carry one decimal: bytes 0xE6, 0x01 at 310 and 311 give
				// 486, a battery voltage of 48.6. Input, output and load pass 0 for their second
				// and third values.
				pane.setInputVoltages(((lastResponse[267]&0xFF)<<8)+(lastResponse[266]&0xFF),0,0);
				pane.setOutputVoltages(((lastResponse[281]&0xFF)<<8)+(lastResponse[280]&0xFF),0,0);
				pane.setLoadPercents(((lastResponse[293]&0xFF)<<8)+(lastResponse[292]&0xFF),0,0);
				pane.setBatteryVoltage((((lastResponse[311]&0xFF)<<8)+(lastResponse[310]&0xFF))/10f);
				pane.setRemainingTime( ((lastResponse[307]&0xFF)<<8)+(lastResponse[306]&0xFF));
				pane.setBatteryCharge(((lastResponse[309]&0xFF)<<8)+(lastResponse[308]&0xFF));
				System.out.println("status byte="+lastResponse[17]);
				pane.setBypassFrequency(((((lastResponse[305]&0xFF)<<8)+(lastResponse[304]&0xFF))/10f));
				pane.setOutputFrequency(((((lastResponse[279]&0xFF)<<8)+(lastResponse[278]&0xFF))/10f));
				pane.setInputFrequency(((((lastResponse[413]&0xFF)<<8)+(lastResponse[412]&0xFF))/10f));
				pane.setBypassVoltages(((lastResponse[407]&0xFF)<<8)+(lastResponse[406]&0xFF),((lastResponse[409]&0xFF)<<8)+(lastResponse[408]&0xFF),((lastResponse[411]&0xFF)<<8)+(lastResponse[410]&0xFF));
				pane.setOnBattery((lastResponse[17]&0x0020)==0);
				pane.setOnline((lastResponse[17]&0x0004)==0);
				pane.setBypassActive((lastResponse[17]&0x0004)>0);
				pane.setUpsPowerOn((lastResponse[17]&0x0002)>0);
				pane.setBatteryLow((lastResponse[17]&0x0008)>0);
				pane.setOverload((lastResponse[17]&0x0001)>0);
				pane.setOvertemperature((lastResponse[17]&0x0040)>0);
				pane.setReplaceBattery((lastResponse[434]&0x0001)>0);
				pane.setAlarm((lastResponse[17]&0xEFD8)>0);
				pane.setWarning((lastResponse[433]&0x0004)>0);
				System.out.println("Boost (1)="+lastResponse[666]);
				System.out.println("Buck (1)="+lastResponse[664]);
			}
			return;
		}
		//senza pannello i dati di misura vanno direttamente nell'UPS virtuale
		if(lastResponse[0]!=1 && lastResponse[0]!=3){
			// These read many of the pane's offsets under other names; runtime, for instance,
			// takes the word at 266 that the pane shows as input voltage.
			ups2.productName=readString(lastResponse,504,521);
			ups2.productInfo=readString(lastResponse,522,539);
			ups2.manufacturer=readString(lastResponse,540,553);
			System.out.println("Autoconsumption:"+(((lastResponse[563]&0xFF)<<8)+(lastResponse[562]&0xFF)));
			ups2.inputFrequency=((lastResponse[565]&0xFF)<<8)+(lastResponse[564]&0xFF);
			ups2.ratedPower=((lastResponse[567]&0xFF)<<8)+(lastResponse[566]&0xFF);
			ups2.ratedVoltage=((lastResponse[569]&0xFF)<<8)+(lastResponse[568]&0xFF);
			ups2.ratedFrequency=((lastResponse[571]&0xFF)<<8)+(lastResponse[570]&0xFF);
			ups2.batteryCapacity=((lastResponse[353]&0xFF)<<8)+(lastResponse[352]&0xFF);
			ups2.load=((lastResponse[347]&0xFF)<<8)+(lastResponse[346]&0xFF);
			ups2.runtime=((lastResponse[267]&0xFF)<<8)+(lastResponse[266]&0xFF);
			ups2.lowBatteryThreshold=((lastResponse[281]&0xFF)<<8)+(lastResponse[280]&0xFF);
			ups2.loadLevel=((lastResponse[293]&0xFF)<<8)+(lastResponse[292]&0xFF);
			ups2.voltage=(((lastResponse[311]&0xFF)<<8)+(lastResponse[310]&0xFF))/10f;
			ups2.retryCount=((lastResponse[307]&0xFF)<<8)+(lastResponse[306]&0xFF);
			ups2.pollInterval=((lastResponse[309]&0xFF)<<8)+(lastResponse[308]&0xFF);
			System.out.println("status byte="+lastResponse[17]);
			ups2.power=(((lastResponse[305]&0xFF)<<8)+(lastResponse[304]&0xFF))/10f;
			ups2.current=(((lastResponse[279]&0xFF)<<8)+(lastResponse[278]&0xFF))/10f;
			ups2.frequency=(((lastResponse[413]&0xFF)<<8)+(lastResponse[412]&0xFF))/10f;
			ups2.batteryLevel=((lastResponse[407]&0xFF)<<8)+(lastResponse[406]&0xFF);
			ups2.loadPercent=((lastResponse[409]&0xFF)<<8)+(lastResponse[408]&0xFF);
			ups2.temperature=((lastResponse[411]&0xFF)<<8)+(lastResponse[410]&0xFF);
			ups2.selfTest=(lastResponse[17]&0x0020)==0;
			ups2.alarmActive=(lastResponse[17]&0x0004)>0;
			ups2.debugMode=(lastResponse[17]&0x0002)>0;
			ups2.bypassActive=(lastResponse[17]&0x0008)>0;
			ups2.running=(lastResponse[17]&0x0001)>0;
			ups2.connected=(lastResponse[17]&0x0040)>0;
			ups2.charging=(lastResponse[434]&0x0001)>0;
			ups2.logEnabled=(lastResponse[17]&0xEFD8)>0;
			ups2.shutdownPending=(lastResponse[432]&0x0004)>0;
			ups2.modelName=(lastResponse[433]&0x0004)>0 ? "LI" : "OL";
		}
	}
	
	/**
	 * Copies b[pos1] up to but not including b[pos2], one char per byte, skipping zero bytes
	 * rather than stopping at them, so padding anywhere in the range drops out.
	 */
	private static String readString(byte[] b,int pos1,int pos2){
		String s="";
		for(int i=pos1;i<pos2;i++) 
			if(b[i]!=(byte)0x00) s+=((char)b[i]);
		return s;
	}
	
}
