package com.galberio.awt;

import java.util.Date;

/**
 * Holds one calendar day and whether it is selected.
 */
class calendarCell {
	Date date;
	boolean selected;
}
