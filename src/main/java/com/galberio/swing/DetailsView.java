package com.galberio.swing;

import java.awt.Graphics;

import javax.swing.JPanel;

public class DetailsView extends JPanel {

	public DetailsView() {
	}

	

	@Override
	protected void paintComponent(Graphics arg0) {
		// Only the background is painted, visible or not.
		super.paintComponent(arg0);
		if (!isVisible())
			return;
	}
	
}
