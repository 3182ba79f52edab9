package com.galberio.swing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import com.galberio.awt.calendarCell;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;

/**
 * A calendar component that shows six weeks of days in a 7 x 6 grid.
 */
public class Calendary2 extends Container
		implements ActionListener, ItemListener, MouseListener {

	/* These are for drawing the calendar grid. */
	private int cellWidth;
	private int cellHeight;
	private int gridWidth;
	private int gridHeight;

	/**
	 * Index into cells, 0 to 41, row-major with 7 columns per row; -1 means paint() must pick
	 * today's cell next time it runs.
	 */
	private byte selectedCell; // Index of cell that is "selected".

	private calendarCell[] cells;
	private JComboBox theYearChooser;
	private JComboBox theMonthChooser;
	private JToggleButton number;
	private String dayNames;
	private Color fillColor;
	private Color titleBackground;
	private Color backgroundColor;
	/**
	 * Days from selectionStart to selectionEnd, inclusive, get selected true in updateCells; cells
	 * outside the range are drawn in the background colour and ignore presses.
	 */
	private Date selectionStart;
	private Date selectionEnd;

	public Calendary2(Date selectionStart, Date selectionEnd) {
		Calendar cal = Calendar.getInstance();
		this.selectionStart = selectionStart;
		this.selectionEnd = selectionEnd;
		dayNames = "Sun Mon Tue Wed Thu Fri Sat";
		fillColor = Color.white;
		titleBackground = new Color(235, 235, 235);
		backgroundColor = Color.lightGray;
		cells = new calendarCell[42];
		for (int i = 0; i < 42; i++)
			cells[i] = new calendarCell();
		theMonthChooser = new JComboBox();
		StringTokenizer months = new StringTokenizer("January February March April May June"
				+ " July August September October November December", " ");
		while (months.hasMoreTokens())
			theMonthChooser.addItem(months.nextToken());
		theYearChooser = new JComboBox();
		for (int year = Math.min(getCalendarField(selectionStart, Calendar.YEAR), cal.get(Calendar.YEAR));
				year <= Math.max(getCalendarField(selectionEnd, Calendar.YEAR), cal.get(Calendar.YEAR)); year++)
			theYearChooser.addItem(String.valueOf(year));
		JButton today = new JButton("Today");
		number = new JToggleButton("Weekly");
		today.addActionListener(this);
		theMonthChooser.addItemListener(this);
		theYearChooser.addItemListener(this);
		addMouseListener(this);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(theMonthChooser);
		add(theYearChooser);
		add(today);
		add(number);
		actionPerformed(null);
	}

	//------------------------------------------------------------------------

	static private Date dateOf(int year, int month, int monthDay) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, monthDay);
		return cal.getTime();
	}

	static private int getCalendarField(Date date, int calendarField) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(calendarField);
	}

	//------------------------------------------------------------------------

	public void mousePressed(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		int col;

		// The day number of the pressed cell is taken before any redraw, so it can be found again
		// after updateCells moves the dates.
		boolean inGrid = (x > 5)
				&& (x < 5 + gridWidth)
				&& (y > 50)
				&& (y < 50 + gridHeight);
		int pressed = inGrid ? (x - 5) / cellWidth + 7 * ((y - 50) / cellHeight) : selectedCell;
		Date d = cells[pressed].date;
		long l = toDayNumber(d);
		if (inGrid) {
			if (cells[pressed].selected) {
				// A selected cell whose month differs from the chooser is a spill-over day from a
				// neighbouring month; pressing it switches the display to that month.
				if (theMonthChooser.getSelectedIndex() != getCalendarField(d,
						Calendar.MONTH)) {
					// The user was pressing on a cell that is in another
					// month/year than the one that is displayed now
					String year = String.valueOf(getCalendarField(d,
							Calendar.YEAR));
					theYearChooser.setSelectedItem(year);
					theMonthChooser.setSelectedIndex(getCalendarField(d,
							Calendar.MONTH));
					// Update text on cells
					updateCells();
					// After the grid shifts to the new month, the same day sits at a different
					// index, so it is located again by day number.
					for (byte i = 0; i < 42; i++) {
						if (toDayNumber(cells[i].date) == l) {
							selectedCell = i;
							break;
						}
					}
					repaint();
				} else {
					// The user was pressing on a cell that we will "select" for
					// him; the old box is drawn over in its cell's background
					highlightCell(selectedCell, selectedCell % 7 == 0 || selectedCell % 7 == 6
							? titleBackground : fillColor);
					// Grid origin is (5, 50), matching paint(); e.g. with cellWidth 40, x = 130
					// gives col 3.
					col = (x - 5) / cellWidth;
					selectedCell = (byte) (col + 7
							* ((y - 50) / cellHeight));
					// Highlight the new selected cell
					highlightCell(selectedCell, null);
				}
			}
		}

		// selectedDate is null when the current cell is outside the selection range, and the
		// label is then left as it is.
		Date selectedDate = cells[selectedCell].selected ? cells[selectedCell].date
				: null;
		if (selectedDate != null) {
			int weekDay = selectedDate.getDay();
			// dayNames holds three-letter names spaced four characters apart, so weekday w starts
			// at 4 * w; e.g. w = 2 reads characters 8 to 10.
			number
					.setText("Weekly ("
							+ dayNames.substring(weekDay << 2, (weekDay << 2) + 3)
							+ ")");
		}

	}

	/**
	 * Implementation of MouseListener.
	 */
	public void mouseClicked(MouseEvent evt) {
	}

	/**
	 * Implementation of MouseListener.
	 */
	public void mouseReleased(MouseEvent evt) {
	}

	/**
	 * Implementation of MouseListener.
	 */
	public void mouseEntered(MouseEvent evt) {
	}

	/**
	 * Implementation of MouseListener.
	 */
	public void mouseExited(MouseEvent evt) {
	}

	/**
	 * Implementation of ActionListener.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Set month chooser to month containing current date.
		// Set year chooser to year containing current date
		Calendar cal = Calendar.getInstance();
		theYearChooser.setSelectedItem(String.valueOf(cal.get(Calendar.YEAR)));
		theMonthChooser.setSelectedIndex(cal.get(Calendar.MONTH));
		// -1 makes the next paint() choose the cell holding today's date.
		selectedCell = -1;
		updateCells();

		repaint();
	}

	/**
	 * Implementation of ItemListener.
	 */
	public void itemStateChanged(ItemEvent evt) {
		// One of the month or year choosers has changed.
		updateCells();
		repaint();
	}

	/**
	 * Fills all 42 cells: the tail of the previous month from the week start, the whole chosen
	 * month, then the next month until count reaches 42.
	 */
	private void updateCells() {
		Date selectedDate = new Date();
		Calendar cal = Calendar.getInstance();
		long selectedDayNumber, selectedDayNumber2, rowDayNumber;
		int year, month, day, currentDaysInMonth;
		int count;
		count = 0;
		selectedDayNumber = toDayNumber(selectionStart);
		selectedDayNumber2 = toDayNumber(selectionEnd);
		year = Integer.parseInt((String) theYearChooser.getSelectedItem());
		month = theMonthChooser.getSelectedIndex();
		// The grid starts on the first day of the week containing the 1st; when that is the 1st
		// itself, no previous-month days are written.
		cal.setTime(weekStart(dateOf(year, month, 1)));
		currentDaysInMonth = daysInMonth(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH));
		if (cal.get(Calendar.DAY_OF_MONTH) != 1) {
			for (day = cal.get(Calendar.DAY_OF_MONTH); day <= currentDaysInMonth; day++) {
				cells[count].date = dateOf(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), day);
				// draw calendar entry here
				rowDayNumber = dayNumber(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), day);
				if (rowDayNumber >= selectedDayNumber
						&& rowDayNumber <= selectedDayNumber2) {
					cells[count].selected = true;
				} else {
					cells[count].selected = false;
				}
				count++;
			}
		}
		cal.setTime(dateOf(year, month, 1));
		currentDaysInMonth = daysInMonth(year, month);
		for (day = 1; day <= currentDaysInMonth; day++) {
			cells[count].date = dateOf(year, month, day);
			// draw correct calendar entry here
			rowDayNumber = dayNumber(year, month, day);
			if (rowDayNumber >= selectedDayNumber
					&& rowDayNumber <= selectedDayNumber2) {
				cells[count].selected = true;
			} else {
				cells[count].selected = false;
			}
			// Months are 0-based, so 8 is September; in 1752 the 2nd is followed by the 14th,
			// since the loop increment moves day from 13 to 14.
			if ((month == 8) && (year == 1752) && (day == 2))
				// Skip inexistent days
				day = 13;
			count++;
		}
		// Calendar rolls month 12 over into January of the next year.
		cal.set(year, month + 1, 1);
		day = 1;
		while (count < 42) {
			cells[count].date = dateOf(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), day);
			// draw correct calendar entry here
			rowDayNumber = dayNumber(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), day);
			if (rowDayNumber >= selectedDayNumber
					&& rowDayNumber <= selectedDayNumber2) {
				cells[count].selected = true;
			} else {
				cells[count].selected = false;
			}
			// The jump to 13 happens before day++, so the next cell shows the 14th.
			if ((cal.get(Calendar.MONTH) == 8)
					&& (cal.get(Calendar.YEAR) == 1752) && (day == 2))
				// Skip inexistent days
				day = 13;
			count++;
			day++;
		}
	}

	private void highlightCell(int index, Color c) {
		int row = index / 7;
		int col = index % 7;
		int x = 5 + col * cellWidth + 2;
		int y = 50 + row * cellHeight + 2;
		Graphics g = getGraphics();
		// A null colour leaves the Graphics colour as it is, so the box is drawn in that colour.
		g.setColor(c);
		// Draw the four sides of the "selection" rectangle:
		g.drawLine(x, y, x + cellWidth - 4, y);
		g.drawLine(x + cellWidth - 4, y, x + cellWidth - 4, y + cellHeight - 4);
		g.drawLine(x + cellWidth - 4, y + cellHeight - 4, x, y + cellHeight - 4);
		g.drawLine(x, y + cellHeight - 4, x, y);
		g.dispose();
	}

	/**
	 * Overrides the paint() method of the Component class to draw the content of
	 * the component. This method draws a raised rectangular frame, the days of
	 * the week, the days of the month, and a highlight box around one day. The
	 * month chooser, year chooser, and the command buttons are NOT drawn here.
	 */
	@Override
	public void paint(Graphics g) {

		Dimension size = getSize();

		// Five pixels of margin on each side and a 50 pixel header; e.g. a 290 x 350 component
		// gives 40 x 49 cells.
		cellWidth = (size.width - 5 - 5) / 7;
		cellHeight = (size.height - 50 - 5) / 6;
		gridWidth = cellWidth * 7;
		gridHeight = cellHeight * 6;

		g.setColor(Color.white);
		g.drawLine(0, 0, size.width, 0);
		g.drawLine(0, 1, size.width, 1);
		g.drawLine(0, 2, size.width, 2);
		g.drawLine(0, 0, 0, size.height);
		g.drawLine(1, 0, 1, size.height);
		g.drawLine(2, 0, 2, size.height);
		g.setColor(backgroundColor.darker());
		g.drawLine(2, size.height - 3, size.width, size.height - 3);
		g.drawLine(1, size.height - 2, size.width, size.height - 2);
		g.drawLine(0, size.height - 1, size.width, size.height - 1);
		g.drawLine(size.width - 1, 0, size.width - 1, size.height);
		g.drawLine(size.width - 2, 1, size.width - 2, size.height);
		g.drawLine(size.width - 3, 2, size.width - 3, size.height);

		// Fill excess space with background.
		g.setColor(fillColor);
		g.fillRect(3, 3, size.width - 6, size.height - 3 - 3);

		// Paint the background for the days of the week.
		g.setColor(titleBackground);
		// Only the first and last columns get the title background.
		g.fillRect(5, 50, cellWidth, gridHeight);
		g.fillRect(5 + cellWidth * 6, 50, cellWidth,
				gridHeight);

		g.setFont(new Font("Helvetica", Font.PLAIN, 12));
		FontMetrics fm = g.getFontMetrics();

		StringTokenizer dayTokens = new StringTokenizer(dayNames, " ");
		{
			int index = 0;
			while (dayTokens.hasMoreTokens()) {
				String dayString = (String) dayTokens.nextToken();
				int indent = fm.stringWidth(dayString) / 2;
				g.setColor(Color.white);
				g.drawString(dayString,
						5 + index * cellWidth
								+ cellWidth / 2 - indent, 47);
				g.setColor(backgroundColor.darker());
				g.drawString(dayString,
						5 + index * cellWidth
								+ cellWidth / 2 + 1 - indent, 49 - 1);
				index++;
			}
		}

		//
		// Drawing the lighter set of lines: set color, make lines moved one
		// pixel left/up
		//
		g.setColor(Color.white);
		{
			int row;
			for (row = 1; row < 7; row++)
				g.drawLine(5,
						50 + row * cellHeight - 1, 5 + gridWidth - 1, 50 + row
								* cellHeight - 1);
		}

		{
			int col;
			for (col = 1; col < 8; col++)
				g.drawLine(5 + col * cellWidth - 1, 50, 5 + col * cellWidth - 1,
						50 + gridHeight - 1);
		}

		//
		// Drawing the darker set of lines
		//
		g.setColor(backgroundColor.darker());
		{
			int row;
			for (row = 0; row < 6; row++)
				g.drawLine(5, 50 + row * cellHeight, 5 + gridWidth - 1, 50 + row
						* cellHeight);
		}

		{
			int col;
			for (col = 0; col < 7; col++)
				g.drawLine(5 + col * cellWidth, 50, 5 + col * cellWidth, 50
						+ gridHeight - 1);
		}

		// Create the day numbers on the calendar grid
		g.setFont(new Font("Helvetica", Font.BOLD, (int) (cellHeight * 0.7)));
		drawDayNumbers(g);

		// Matches on month and day of month only, ignoring the year; if nothing matches, j ends at
		// 42 and that index is beyond the 42-entry cells array.
		if (selectedCell == -1) {
			// Select the cell of today's date
			Calendar now = Calendar.getInstance();
			Calendar cellCal = Calendar.getInstance();
			int j = 0;
			while (j < 42) {
				cellCal.setTime(cells[j].date);
				if ((now.get(Calendar.MONTH) == cellCal.get(Calendar.MONTH))
						&& (now.get(Calendar.DAY_OF_MONTH) == cellCal
								.get(Calendar.DAY_OF_MONTH)))
					break;
				j++;
			}
			selectedCell = (byte) j;
		}
		if (cells[selectedCell].selected) {
			highlightCell(selectedCell, null);
		}
		// The choosers and buttons are lightweight children, painted by Container.
		super.paint(g);
	}

	private void drawDayNumbers(Graphics g) {
		int baseline;
		FontMetrics fm = g.getFontMetrics();
		// Adding this to the cell's vertical centre roughly centres the digits vertically.
		baseline = fm.getHeight() / 2 - fm.getMaxDescent();
		for (int i = 0; i < 42; i++) {
			String dayCount;
			int indent;
			dayCount = String.valueOf(getCalendarField(cells[i].date,
					Calendar.DAY_OF_MONTH));
			indent = fm.stringWidth(dayCount) / 2;
			// Days of a neighbouring month, even when selected, share the background colour with
			// unselected days.
			if (!cells[i].selected)
				g.setColor(backgroundColor);
			else if (getCalendarField(cells[i].date, Calendar.MONTH) != theMonthChooser
					.getSelectedIndex()) {
				g.setColor(backgroundColor);
			} else
				g.setColor(Color.black);
			g
					.drawString(dayCount, 5
							+ (i % 7) * cellWidth
							+ cellWidth / 2 - indent, 50
							+ (i / 7) * cellHeight
							+ cellHeight / 2 + baseline);
		}
	}

	private long toDayNumber(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return dayNumber(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
				.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Counts the days since 1 January of year 1, using the Julian calendar up
	 * to September 1752 and the Gregorian calendar after it. Returns -1 for a
	 * year or month out of range.
	 */
	private long dayNumber(int year, int month, int day) {
		long y_ad, d, m_ad;
		int i;
		int[] days_month = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

		month++;

		/* date error checking */
		if ((year <= 0) || (year > 9999) || (month <= 0) || (month > 12))
			return -1;

		y_ad = year - 1;
		m_ad = month - 1;
		// Each fourth year adds a Julian leap day; after 1752 the 11 dropped days and the century
		// rules are applied, and the century terms cancel at year 1753.
		d = y_ad * 365 + (y_ad / 4);
		if (year > 1752) {
			d = d - 11;
			d = d - (y_ad / 100 - 17);
			d = d + (y_ad / 400 - 4);
		}
		for (i = 1; i <= m_ad; i++) {
			d += (isLeapYear(year) && (i == 2)) ? 29 : days_month[i - 1];
		}

		// Removes the 11 days dropped in September 1752 for dates later in that year.
		if ((year == 1752) && (month > 9)) {
			/* September loses 11 days */
			d -= 11;
		}

		return d + (day - 1);
	}

	/**
	 * Before 1753 every fourth year is a leap year; after that, century years are leap years only
	 * when divisible by 400.
	 */
	private static boolean isLeapYear(int year) {
		if (year % 4 > 0)
			return false;
		else if ((year > 1752) && (year % 100 == 0))
			return ((year % 400) == 0);
		else
			return true;
	}

	private int daysInMonth(int year, int month) {
		int[] daysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		return ((month == 1) && isLeapYear(year)) ? 29 : daysInMonth[month];
	}

	private Date weekStart(Date weekAnyDay) {
		Calendar dateCal = Calendar.getInstance();
		boolean found = true;
		dateCal.setTime(weekAnyDay);
		int dayDay = dateCal.get(Calendar.DAY_OF_MONTH);
		int monthDay = dateCal.get(Calendar.MONTH);
		int yearDay = dateCal.get(Calendar.YEAR);
		long weekAnyDayNumber = dayNumber(yearDay, monthDay, dayDay);
		// Position of the day within its week
		int weekOffset = ((int) (dayNumber(yearDay, monthDay, dayDay) % 7) + 6) % 7;
		long weekStartNumber = weekAnyDayNumber - weekOffset;
		// If the week start falls in the previous month, the search restarts at day 21 of that
		// month, where the start must lie.
		int dayCount = dayDay - weekOffset;
		if (dayCount <= 0) {
			// The week starts in the previous month
			dayCount = 21;
			monthDay--;
		}
		if (monthDay < 0) {
			monthDay = 11;
			yearDay--;
		}
		// Walks forward day by day until the day numbers match; past 31 the input date is returned
		// unchanged.
		while (weekStartNumber != dayNumber(yearDay, monthDay, dayCount)) {
			if (++dayCount > 31) {
				found = false;
				break;
			}
		}
		if (found) {
			dateCal.set(yearDay, monthDay, dayCount);
			weekAnyDay = dateCal.getTime();
		}
		return weekAnyDay;
	}
}
