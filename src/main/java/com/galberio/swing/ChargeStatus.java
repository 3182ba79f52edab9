/*
 * Draws a small status readout: a dark gradient rounded box, a bar of vertical lines for a
 * percentage with its number, and a centred hours:minutes time. Each setter stores its value,
 * picks a colour and repaints, and paint only reads these fields. The fonts are static and are
 * derived once from a font file.
 */
package com.galberio.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.FileInputStream;

import javax.swing.JComponent;

public class ChargeStatus extends JComponent {

	private int percent = 100;
	private static Font fuente;
	private static Font fuentePeq;
	private static Font fuenteG;
	private String time = "--:--";
	private Color centralColor=Color.GREEN;
	private Color percentColor=Color.GREEN;
	
	static {
		// If reading the file fails, the stack trace is printed and the derived fonts stay null.
		try {
			fuente = Font
					.createFont(Font.TRUETYPE_FONT, new FileInputStream("lcd.ttf"));
			fuenteG = fuente.deriveFont(Font.PLAIN, 30f);
			fuentePeq = fuenteG.deriveFont(Font.PLAIN, 16f);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public ChargeStatus() {
		percent = 100;	
		this.setPreferredSize(new Dimension(111,54));
	}
	
	public final void setPercent(int value){
		// Values above 10 draw green; 10 or less draw red.
		if (value>10)
			percentColor=Color.GREEN;
		else
		percentColor=Color.RED;
		
		percent=value;
		repaint();
	}
	/**
	 * For example, 3725 seconds gives 62 minutes, shown as 01:02 in green, and 150 seconds gives
	 * 00:02 in yellow.
	 */
	public final void setRemainingTime(int seconds){ 
		if (seconds==65534) time=">1092";
		int minutes=seconds/60;
		if (minutes>=3)
			centralColor=Color.green;
		else if (minutes>0)
			centralColor=Color.yellow;
		else
			centralColor=Color.red;
		
		if (seconds!=65534)
			time=(minutes/60<10?"0":"")+minutes/60+":"+(minutes%60<10?"0":"")+minutes%60;
		repaint();
	}


	@Override
	public void paint(Graphics arg0) {
		Graphics2D g2=(Graphics2D) arg0;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setPaint(new GradientPaint(0, 00, Color.BLACK, 0, 30,new Color(75,75,75), false));
		g2.fillRoundRect(0, 0, 111, 54,10,10);
		g2.setColor(percentColor.darker());
		// The number of lit lines is percent/3, so 50 gives 16 bright lines followed by 14 darker
		// ones.
		for(int i = (percent/3); i<30;i++)
			g2.drawLine(5+i*2, 30, 5+i*2, 50);
		g2.setColor(percentColor);
		for(int i = 0; i<(percent/3);i++)
			g2.drawLine(5+i*2, 30, 5+i*2, 50);
		g2.setFont(fuentePeq);
		
		g2.drawString(this.percent+"%", 72, 45);
		
		
		g2.setFont(fuenteG);
		g2.setColor(centralColor);
		int size=g2.getFontMetrics().stringWidth(time);
		
		g2.drawString(time, (111-size)/2, 25);
	
		super.paint(arg0);
	}
	
}
