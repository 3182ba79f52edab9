/*
 * Draws a horizontal bar filled in proportion to a 0-100 progress count, using an offscreen image
 * that is copied to the screen in one step. advance() raises the count by one, capped at 100, and
 * repaints. run(), when started on a thread, moves displayedProgress one pixel at a time toward
 * the target width. addNotify must run before any paint, because it creates the offscreen buffer
 * at the size the component has at that moment.
 */
package com.galberio.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Double-buffered progress bar.
 *
 */
public class ProgressBar extends Component implements Runnable {

	private int progress = 0;
	private int displayedProgress = 0;
	
	private Graphics offscreenGraphics;
	private Image offscreenImage;

	@Override
	public void addNotify() {
		super.addNotify();
		offscreenImage = createImage(getSize().width, getSize().height);
		offscreenGraphics = offscreenImage.getGraphics();
	}

	public final void advance() {
		progress++;
		if (progress>100) progress=100;
		repaint();
	}	
	
	public void run() {
		while(true) {
			try {
				int newProgress=0;
				// calculate with the current size
				newProgress=getSize().width*progress/100;
				if (newProgress!=displayedProgress) {
					// The integer delay shrinks as the gap grows: a 10-pixel gap sleeps 20/10 = 2
					// ms per step, and any gap over 20 pixels sleeps 0 ms.
					Thread.sleep(20/Math.abs(newProgress-displayedProgress));				
				} else {
					Thread.sleep(20);
				}
				if (newProgress>displayedProgress) {displayedProgress++;repaint();}
				if (newProgress<displayedProgress) {displayedProgress--;repaint();}				
			} catch (Exception ex) {			
				ex.printStackTrace();
			}
		}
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
		 offscreenGraphics.setColor(Color.lightGray);
		 offscreenGraphics.fill3DRect(0, 0, getSize().width, getSize().height,true);
		 offscreenGraphics.setColor(Color.green);
		 offscreenGraphics.fill3DRect(0, 0, getSize().width*progress/100, getSize().height,true);
		 offscreenGraphics.setColor(Color.white);
		 g.drawImage(offscreenImage, 0, 0, this);		 
	 }
}
