/*
 * Steps the month choice back one month, wrapping January to December of the previous listed year;
 * at the first year's January it stays put.
 */
package com.galberio.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Calendary$1 implements ActionListener
{
	private Calendary calendar;

	Calendary$1(Calendary calendar)
	{
		this.calendar = calendar;
	}

	public void actionPerformed(ActionEvent e)
	{
		int i = calendar.ch.getSelectedIndex();
		if (i > 0)
			calendar.ch.select(i - 1);
		else if (calendar.yearCh.getSelectedIndex() > 0)
		{
			calendar.ch.select(11);
			calendar.yearCh.select(calendar.yearCh.getSelectedIndex() - 1);
		}
		// Choice.select fires no item event, so refresh explicitly.
		calendar.itemStateChanged(null);
	}
}
