package com.galberio.awt;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

public class Splash extends Window implements Runnable {

	private Image splashImage;

	/**
	* Constructor splash windows. The window is centered with a size of 400x256
	* and hides itself after about five seconds.
	*
	* @param parent parent frame
	* @param splashImageUrl url to splashImage
	* @param width unused
	* @param heigth unused
	*/
	public Splash(Frame parent, URL splashImageUrl, int width, int heigth) {
		super(parent);
		splashImage=Toolkit.getDefaultToolkit().getImage(splashImageUrl);
		// Waits until the image has loaded so the first paint shows it in full.
		MediaTracker tracker=new MediaTracker(parent);
		tracker.addImage(splashImage, 0);
		try {
			tracker.waitForAll();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Framer.centerWindow(this, 400, 256);
		setVisible(true);
		Thread t=new Thread(this);
		t.start();
	}

	/**
	 * @see java.awt.Component#update(Graphics)
	 */
	@Override
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * @see java.awt.Component#paint(Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		g.drawImage(splashImage, 0, 0, this);
	}

	public void run() {
		int counter = 0;
		try {
			// Fifty repaints 100 ms apart keep the image drawn for about five seconds before
			// hiding.
			while (counter++<50) {Thread.sleep(100);repaint();}
			setVisible(false);					
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	 }
}
