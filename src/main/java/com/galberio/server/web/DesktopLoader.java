/*
 * Reads a fixed set of PNG files under the working directory once, at class initialization,
 * re-encodes each as PNG and stores its Base64 text in a shared table keyed by relative path. The
 * getters only look up that table, so an image that failed to load comes back as null.
 */
package com.galberio.server.web;

import com.galberio.util.Base64;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class DesktopLoader {
    /**
     * Hashtable is synchronized, so lookups need no extra locking.
     */
    private static Hashtable<String, String> img64cache = new Hashtable<String, String>();
    
    /**
     * Returns null for any name not loaded; nothing is loaded here.
     */
    public static String convertTo64(String name) {
    	return img64cache.get(name);
    }
    
    public static String getUPSCommLost() {
    	return img64cache.get("html/v4/info.png");
    }
    
    public static String getFolderNormal() {
    	return img64cache.get("html/v4/folder.png");
    }
    
    public static String getFolderWarning() {
    	return img64cache.get("html/v4/warning_folder.png");
    }
    
    public static String getFolderEmergency() {
    	return img64cache.get("html/v4/error_folder.png");
    }
    
    public static String getUPSNormal() {
    	return img64cache.get("html/v4/bignormal.png");
    }
    
    public static String getUPSWarning() {
    	return img64cache.get("html/v4/bigwarning.png");
    }
    
    public static String getUPSEmergency() {
    	return img64cache.get("html/v4/bigemergency.png");
    }
    
	static {
		loadImage("html/v4/info.png");
		
		loadImage("html/v4/folder.png");
		loadImage("html/v4/warning_folder.png");
		loadImage("html/v4/error_folder.png");
		
		loadImage("html/v4/bignormal.png");
		loadImage("html/v4/bigwarning.png");
		loadImage("html/v4/bigemergency.png");
		
		loadImage("html/v4/irmsnormal.png"); //still not used
		loadImage("html/v4/irmswarning.png");
		loadImage("html/v4/irmsemergency.png");
	}
	
	public static void loadImage(String name) {
		// A name equal to the text "null" is skipped; a real null would throw here, outside the
		// try.
		if (name.equals("null")) return;
		
		try {
			File f = new File(System.getProperty("user.dir"), name);
			BufferedImage image = ImageIO.read(f);
			
			// ImageIO.read returns null when no reader recognizes the file, so such files stay out
			// of the cache.
			if (image == null) {
				return;
			}

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(image, "png", os);
			byte[] data = os.toByteArray();

			img64cache.put(name, Base64.byteArrayToBase64(data));
		} catch (Exception ex) {
			// Missing or unreadable files are logged and skipped, leaving their key absent.
			Logger.getLogger(DesktopLoader.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
}
