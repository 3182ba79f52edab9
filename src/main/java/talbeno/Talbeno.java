/*
 * Holds one table row of device data, plus three shared status icons.
 */
package talbeno;

import java.io.Serializable;

import javax.swing.ImageIcon;

public class Talbeno implements Serializable
{
	/**
	 * Loaded once when the class initialises, from a path relative to this package.
	 */
	public static ImageIcon checkIcon = new ImageIcon(Talbeno.class.getResource("image/check.png"));
	public static ImageIcon deleteIcon = new ImageIcon(Talbeno.class.getResource("image/delete.png"));
	public static ImageIcon unknownIcon = new ImageIcon(Talbeno.class.getResource("image/unknown.png"));
	
	boolean upgrade;
	/**
	 * The table model shows 2 as check, 1 as delete and any other value as unknown.
	 */
	int aliveState;
	String device;
	String ipAddress;
	String version;
	String macAddress;
	int uploadProgress;
	String status;
	String community = "private";
}
