package com.galberio.awt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

import javax.swing.JComponent;

/**
 * LCD-style counter 
 *
 */
public class DigitCounter extends JComponent {

	private Image[] digitImages = new Image[10];
	private int value = 0;
	private int digitCount = 4;
	private int previousValue = 0;
	int scrollOffset;
	private Thread animator;
		
	/**
	 * Creates a new DigitCounter object.
	 * @param digitCount unused, the counter always shows four digits
	 * @param style digit image set, 0 to 3
	 */
	public DigitCounter(int digitCount, int style) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image image = null;
		switch (style) {
			case 0: image = toolkit.getImage(getClass().getResource("/img/lcdbenz.PNG")); break;
			case 1: image = toolkit.getImage(getClass().getResource("/img/lcdbenzinv.PNG")); break;
			case 2: image = toolkit.getImage(getClass().getResource("/img/lcdorologio.PNG")); break;
			case 3: image = toolkit.getImage(getClass().getResource("/img/lcdgreen.PNG")); break;
		}
		// the image holds the ten digits side by side, 15x20 pixels each
		for (int i=0;i<digitImages.length;i++) {
			// Digit i is cut from x = i*15, so the image must be at least 150 pixels wide.
			CropImageFilter filter= new CropImageFilter(i*15,0,15,20);			
			digitImages[i]= createImage(new FilteredImageSource(image.getSource(), filter));
		}
		
		// Four digits of 15 pixels each give the 60-pixel width.
		setPreferredSize(new Dimension(60, 20));
	}
		
	/**
	 * Paints the digits; while animating, changed digits slide from the previous to the new value.
	 */
	@Override
	public void paint(Graphics g)	{
		if (!animating) {
			for (int i=0;i<digitCount;i++) {
				// Picks digit i counting from the left, so with four digits 1234 gives 1, 2, 3, 4;
				// only the last four digits of a larger value show.
				int val = (int) ((int) value / Math.pow(10, digitCount-i-1)) % 10;
				g.drawImage(digitImages[val], i*15, 0, this);
			}
		} else {
			for (int i=0;i<digitCount;i++) {

				int previousVal = (int) (previousValue / Math.pow(10, digitCount-i-1) % 10);
				int nextVal = (int) ((int) value / Math.pow(10, digitCount-i-1)) % 10;
				
				if (previousVal != nextVal ) {
					// The old digit moves up out of the 20-pixel cell while the new one rises in
					// from below; at offset 20 the new digit sits at y 0.
					g.drawImage(digitImages[previousVal], i*15, -scrollOffset, this);
					g.drawImage(digitImages[nextVal], i*15, 20 - scrollOffset, this);
				} else {
					int val = (int) ((int) value / Math.pow(10, digitCount-i-1)) % 10;
					g.drawImage(digitImages[val], i*15, 0, this);
				}
				
			}
		}
	}


	/**
	 * Set the current value (will slide into next value).
	 * @param newValue new value
	 */
	boolean animating=false;
	public final void setValue(int newValue) {
		if (this.value != newValue) {
			// A change made while a slide is running becomes the target of that slide.
			if (animator != null) if (animator.isAlive()) { value = newValue; repaint(); return; }
			previousValue = this.value;
			value = newValue;
			animator = new Thread(new Runnable() {
				public void run() {
					// Twenty steps of one pixel with a 5 ms pause make the slide last about 100
					// ms.
					scrollOffset=0;
					animating=true;
					repaint();
					while (scrollOffset<20) {
						scrollOffset++;
						try {Thread.sleep(5);} catch (InterruptedException ex) {}
						repaint();
					}
					animating=false;
				}
			});
			animator.start();
		} else {
			repaint();
		}
	}
}
