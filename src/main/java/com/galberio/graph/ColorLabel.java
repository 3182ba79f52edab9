/*
 * Draws a horizontal bar whose length is the given color's alpha read as a percent, shaded from
 * white toward the color, with the number printed mid-label.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

class ColorLabel extends JLabel
{

	  ColorLabel(Color color)
	  {
		alpha = color.getAlpha();
		this.color = new Color(color.getRGB());
	  }

	  public void paint(Graphics g)
	  {
		Graphics2D g2d = (Graphics2D) g;
		GradientPaint gp = new GradientPaint(0, 0, Color.white,
		  getWidth() * alpha / 200, getWidth() * alpha / 200, color);
		g2d.setPaint(gp);
		g2d.fillRect(0, 0, getWidth() * alpha / 100, getHeight());
		if (alpha != 255)
		{
		  g2d.setColor(getBackground());
		  g2d.fillRect(getWidth() * alpha / 100, 0, getWidth(), getHeight());
		}
		g2d.setColor(Color.white);
		g2d.drawString(alpha + " %", getWidth() / 2, getHeight() / 2);
	  }
	  private Color color;
	  private int alpha;
  }
