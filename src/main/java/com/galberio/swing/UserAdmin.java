/*
 * Keeps the login users, the default user index and the license fields in static state shared by
 * every method. The static block builds matching ciphers first, because the load that follows
 * reads an encrypted serialized file through dcipher. If that load fails, the defaults are a
 * single root user and placeholder license text. saveUsers and register change the state and then
 * call save, which writes the same fields in the same order the load reads them. It also writes
 * the license strings to an XML file.
 */
package com.galberio.swing;

import com.lanrotor.util.ConfigFile;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Date;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class UserAdmin 
{
	/**
	 * getLoginUsers hands out this same vector, so its changes are seen here.
	 */
	private static Vector<LoginUser> users;
	private static String licensedUser;
	private static String licensedCompany;
	private static String license; 
	private static Date date;
	
	public static LoginUser root;	
	public static LoginUser guest;
	
	/**
	 * Index into users, used by getDefaultUser.
	 */
	public static int defaultUserI;
	
	static Cipher ecipher, dcipher;
	
	public static final int STARTER_LEVEL = 0;
	public static final int PREMIUM_LEVEL = 10;
	public static final int ENTERPRISE_LEVEL = 50;
	public static final int UNLIMITED_LEVEL = 70;
	public static final int ULTIMATE_LEVEL = 100;
	
	static
	{
		byte[] salt = {
		        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
		    };

		    int iterationCount = 19;

		    try 
		    {
		        KeySpec keySpec = new PBEKeySpec("PASSPHRASE_PLACEHOLDER".toCharArray(), salt, iterationCount);
		        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
		        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);
		        ecipher = Cipher.getInstance(key.getAlgorithm());
		        dcipher = Cipher.getInstance(key.getAlgorithm());
		        ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
		        dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
		    } catch (Exception e) { e.printStackTrace();}
		
		// The root user has all eight flags set, while guest has all of them cleared.
		root = new  LoginUser("Admin", "Network:", "default",
				"".toCharArray(), true, true, true, true, true, true, true, true);

		guest = new  LoginUser("", "Network:", "", "".toCharArray(),
				false, false, false, false, false, false, false, false);
		
		try 
		{
			String FILENAME = ConfigFile.defPath+"users.p7c";
			// The read order must match save exactly: int, vector, three strings, then date.
			ObjectInputStream o = new ObjectInputStream(new CipherInputStream(new FileInputStream(FILENAME),dcipher));
			defaultUserI = o.readInt();
			users = (Vector<LoginUser>)o.readObject();
			licensedUser = (String)o.readObject();
			licensedCompany = (String)o.readObject();
			license = (String)o.readObject();
			date = (Date)o.readObject();
			o.close();
		} catch (Exception e) 
		{
			// Any failure lands here, whether a missing file, a bad decrypt or a class mismatch.
			// date then stays null and defaultUserI stays 0, which points at root.
			System.out.println("UserAdmin: old or absent user database.");
			users = new Vector<LoginUser>();
			users.add(root);
			licensedUser = "Anonymous";
			licensedCompany = "Unknown";
			license = "Unlicensed";
		}		
	}

	static public void saveUsers(Vector<LoginUser> luser, int defuser)
	{
		// Refills the existing vector in place, so callers holding it from getLoginUsers see the
		// new list.
		users.removeAllElements();
		users.addAll(luser);
		defaultUserI = defuser;
		save();
	}
	
	static public Vector<LoginUser> cloneUser()
	{
		// Vector.clone copies the list but not the LoginUser objects, so both lists share the
		// elements.
		return (Vector<LoginUser>)(users.clone());
	}
		
	static public void register(String licensedUser,
			   String licensedCompany, String license)
	{
		UserAdmin.licensedUser = licensedUser;
		UserAdmin.licensedCompany = licensedCompany;
		UserAdmin.license = license;
		date = new Date();
		save();
	}
	
	// Storage
	
	private static void save()
	{
		try 
		{
			String FILENAME = ConfigFile.defPath+"users.p7c";
			ObjectOutputStream out = new ObjectOutputStream(
					new CipherOutputStream(new FileOutputStream(FILENAME), ecipher));
			// Write order is the reverse contract of the static loader.
			out.writeInt(defaultUserI);
			out.writeObject(users);
			out.writeObject(licensedUser);
			out.writeObject(licensedCompany);
			out.writeObject(license);
			out.writeObject(date);
			out.flush();
			out.close();
			
			//save comprehensible file
			XMLEncoder e =
			        new XMLEncoder(
			        new BufferedOutputStream(
			        new FileOutputStream(ConfigFile.defPath+"Registration.der")));
			e.writeObject(licensedUser);
			e.writeObject(licensedCompany);
			e.writeObject(license);			
			e.close();
		} catch (Exception e) 
		{
			// Failures are only printed, so callers cannot tell whether the save worked.
			e.printStackTrace();
		}
	}
	
	//Inspection
	public static String getLicensedUser() 
	{
		return licensedUser;
	}

	public static String getLicensedCompany() 
	{
		return licensedCompany;
	}

	public static String getLicense() 
	{
		return license;
	}

	public static Date getDate() 
	{
		return date;
	}
	
	public static int getLicenseLevel()
	{
		// Reads the seventh character and needs a license of at least 7 characters. "Unlicensed"
		// has 'n' at index 6, which gives STARTER_LEVEL.
		switch(license.charAt(6))
		{
		case 'A':
			return ULTIMATE_LEVEL;
		case 'U':
			return ENTERPRISE_LEVEL;
		case 'E':
			return UNLIMITED_LEVEL;
		case 'P':
			return PREMIUM_LEVEL;
		default:
			return STARTER_LEVEL;
		}
	}
	
	//quick premium check: any level from PREMIUM_LEVEL up
	public static boolean isPremium()
	{
		return (getLicenseLevel()>=PREMIUM_LEVEL);
	}
	
	public static Vector<LoginUser> getLoginUsers()
	{
		return users;
	}
	
	public static LoginUser getDefaultUser()
	{
		// Throws if defaultUserI is not below the user count, for example after saveUsers is given
		// an index past the end of its list.
		System.out.println(users.elementAt(defaultUserI));
		return users.elementAt(defaultUserI);
	}
}
