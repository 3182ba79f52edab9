package com.galberio.swing;

import java.awt.Graphics;

import javax.swing.JPanel;

public class DetailsView extends JPanel {

	public DetailsView() {
	}

	

	@Override
	protected void paintComponent(Graphics arg0) {
		// Nothing is painted, visible or not.
		if (!isVisible())
			return;
	}
	
}
