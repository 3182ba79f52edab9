/*
 * Steps the month choice forward one month, wrapping December to January of the next listed year;
 * at the last year's December it stays put.
 */
package com.galberio.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Calendary$2 implements ActionListener
{
	private Calendary calendar;

	Calendary$2(Calendary calendar)
	{
		this.calendar = calendar;
	}

	public void actionPerformed(ActionEvent e)
	{
		int i = calendar.ch.getSelectedIndex();
		if (i < 11)
			calendar.ch.select(i + 1);
		else if (calendar.yearCh.getSelectedIndex() < calendar.yearCh.getItemCount() - 1)
		{
			calendar.ch.select(0);
			calendar.yearCh.select(calendar.yearCh.getSelectedIndex() + 1);
		}
		// Choice.select fires no item event, so refresh explicitly.
		calendar.itemStateChanged(null);
	}
}
