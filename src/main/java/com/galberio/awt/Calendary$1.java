package com.galberio.awt;

import java.awt.Choice;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Calendary$1 implements ActionListener
{
	private Calendary calendar;

	/**
	 * Steps the month choice back by one, wrapping past the first month, then refreshes the grid.
	 */
	public void actionPerformed(ActionEvent e)
	{
		int i = ((Choice) null).getSelectedIndex();
		if (i > 0)
			((Choice) null).select(i - 1);
		else
		{
			((Choice) null).select(11);
			((Choice) null).select(((Choice) null).getSelectedIndex() - 1);
		}
		// Null is accepted because itemStateChanged never reads its event.
		calendar.itemStateChanged(null);
	}
}
