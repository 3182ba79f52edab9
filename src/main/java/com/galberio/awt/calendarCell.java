/*
 * Plain data holder pairing a date with whether that cell is selected.
 */
package com.galberio.awt;

import java.util.Date;

public class calendarCell {
	public Date date;
	public boolean selected;
}
