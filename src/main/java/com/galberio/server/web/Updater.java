/*
 * Fills pre-built HTML page templates in place by overwriting bytes at fixed offsets with one
 * device node's readings, so the page is never parsed or rebuilt. renderForModel picks one of
 * three layouts by device.type, and renderPage uses a fourth. Each fill method writes strings,
 * colours, URLs and gauge numbers straight into the array it is given and returns that same array.
 * Numbers pass through small fixed-width writers that share the scratch buffers numBuf and
 * nameBuf, which is why the entry points and fill methods are synchronized on the instance. Gauge
 * heights come from integer scaling against gaugeMax, and colours from the bands in colorForLevel.
 */
package com.galberio.server.web;

import Venus.manager.SnmpTreeNode;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Updater
{
	/**
	 * Scratch digits shared by writeInt3, writeInt4 and writeTwoDigits; those writers are not
	 * synchronized themselves and rely on their synchronized callers so that renders do not
	 * interleave.
	 */
	private byte[] numBuf = new byte[4];
	/**
	 * Scratch for writeString15; only the first 15 bytes are ever copied out.
	 */
	private byte[] nameBuf = new byte[15+1];
	private String[] alarmMessages = {
		"SCI Failure", "EEPROM Failure", "Grid fault", "Impedance fault",
		"Relay Failure", "Consistent fault", "DC INJ High", "PV over voltage",
		"Over temperature", "Ground I fault", "No Utility", "High DC Bus",
		"Low DC Bus", "Ref 2.5V Fault", "DC Sensor Fault", "GFCI Failure"
	};
	/**
	 * Indexed in parallel with device.alarms by writeAlarmText, so alarms[i] being true emits
	 * statusMessages[i]. Entry 0 is empty, so that flag adds no text, and every other entry ends
	 * in a newline so consecutive alarms stack on separate lines.
	 */
	private String[] statusMessages = {
		"",
		"Battery bad\n",
		"On battery\n",
		"Low battery\n",
		"Depleted battery\n",
		"Temperature bad\n",
		"Input line bad\n",
		"Output line bad\n",
		"Output overload\n",
		"On bypass\n",
		"Bypass bad\n",
		"Output off as requested\n",
		"Ups off as requested\n",
		"Charger failed\n",
		"Ups output off\n",
		"Ups system off\n",
		"Fan failure\n",
		"Fuse failure\n",
		"General fault\n",
		"Diagnostic test failed\n",
		"Communications lost\n",
		"Awaiting power\n",
		"Shutdown pending\n",
		"Shutdown imminent\n",
		"Test in progress\n"
	};
	public Updater() {}
	/**
	 * Band limits read by colorForLevel: the batt pair by case 2, the temp pair by case 0 and the
	 * load pair by case 1.
	 */
	private static int battUpperLimit = 10;
	private static int battLowerLimit = 5;
	private static int tempRedLimit = 270;
	private static int tempYellowLimit = 255;
	private static int loadRedLimit = 90;
	private static int loadYellowLimit = 75;
	/**
	 * gaugeLevel caps at the literal 310, which equals gaugeMax as set here; changing one without
	 * the other lets the height and its cap disagree.
	 */
	private int gaugeMax = 310;
	/**
	 * Divisors for the scaled gauge heights, fixed at construction as 130, 110, 100 and 120. Call
	 * sites subtract 150 before dividing by currentScale, so a reading of 230 becomes
	 * (230-150)*310/130 = 190.
	 */
	private int currentScale = gaugeMax - 180;
	private int powerScale = gaugeMax - 200;
	private int loadScale = gaugeMax - 210;
	private int batteryScale = gaugeMax - 190;
	/**
	 * The returned array is HttpServer.nominalData itself, so its content changes again on the
	 * next render.
	 */
	public final synchronized byte[] renderPage(SnmpTreeNode device)
	{
		return fillTemplateFour(HttpServer.nominalData, device);
	}
	/**
	 * Any type other than the three listed falls through and returns null, which callers have to
	 * handle.
	 */
	public final synchronized byte[] renderForModel(SnmpTreeNode device)
	{
		switch (device.type)
		{
		case TRIMONO:
		    return fillTemplateThree(HttpServer.mainPageTM, device);
		case TRITRI:
			return fillTemplateOne(HttpServer.mainPageTT, device);
		case MONOMONO:
		    return fillTemplateTwo(HttpServer.mainPageMM, device);
		}
		return null;
	}

	/**
	 * Fills HttpServer.mainPageTT in order: identity strings, timestamp, three action URLs, status
	 * colours, then one gauge group per reading and the plain numeric fields.
	 */
	private synchronized byte[] fillTemplateOne(byte[] buf, SnmpTreeNode device)
	{
		// 1257
		writeString15(buf, 1257, device.location);
		// 1404
		writeString15(buf, 1404, device.serialNumber);
		// 1551
		writeString15(buf, 1551, device.deviceName);
		// If the local host name cannot be resolved, the exception is swallowed and hostname stays
		// empty, so each URL written below starts with '/'.
		String hostname = "";
		try
		{
			hostname = InetAddress.getLocalHost().getHostName() + ':' + BaseServer.port;
		} catch (UnknownHostException e) {  /**/  }
		// 2211
		writeAscii(buf, 2211, "<font size=\"2\">" + device.lastUpdate.toLocaleString() + "</font>");
		// 3089, 3524
		writeAscii(buf, 2710, hostname + '/' + device.getPathString() + "?op=forceRefresh\";");
		// writeAscii neither pads nor truncates, so the number of bytes overwritten grows with the
		// host name and path length, and the template needs room after each offset.
		writeAscii(buf, 3089, hostname + '/' + device.getPathString() + "?op=viewStatus\";");
		writeAscii(buf, 3524, hostname + '/' + device.getPathString() + "?op=viewLog\";");
		// 4371, 4401
		if (device.isOk())
		{
			// Both branches of each indicator write strings of equal length, two bytes here and
			// six for the colours, so no stale byte from an earlier render survives; "N " is
			// padded with a space to match "FF".
			writeAscii(buf, 4371, "N ");
			writeAscii(buf, 4401, "00FF00");
		}
		else
		{
			writeAscii(buf, 4371, "FF");
			writeAscii(buf, 4401, "C0C0C0");
		}
		if (!device.isInputFault())
		{
			writeAscii(buf, 4582, "00FF00");
		}
		else
		{
			writeAscii(buf, 4582, "C0C0C0");
		}
		if (device.isInputFault())
		{
			writeAscii(buf, 4761, "00FF00");
		}
		else
		{
			writeAscii(buf, 4761, "C0C0C0");
		}
		if (device.isBypassActive())
		{
			writeAscii(buf, 4941, "FFFF00");
		}
		else
		{
			writeAscii(buf, 4941, "C0C0C0");
		}
		if (device.isOnBattery())
		{
			writeAscii(buf, 5119, "FFFF00");
		}
		else
		{
			writeAscii(buf, 5119, "C0C0C0");
		}
		if (device.isBatteryLow())
		{
			writeAscii(buf, 5358, "FFFF00");
			writeAscii(buf, 5385, "FF0000");
		}
		else
		{
			writeAscii(buf, 5358, "000000");
			writeAscii(buf, 5385, "C0C0C0");
		}
		if (device.isOutputFault())
		{
			writeAscii(buf, 5558, "FFFF00");
			writeAscii(buf, 5585, "FF0000");
		}
		else
		{
			writeAscii(buf, 5558, "000000");
			writeAscii(buf, 5585, "C0C0C0");
		}
		if (device.hasMainsAlarm())
		{
			writeAscii(buf, 5758, "FFFF00");
			writeAscii(buf, 5785, "FF0000");
		}
		else
		{
			writeAscii(buf, 5758, "000000");
			writeAscii(buf, 5785, "C0C0C0");
		}
		if (device.hasBatteryAlarm())
		{
			writeAscii(buf, 5949, "FFFF00");
			writeAscii(buf, 5976, "FF0000");
		}
		else
		{
			writeAscii(buf, 5949, "000000");
			writeAscii(buf, 5976, "C0C0C0");
		}
		// 7323, 7377
		writeInt3(buf, 6958, device.phaseRatings[0]);
		// Each gauge group writes the value, the scaled height, a colour and the complement. With
		// phaseRatings[0] = 230 the height is 190 and the complement is 310 - 190 = 120. With 100
		// the height is -119, printed as 0 by writeInt3, and the complement is 429, capped to 310
		// by gaugeLevel.
		writeInt3(buf, 7292, (device.phaseRatings[0] - 150) * gaugeMax / currentScale);
		// Case 0 compares against the temp limits, so 230 is below 256 and yields "00FF00".
		writeAscii(buf, 7323, colorForLevel(0, device.phaseRatings[0]));
		writeInt3(buf, 7377, gaugeLevel(gaugeMax - (device.phaseRatings[0] - 150) * gaugeMax / currentScale));
		// 8088, 8142
		writeInt3(buf, 7723, device.phaseRatings[1]);
		writeInt3(buf, 8057, (device.phaseRatings[1] - 150) * gaugeMax / currentScale);
		writeAscii(buf, 8088, colorForLevel(0, device.phaseRatings[1]));
		writeInt3(buf, 8142, gaugeLevel(gaugeMax - (device.phaseRatings[1] - 150) * gaugeMax / currentScale));
		// 8834, 8888
		writeInt3(buf, 8469, device.phaseRatings[2]);
		writeInt3(buf, 8803, (device.phaseRatings[2] - 150) * gaugeMax / currentScale);
		writeAscii(buf, 8834, colorForLevel(0, device.phaseRatings[2]));
		writeInt3(buf, 8888, gaugeLevel(gaugeMax - (device.phaseRatings[2] - 150) * gaugeMax / currentScale));
		// 9770, 9824
		writeInt3(buf, 9405, device.outputMin);
		// No offset is subtracted here: outputMin 50 gives 50*310/110 = 140 after integer division
		// and a complement of 170. Case 1 returns "FFFF00" only for 76 to 89.
		writeInt3(buf, 9739, device.outputMin * gaugeMax / powerScale);
		writeAscii(buf, 9770, colorForLevel(1, device.outputMin));
		writeInt3(buf, 9824, gaugeLevel(gaugeMax - device.outputMin * gaugeMax / powerScale));
		// 10515, 10569
		writeInt3(buf, 10150, device.outputNominal);
		writeInt3(buf, 10484, device.outputNominal * gaugeMax / powerScale);
		writeAscii(buf, 10515, colorForLevel(1, device.outputNominal));
		writeInt3(buf, 10569, gaugeLevel(gaugeMax - device.outputNominal * gaugeMax / powerScale));
		// 11261, 11315
		writeInt3(buf, 10896, device.outputMax);
		writeInt3(buf, 11230, device.outputMax * gaugeMax / powerScale);
		writeAscii(buf, 11261, colorForLevel(1, device.outputMax));
		writeInt3(buf, 11315, gaugeLevel(gaugeMax - device.outputMax * gaugeMax / powerScale));
		// 12188, 12242
		writeInt3(buf, 11808, device.temperature);
		// loadScale is 100, so a temperature of 40 gives a height of 124 and a complement of 186.
		// Case 3 returns "00FF00" from 25 upward.
		writeInt3(buf, 12157, device.temperature * gaugeMax / loadScale);
		writeAscii(buf, 12188, colorForLevel(3, device.temperature));
		writeInt3(buf, 12242, gaugeLevel(gaugeMax - device.temperature * gaugeMax / loadScale));
		// 12912 .. 12966
		writeIntSpaced(buf, 12536, device.frequency);
		writeInt3(buf, 12881, device.frequency / 10 * gaugeMax / batteryScale);
		writeAscii(buf, 12912, colorForLevel(0, device.frequency / 10));
		writeInt3(buf, 12966, gaugeLevel(gaugeMax - device.frequency / 10 * gaugeMax / batteryScale));
		// 14019 .. 14211 .. 14364
		writeInt3(buf, 14019, device.inputMin);
		writeInt3(buf, 14211, device.bypassMin);
		// Case 2 is inverted compared with cases 0 and 1: runtime 10 or more yields "00FF00", 6 to
		// 9 "FFFF00" and 5 or less "FF0000".
		writeAscii(buf, 14364, colorForLevel(2, device.runtime));
		writeInt4(buf, 14423, device.runtime);
		writeInt3(buf, 14626, device.inputNominal);
		writeInt3(buf, 14818, device.bypassNominal);
		writeInt3(buf, 15125, device.inputMax);
		writeInt3(buf, 15317, device.bypassMax);
		// The casts truncate toward zero, so 23.9 prints as 23.
		writeTwoDigits(buf, 15599, (int) device.batteryTemperature);
		writeTwoDigits(buf, 15774, (int) device.batteryCharge);
		return buf;
	}
	/**
	 * Same flow as fillTemplateOne against the offsets of HttpServer.mainPageMM, with a single
	 * gauge group per kind and extra masking for two deviceName prefixes.
	 */
	private synchronized byte[] fillTemplateTwo(byte[] buf, SnmpTreeNode device)
    {
		// 1288
		writeString15(buf, 1288, device.location);
		// 1450
		writeString15(buf, 1450, device.serialNumber);
		// 1612
		writeString15(buf, 1612, device.deviceName);
		String hostname = "";
		try
		{
			hostname = InetAddress.getLocalHost().getHostName() + ':' + BaseServer.port;
		} catch (UnknownHostException e) {  /**/  }
		writeAscii(buf, 2272, "<font size=\"2\">" + device.lastUpdate.toLocaleString() + "</font>");
		// 3210, 3645
		writeAscii(buf, 2771, hostname + '/' + device.getPathString() + "?op=forceRefresh\";");
		writeAscii(buf, 3210, hostname + '/' + device.getPathString() + "?op=viewStatus\";");
		writeAscii(buf, 3645, hostname + '/' + device.getPathString() + "?op=viewLog\";");
		// 4551, 4617
		if (device.isOk())
		{
			writeAscii(buf, 4551, "N ");
			writeAscii(buf, 4617, "00FF00");
		}
		else
		{
			writeAscii(buf, 4551, "FF");
			writeAscii(buf, 4617, "C0C0C0");
		}
		if (!device.isInputFault())
		{
			writeAscii(buf, 4859, "00FF00");
		}
		else
		{
			writeAscii(buf, 4859, "C0C0C0");
		}
		if (device.isInputFault())
		{
			writeAscii(buf, 5100, "00FF00");
		}
		else
		{
			writeAscii(buf, 5100, "C0C0C0");
		}
		if (device.isBypassActive())
		{
			writeAscii(buf, 5342, "FFFF00");
		}
		else
		{
			writeAscii(buf, 5342, "C0C0C0");
		}
		if (device.isOnBattery())
		{
			writeAscii(buf, 5582, "FFFF00");
		}
		else
		{
			writeAscii(buf, 5582, "C0C0C0");
		}
		if (device.isBatteryLow())
		{
			writeAscii(buf, 5867, "FFFF00");
			writeAscii(buf, 5894, "FF0000");
		}
		else
		{
			writeAscii(buf, 5867, "000000");
			writeAscii(buf, 5894, "C0C0C0");
		}
		if (device.isOutputFault())
		{
			writeAscii(buf, 6113, "FFFF00");
			writeAscii(buf, 6140, "FF0000");
		}
		else
		{
			writeAscii(buf, 6113, "000000");
			writeAscii(buf, 6140, "C0C0C0");
		}
		if (device.hasMainsAlarm())
		{
			writeAscii(buf, 6376, "FFFF00");
			writeAscii(buf, 6403, "FF0000");
		}
		else
		{
			writeAscii(buf, 6376, "000000");
			writeAscii(buf, 6403, "C0C0C0");
		}
		if (device.hasBatteryAlarm())
		{
			writeAscii(buf, 6630, "FFFF00");
			writeAscii(buf, 6657, "FF0000");
		}
		else
		{
			writeAscii(buf, 6630, "000000");
			writeAscii(buf, 6657, "C0C0C0");
		}
		writeInt3(buf, 7720, device.phaseRatings[0]);
		writeInt3(buf, 8087, (device.phaseRatings[0] - 150) * gaugeMax / currentScale);
		writeAscii(buf, 8118, colorForLevel(0, device.phaseRatings[0]));
		writeInt3(buf, 8206, gaugeLevel(gaugeMax - (device.phaseRatings[0] - 150) * gaugeMax / currentScale));
		writeInt3(buf, 9172, device.outputMin);
		writeInt3(buf, 9551, device.outputMin * gaugeMax / powerScale);
		writeAscii(buf, 9582, colorForLevel(1, device.outputMin));
		writeInt3(buf, 9670, gaugeLevel(gaugeMax - device.outputMin * gaugeMax / powerScale));
		// 11013, 11067
		writeInt3(buf, 10615, device.temperature);
		writeInt3(buf, 10982, device.temperature * gaugeMax / loadScale);
		writeAscii(buf, 11013, colorForLevel(3, device.temperature));
		writeInt3(buf, 11067, gaugeLevel(gaugeMax - device.temperature * gaugeMax / loadScale));
		// 11790, 11844
		writeIntSpaced(buf, 11390, device.frequency);
		writeInt3(buf, 11759, device.frequency / 10 * gaugeMax / batteryScale);
		writeAscii(buf, 11790, colorForLevel(0, device.frequency / 10));
		writeInt3(buf, 11844, gaugeLevel(gaugeMax - device.frequency / 10 * gaugeMax / batteryScale));
		writeInt3(buf, 12989, device.inputMin);
		writeInt3(buf, 13258, device.bypassMin);
		writeAscii(buf, 13447, colorForLevel(2, device.runtime));
		writeInt4(buf, 13506, device.runtime);
		// Runs after the regular writes. None of the masked bytes is written again later in this
		// method, so the mask stays in the returned page. deviceName is dereferenced here, as it
		// is in writeString15 above.
		if (device.deviceName.startsWith("SWM008") || device.deviceName.startsWith("SWM016"))
		{
			// Mask some fields of the page for SWM008/SWM016 models
			buf[10411] = '!';
			buf[10412] = '-';
			buf[10413] = '-';
			buf[11168] = '-';
			buf[11169] = '-';
			// Blanks 13 bytes, from offset 12707 through 12719.
			for (int k = 0; k < 13; k++)
			{
				buf[12707 + k] = ' ';
			}
			buf[13384] = '!';
			buf[13385] = '-';
			buf[13386] = '-';
			buf[13514] = '-';
			buf[13515] = '-';
		}
		writeTwoDigits(buf, 13741, (int) device.batteryTemperature);
		writeTwoDigits(buf, 13967, (int) device.batteryCharge);
		return buf;
	}
	/**
	 * Fills HttpServer.mainPageTM with the same status block as the other device layouts, three
	 * phase gauges, and one gauge each for output, temperature and frequency.
	 */
	private synchronized byte[] fillTemplateThree(byte[] buf, SnmpTreeNode device)
	{
		// 1287
		writeString15(buf, 1287, device.location);
		// 1449
		writeString15(buf, 1449, device.serialNumber);
		// 1611
		writeString15(buf, 1611, device.deviceName);
		String hostname = "";
		try
		{
			hostname = InetAddress.getLocalHost().getHostName() + ':' + BaseServer.port;
		} catch (UnknownHostException e) {/**/}
		writeAscii(buf, 2271, "<font size=\"2\">" + device.lastUpdate.toLocaleString() + "</font>");
		// 3210, 3645
		writeAscii(buf, 2771, hostname + '/' + device.getPathString() + "?op=forceRefresh\";");
		writeAscii(buf, 3210, hostname + '/' + device.getPathString() + "?op=viewStatus\";");
		writeAscii(buf, 3645, hostname + '/' + device.getPathString() + "?op=viewLog\";");
		// 4547, 4613
		// TRI-MONO
		if (device.isOk())
		{
			writeAscii(buf, 4547, "N ");
			writeAscii(buf, 4613, "00FF00");
		}
		else
		{
			writeAscii(buf, 4547, "FF");
			writeAscii(buf, 4613, "C0C0C0");
		}
		if (!device.isInputFault())
		{
			writeAscii(buf, 4855, "00FF00");
		}
		else
		{
			writeAscii(buf, 4855, "C0C0C0");
		}
		if (device.isInputFault())
		{
			writeAscii(buf, 5096, "00FF00");
		}
		else
		{
			writeAscii(buf, 5096, "C0C0C0");
		}
		if (device.isBypassActive())
		{
			writeAscii(buf, 5338, "FFFF00");
		}
		else
		{
			writeAscii(buf, 5338, "C0C0C0");
		}
		if (device.isOnBattery())
		{
			writeAscii(buf, 5578, "FFFF00");
		}
		else
		{
			writeAscii(buf, 5578, "C0C0C0");
		}
		if (device.isBatteryLow())
		{
			writeAscii(buf, 5863, "FFFF00");
			writeAscii(buf, 5890, "FF0000");
		}
		else
		{
			writeAscii(buf, 5863, "000000");
			writeAscii(buf, 5890, "C0C0C0");
		}
		if (device.isOutputFault())
		{
			writeAscii(buf, 6109, "FFFF00");
			writeAscii(buf, 6136, "FF0000");
		}
		else
		{
			writeAscii(buf, 6109, "000000");
			writeAscii(buf, 6136, "C0C0C0");
		}
		if (device.hasMainsAlarm())
		{
			writeAscii(buf, 6372, "FFFF00");
			writeAscii(buf, 6399, "FF0000");
		}
		else
		{
			writeAscii(buf, 6372, "000000");
			writeAscii(buf, 6399, "C0C0C0");
		}
		if (device.hasBatteryAlarm())
		{
			writeAscii(buf, 6626, "FFFF00");
			writeAscii(buf, 6653, "FF0000");
		}
		else
		{
			writeAscii(buf, 6626, "000000");
			writeAscii(buf, 6653, "C0C0C0");
		}
		// 8116, 8201
		writeInt3(buf, 7749, device.phaseRatings[0]);
		writeInt3(buf, 8116, (device.phaseRatings[0] - 150) * gaugeMax / currentScale);
		writeAscii(buf, 8147, colorForLevel(0, device.phaseRatings[0]));
		writeInt3(buf, 8201, gaugeLevel(gaugeMax - (device.phaseRatings[0] - 150) * gaugeMax / currentScale));
		// 8925, 9010
		writeInt3(buf, 8558, device.phaseRatings[1]);
		writeInt3(buf, 8925, (device.phaseRatings[1] - 150) * gaugeMax / currentScale);
		writeAscii(buf, 8956, colorForLevel(0, device.phaseRatings[1]));
		writeInt3(buf, 9010, gaugeLevel(gaugeMax - (device.phaseRatings[1] - 150) * gaugeMax / currentScale));
		// 9734, 9819
		writeInt3(buf, 9367, device.phaseRatings[2]);
		writeInt3(buf, 9734, (device.phaseRatings[2] - 150) * gaugeMax / currentScale);
		writeAscii(buf, 9765, colorForLevel(0, device.phaseRatings[2]));
		writeInt3(buf, 9819, gaugeLevel(gaugeMax - (device.phaseRatings[2] - 150) * gaugeMax / currentScale));
		writeInt3(buf, 10402, device.outputMin);
		writeInt3(buf, 10711, device.outputMin * gaugeMax / powerScale);
		writeAscii(buf, 10812, colorForLevel(1, device.outputMin));
		writeInt3(buf, 10900, gaugeLevel(gaugeMax - device.outputMin * gaugeMax / powerScale));
		// 12243, 12297
		writeInt3(buf, 11845, device.temperature);
		writeInt3(buf, 12212, device.temperature * gaugeMax / loadScale);
		writeAscii(buf, 12243, colorForLevel(3, device.temperature));
		writeInt3(buf, 12297, gaugeLevel(gaugeMax - device.temperature * gaugeMax / loadScale));
		// 13020, 13074
		writeIntSpaced(buf, 12620, device.frequency);
		writeInt3(buf, 12989, device.frequency / 10 * gaugeMax / batteryScale);
		writeAscii(buf, 13020, colorForLevel(0, device.frequency / 10));
		writeInt3(buf, 13074, gaugeLevel(gaugeMax - device.frequency / 10 * gaugeMax / batteryScale));
		writeInt3(buf, 14219, device.inputMin);
		writeInt3(buf, 14488, device.bypassMin);
		writeAscii(buf, 14677, colorForLevel(2, device.runtime));
		writeInt4(buf, 14736, device.runtime);
		writeTwoDigits(buf, 14971, (int) device.batteryTemperature);
		writeTwoDigits(buf, 15197, (int) device.batteryCharge);
		return buf;
	}
	/**
	 * A different layout: load, efficiency, frequency, a short name code and the alarm list,
	 * followed by fourteen colour slots driven by the input and battery state.
	 */
	private synchronized byte[] fillTemplateFour(byte[] buf, SnmpTreeNode device)
	{
		// 1632
		writeString15(buf, 1632, device.location);
		// 1794
		writeString15(buf, 1794, device.serialNumber);
		// 1956
		writeString15(buf, 1956, device.deviceName);

		String hostname = "";
		try
		{
			hostname = InetAddress.getLocalHost().getHostName() + ':' + BaseServer.port;
		} catch (UnknownHostException e) {/**/}

		// 2627
		writeAscii(buf, 2627, "<font size=\"2\">" + device.lastUpdate.toLocaleString() + "</font>");
		// 3566, 4001
		writeAscii(buf, 3127, hostname + '/' + device.getPathString() + "?op=forceRefresh\";");
		writeAscii(buf, 3566, hostname + '/' + device.getPathString() + "?op=view\";");
		writeAscii(buf, 4001, hostname + '/' + device.getPathString() + "?op=viewLog\";");
		// 5219, 5622
		writeInt3(buf, 5219, device.loadLevel);
		writeInt3(buf, 5622, device.efficiency);
		// 6443
		writeInt3(buf, 6443, device.frequency / 10);
		// writeString3 reads three characters, so deviceName needs at least three.
		writeString3(buf, 6849, device.deviceName);
		// 7409
		writeAlarmText(buf, 7409, device);
		// Default colours, then overridden according to the input state
		// - 12535:ffaa00
		writeAscii(buf, 8384, "00FF00");
		writeAscii(buf, 8684, "00FF00");
		writeAscii(buf, 8930, "00FF00");
		writeAscii(buf, 9205, "00FF00");
		writeAscii(buf, 9461, "A0A0A0");
		writeAscii(buf, 9905, "00FF00");
		writeAscii(buf, 10056, "00FF00");
		writeAscii(buf, 10160, "00FF00");
		writeAscii(buf, 10360, "00FF00");
		writeAscii(buf, 10485, "A0A0A0");
		writeAscii(buf, 10668, "A0A0A0");
		writeAscii(buf, 10773, "00FF00");
		writeAscii(buf, 11532, "00FF00");
		writeAscii(buf, 12535, "FFAA00");
		// This set is final only when isOnBattery is false; otherwise the else branch below
		// overwrites all fourteen slots.
		if (!device.isInputFault())
		{
			writeAscii(buf, 8384, "A0A0A0");
			writeAscii(buf, 8684, "A0A0A0");
			writeAscii(buf, 8930, "A0A0A0");
			writeAscii(buf, 9205, "00FF00");
			writeAscii(buf, 9461, "00FF00");
			writeAscii(buf, 9905, "00FF00");
			writeAscii(buf, 10056, "00FF00");
			writeAscii(buf, 10160, "00FF00");
			writeAscii(buf, 10360, "00FF00");
			writeAscii(buf, 10485, "00FF00");
			writeAscii(buf, 10668, "00FF00");
			writeAscii(buf, 10773, "00FF00");
			writeAscii(buf, 11532, "A0A0A0");
			writeAscii(buf, 12535, "A0A0A0");
		}
		if (device.isInputFault())
		{
			writeAscii(buf, 8384, "A0A0A0");
			writeAscii(buf, 8684, "A0A0A0");
			writeAscii(buf, 8930, "A0A0A0");
			writeAscii(buf, 9205, "A0A0A0");
			writeAscii(buf, 9461, "00FF00");
			writeAscii(buf, 9905, "A0A0A0");
			writeAscii(buf, 10056, "A0A0A0");
			writeAscii(buf, 10160, "A0A0A0");
			writeAscii(buf, 10360, "00FF00");
			writeAscii(buf, 10485, "00FF00");
			writeAscii(buf, 10668, "00FF00");
			writeAscii(buf, 10773, "00FF00");
			writeAscii(buf, 11532, "00FF00");
			// The last slot follows runtime through case 2, so a runtime of 3 yields "FF0000".
			writeAscii(buf, 12535, colorForLevel(2, device.runtime));
		}
		else
		{
			if (device.isOnBattery())
			{
				writeAscii(buf, 8384, "00FF00");
				writeAscii(buf, 8684, "00FF00");
				writeAscii(buf, 8930, "00FF00");
				writeAscii(buf, 9205, "A0A0A0");
				writeAscii(buf, 9461, "A0A0A0");
				writeAscii(buf, 9905, "00FF00");
				writeAscii(buf, 10056, "A0A0A0");
				writeAscii(buf, 10160, "A0A0A0");
				writeAscii(buf, 10360, "A0A0A0");
				writeAscii(buf, 10485, "A0A0A0");
				writeAscii(buf, 10668, "A0A0A0");
				writeAscii(buf, 10773, "00FF00");
				writeAscii(buf, 11532, "A0A0A0");
				writeAscii(buf, 12535, "A0A0A0");
			}
		}
		writeInt3(buf, 12395, device.loadPercent);
		return buf;
	}
	/**
	 * Maps quantity to a hex colour string by band, with color choosing the band table. The &
	 * operator does not short-circuit, but both operands are plain comparisons, so it behaves like
	 * &&. Case 0 returns "FF0000" from 270 up and "FFFF00" for 256 to 269; case 1 uses 90 and 76
	 * to 89 the same way. Any other color value returns "C0C0C0".
	 */
	private static String colorForLevel(int color, int quantity)
	{
		switch(color)
		{
		case 0:
		    if (quantity >= tempRedLimit)
		    {
		        return "FF0000";
		    }
		    else if (quantity > tempYellowLimit & quantity < tempRedLimit)
		    {
		        return "FFFF00";
		    }
		    else
		    {
		        return "00FF00";
		    }
		case 1:
		    if (quantity >= loadRedLimit)
		    {
		        return "FF0000";
		    }
		    else if (quantity > loadYellowLimit & quantity < loadRedLimit)
		    {
		        return "FFFF00";
		    }
		    else
		    {
		        return "00FF00";
		    }
		case 2:
		    if (quantity >= battUpperLimit)
		    {
		        return "00FF00";
		    }
		    else if (quantity > battLowerLimit & quantity < battUpperLimit)
		    {
		        return "FFFF00";
		    }
		    else
		    {
		        return "FF0000";
		    }
		case 3:
		    // Case 3 uses the literals 25 and 10 rather than fields: 11 to 24 yields "FFFF00", and
		    // 10 or below yields "FF0000".
		    if (quantity >= 25)
		    {
		        return "00FF00";
		    }
		    else if (quantity > 10 & quantity < 25)
		    {
		        return "FFFF00";
		    }
		    else
		    {
		        return "FF0000";
		    }
        // Breaks out of the switch to the shared fallback return.
        default:
		}
		return "C0C0C0";
	}
	/**
	 * Right-aligns np into four bytes with leading spaces, and negatives print as 0. Examples: 250
	 * gives " 250" and 7 gives "   7". The thousands digit is np / 1000 with no modulo.
	 */
	private void writeInt4(byte[] buf, int offs, int np)
	{
		if (np < 0)
		{
			np = 0;
		}
		numBuf[0] = numBuf[1] = numBuf[2] = numBuf[3] = ' ';
		if (np > 999)
		{
			numBuf[0] = (byte) ('0' + np / 1000);
		}
		if (np > 99)
		{
			numBuf[1] = (byte) ('0' + np / 100 % 10);
		}
		if (np > 9)
		{
			numBuf[2] = (byte) ('0' + np / 10 % 10);
		}
		numBuf[3] = (byte) ('0' + np % 10);
		System.arraycopy(numBuf, 0, buf, offs, 4);
	}
	/**
	 * The three-byte version of the same: 42 gives " 42" and 0 gives "  0".
	 */
	private void writeInt3(byte[] buf, int offs, int np)
	{
		if (np < 0)
		{
			np = 0;
		}
		numBuf[0] = numBuf[1] = numBuf[2] = ' ';
		if (np > 99)
		{
			numBuf[0] = (byte) ('0' + np / 100);
		}
		if (np > 9)
		{
			numBuf[1] = (byte) ('0' + np / 10 % 10);
		}
		numBuf[2] = (byte) ('0' + np % 10);
		System.arraycopy(numBuf, 0, buf, offs, 3);
	}
	/**
	 * Caps only from above; negative values pass through unchanged, and writeInt3 later prints
	 * them as 0.
	 */
	private static int gaugeLevel(int sv)
	{
		if (sv > 310)
		{
			sv = 310;
		}
		return sv;
	}
	/**
	 * Writes to offs, offs+1 and offs+3, leaving offs+2 as the template has it. The tens position
	 * defaults to '0', so 5 gives ' ', '0', '5' and 37 gives ' ', '3', '7'. A hundreds digit
	 * replaces the leading space.
	 */
	private void writeTwoDigits(byte[] buf, int offs, int np)
	{
		numBuf[0] = ' ';
		numBuf[1] = '0';
		if (np > 99)
		{
			numBuf[0] = (byte) ('0' + np / 100);
		}
		if (np > 9)
		{
			numBuf[1] = (byte) ('0' + np / 10 % 10);
		}
		numBuf[2] = (byte) ('0' + np % 10);
		buf[offs] = numBuf[0];
		buf[offs+1] = numBuf[1];
		buf[offs+3] = numBuf[2];
	}
	/**
	 * Places the last decimal digit at offs+4 and the remaining digits right-aligned so they end
	 * at offs+2, leaving offs+3 untouched. For 500, "50" lands at offs+1..offs+2 with a space at
	 * offs and '0' at offs+4. For 5 the result is "  0" followed by '5' at offs+4.
	 */
	private static void writeIntSpaced(byte[] buf, int offs, int num)
	{
		String s = "" + num;
		buf[offs] = ' ';
		buf[offs + 1] = ' ';
		buf[offs + 2] = '0';
		buf[offs + 4] = '0';
		int start = s.length();
		buf[offs + 4] = (byte) s.charAt(start - 1);
		for (int k = start - 2; k >= 0; k--)
		{
			buf[(offs + 2) - (start - 2 - k)] = (byte) s.charAt(k);
		}
	}
	/**
	 * Truncates to 15 characters or pads with spaces, keeping only the low 8 bits of each
	 * character. An empty string yields 15 spaces.
	 */
	private void writeString15(byte[] buf, int offs, String s)
	{
		for (int i = 0; i < Math.min(15, s.length()); i++)
		{
			nameBuf[i] = (byte) s.charAt(i);
		}
		for (int i = s.length(); i < 15; i++)
		{
			nameBuf[i] = ' ';
		}
		System.arraycopy(nameBuf, 0, buf, offs, 15);
	}
	/**
	 * Appends the message for each set flag in index order, advancing offs each time. It then
	 * space-fills up to the absolute offset 7729, which clears text left by an earlier render of
	 * the same template. With flags 2 and 22 set, the output is "On battery\nShutdown pending\n"
	 * followed by spaces. length() matches the byte count because every message is ASCII.
	 */
	private void writeAlarmText(byte[] buf, int offs, SnmpTreeNode device)
	{
		for (int i = 0; i < device.alarms.length; i++)
		{
			if (device.alarms[i])
			{
				System.arraycopy(statusMessages[i].getBytes(), 0, buf, offs, statusMessages[i].length());
				offs += statusMessages[i].length();
			}
		}
		for (int i = offs; i < 7729; i++)
		{
			buf[i] = ' ';
		}
	}
	/**
	 * Performs no bounds or length check: it writes exactly s.length() bytes, the low 8 bits of
	 * each character.
	 */
	private static void writeAscii(byte[] buf, int offset, String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			buf[offset + i] = (byte) s.charAt(i);
		}
	}
	/**
	 * Writes '0' at offs and the first three characters of s at offs+1, offs+3 and offs+4, leaving
	 * offs+2 as the template has it.
	 */
	private void writeString3(byte[] buf, int offs, String s)
	{
		buf[offs] = '0';
		buf[offs + 1] = (byte) s.charAt(0);
		buf[offs + 3] = (byte) s.charAt(1);
		buf[offs + 4] = (byte) s.charAt(2);
	}
}
