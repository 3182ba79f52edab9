package com.galberio.swing;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class DetailsView extends JPanel {
	/** The opacity that the fades (DetailsView$2 and $3) animate, from 0 to 1. */
	private float alpha = 1.0f;

	public DetailsView() {
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics arg0) {
		// Only the background is painted, at the view's alpha, visible or not.
		((Graphics2D) arg0).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		super.paintComponent(arg0);
		if (!isVisible())
			return;
	}
	
}
