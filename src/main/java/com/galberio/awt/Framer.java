package com.galberio.awt;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;

public class Framer {

	private static int windowCount = 0;
		 
	/**
	 * Places a window in a grid of two columns of four rows, each cell 400x200.
	 * Every call takes the next cell, starting again after eight windows.
	 * @param w window to place
	 * @param maxWidth unused
	 * @param maxHeight unused
	 * @param gridSize unused
	 */
	public static void placeInGrid(Window w, int maxWidth, int maxHeight, int gridSize) {
		// The window count picks column (count%8)/4 and row count%4, so the fifth window goes to x
		// 400, y 0.
		w.setBounds(0 + ((windowCount%8)/4)*400,0 + (windowCount%4)*200,400,200);
		windowCount++;
	}

	/**
	 * Center the window on screen.
	 * @param w window to center
	 * @param maxWidth width of the window
	 * @param maxHeight height of the window
	 */
	public static void centerWindow(Window w, int maxWidth, int maxHeight) {
		Dimension dimension=new Dimension(maxWidth,maxHeight);
		Dimension screenSize= Toolkit.getDefaultToolkit().getScreenSize();
		// A window larger than the screen gets a negative origin.
		w.setBounds((screenSize.width - dimension.width)  / 2,
                    (screenSize.height - dimension.height) / 2,
                     dimension.width, dimension.height);
	}
	
	/**
	 * Looks if the mouse is in a rectangle.
	 * @param me mouse event
	 * @param x x position of rectangle
	 * @param y y position of rectangle
	 * @param sizex x size of rectangle
	 * @param sizey y size of rectangle
	 * @return boolean true if in rectangle
	 */
	public static boolean isMouseInRect(MouseEvent me, int x, int y, int sizex, int sizey) {
		// The edges are excluded, so a point exactly on x or y counts as outside.
		if ((me.getX() > x) && (me.getX() <x + sizex) && (me.getY() > y) && (me.getY() < y + sizey)) {
			return true;
		} else {
			return false;
		}		 
	}

}
