/*
 * Paints a round indicator light scaled to the component's current size: a gray-filled oval, a
 * black outer ring, and a white ring just inside it.
 */
package com.galberio.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class Led extends Component {

	private Color fillColor = Color.gray;

	/**
	 * @see java.awt.Component#paint(Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		
		g.setColor(fillColor);
		g.fillOval(1, 1, getSize().width - 3, getSize().height -3);
		g.setColor(Color.black);
		g.drawOval(0, 0, getSize().width -1, getSize().height -1);
		g.setColor(Color.white);
		g.drawOval(1, 1, getSize().width - 3, getSize().height -3);
		
	}
}
