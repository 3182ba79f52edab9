/*
 * Shows two images cross-fading in a loop, with a skewed text label drawn between them. The
 * constructor blocks until both images have loaded, makes an off-screen ARGB buffer and starts a
 * thread on this component. That thread changes the shared fade value and calls repaint. paint
 * redraws the whole buffer from the current fade and then copies it to the screen.
 */
package com.galberio.swing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

public class SplashC extends Component implements Runnable
{
	/**
	 * Alpha for the first image. The animation thread writes it in 0.01 steps between about 0 and
	 * 1, and paint reads it.
	 */
	float fade = 0;
	Image img1, img2, dest;
	
	public SplashC(URL im1, URL im2, int w, int h)
	{
		Toolkit t = Toolkit.getDefaultToolkit();
		img1 = t.getImage(im1);
		img2 = t.getImage(im2);
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(img1,0);
		mt.addImage(img2,0);
		// The wait only ends once both images have finished loading or failed. An interrupt is
		// printed and construction carries on.
		try { mt.waitForAll(); }catch(Exception e) {e.printStackTrace();}
		// The buffer has the fixed w by h size. Its alpha channel keeps the results of the
		// composites.
		dest = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		setVisible(true);
		new Thread(this).start();
	}
	
	/**
	 * Calls paint without clearing the background first, because paint redraws the full buffer
	 * each time.
	 */
	public void update(Graphics g)
	{  
		paint(g);
	}
	
	public void paint(Graphics g)
	{
		Graphics2D gh = (Graphics2D) g;
		
		Graphics2D destG = (Graphics2D)dest.getGraphics();
		destG.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, fade));
        destG.drawImage(img1, 0, 0, this);    
        
        destG.setColor(Color.BLACK);
		// This vertical shear is undone exactly by the opposite shear below, so only the label is
		// skewed.
		destG.shear(0.0,  0.182);
        destG.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);   
        destG.setFont(destG.getFont().deriveFont(Font.BOLD));
		int widthV = getFontMetrics(destG.getFont()).stringWidth("5.0.1-B");         
		// Centres the label on x = 59. A string 40 pixels wide starts at 59 - 20 = 39.
		destG.drawString("5.0.1-B",59-widthV/2,70);
		destG.shear(0.0,  -0.182);
		
		// The second image is drawn with the complementary alpha, 1 - fade.
		destG.setComposite(AlphaComposite.getInstance(AlphaComposite.XOR, 1-fade));
		destG.drawImage(img2, 0, 0, this);
		g.drawImage(dest,0,0,this);
	}

	public void run()
	{
		int i = 0;
		try
		{
			while(true)
			{
				Thread.sleep(1000);
				// There are 100 steps up: i runs 0 to 99 and leaves at 101. The down loop then
				// runs for 101 through 2, which is also 100 steps, and leaves i at 0 for the next
				// cycle.
				while(i++ < 100)
				{					
					fade+=0.01;
					Thread.sleep(50);
					repaint();	
				}
				Thread.sleep(1000);
				while(i-- > 1)
				{
					fade-=0.01;
					Thread.sleep(50);
					repaint();	
				}
			}
		}catch(Exception e) {e.printStackTrace();}
	}
}
