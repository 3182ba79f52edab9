/*
 * Draws a month calendar as a seven-column, six-row grid of 42 day cells under a row of AWT
 * controls, marking which days fall inside the start–end range given at construction. The month
 * and year choices pick the month shown; every change runs itemStateChanged, which refills the
 * cells through fillDays and repaints. fillDays, startOfWeek and the range test compare dates as
 * julianDay day counts, which follow the Julian rules through 1752 and the Gregorian rules after.
 * Pressing an in-range cell moves the outlined cell, or switches months when it belongs to a
 * neighbouring month, and puts its weekday on the weekly button's label.
 */
package com.galberio.awt;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class Calendary extends Container implements ActionListener,
        ItemListener, MouseListener
{
    public Calendary(Date startDate, Date endDate)
    {
        Calendar c = Calendar.getInstance();
        this.startDate = startDate;
        this.endDate = endDate;
        dayNames = "Sun Mon Tue Wed Thu Fri Sat";
        cells = new calendarCell[42];
        for (int i = 0; i < 42; i++)
            cells[i] = new calendarCell();
        ch = new Choice();
        StringTokenizer st = new StringTokenizer("January February March April May June"
                + " July August September October November December", " ");
        while (st.hasMoreTokens())
            ch.add(st.nextToken());
        yearCh = new Choice();
        // The year list runs from the earlier of the start year and the current year to the later
        // of the end year and the current year, so the current year is always listed.
        for (int y = Math.min(getCalendarField(startDate, Calendar.YEAR), c.get(Calendar.YEAR));
                y <= Math.max(getCalendarField(endDate, Calendar.YEAR), c.get(Calendar.YEAR)); y++)
            yearCh.add(String.valueOf(y));
        Button prev = new Button("<");
        Button next = new Button(">");
        Button today = new Button("Today");
        weeklyButton = new Button("Weekly");
        titleLabel = new Label();
        prev.addActionListener(new Calendary$1(this));
        next.addActionListener(new Calendary$2(this));
        today.addActionListener(this);
        ch.addItemListener(this);
        yearCh.addItemListener(this);
        addMouseListener(this);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(prev);
        add(ch);
        add(yearCh);
        add(next);
        add(today);
        add(weeklyButton);
        add(titleLabel);
        // Runs last because it selects today's month and year in the filled choices and builds the
        // cells; dayIndex -1 leaves paint to find today's cell.
        actionPerformed(null);
    }

    private static Date makeDate(int year, int month, int day)
    {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        return c.getTime();
    }

    private static int getCalendarField(Date date, int field)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }

    /**
     * Cell index is row*7 + column from the cell sizes of the last paint; for example a press at
     * offX+2*w1+3, topMargin+h1+3 gives 1*7+2 = 9. Presses outside the grid fall back to dayIndex,
     * so only the label update runs.
     */
    public void mousePressed(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        boolean inGrid = x > offX && x < offX + g1width && y > topMargin
                && y < topMargin + g1height;
        int pressed = inGrid ? (y - topMargin) / h1 * 7 + (x - offX) / w1 : dayIndex;
        Date date = cells[pressed].date;
        long day = toDayNumber(date);
        // Cells outside the start–end range ignore presses.
        if (inGrid && cells[pressed].selected)
        {
            // A previous- or next-month cell: switch the choices to its month and refill, then
            // find where that same day count now sits among the 42 cells.
            if (ch.getSelectedIndex() != getCalendarField(date, Calendar.MONTH))
            {
                yearCh.select(String.valueOf(getCalendarField(date, Calendar.YEAR)));
                ch.select(getCalendarField(date, Calendar.MONTH));
                itemStateChanged(null);
                for (byte i = 0; i < 42; i++)
                    if (toDayNumber(cells[i].date) == day)
                    {
                        dayIndex = i;
                        break;
                    }
                repaint();
            } else
            {
                // Erase the old outline by redrawing it in the cell's fill color, the shaded one
                // for columns 0 and 6.
                drawCellBorder(dayIndex, dayIndex % 7 == 0 || dayIndex % 7 == 6
                        ? titleBackground : fillColor);
                int colOff = (x - offX) / w1;
                int rowOff = (y - topMargin) / h1;
                dayIndex = (byte) (rowOff * 7 + colOff);
                drawCellBorder(dayIndex, null);
            }
        }
        // Each name in dayNames is three letters plus a space, so weekday k starts at 4k; getDay 3
        // gives substring(12, 15), "Wed".
        if (cells[dayIndex].selected)
            weeklyButton.setLabel("Weekly ("
                + dayNames
                .substring(
                        (cells[dayIndex].selected ? cells[dayIndex].date : null)
                                .getDay() << 2,
                        ((cells[dayIndex].selected ? cells[dayIndex].date : null)
                                .getDay() << 2) + 3) + ")");
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Jumps to today's month; dayIndex -1 tells paint to outline today's cell again.
     */
    public void actionPerformed(ActionEvent ae)
    {
        Calendar c = Calendar.getInstance();
        yearCh.select(String.valueOf(c.get(Calendar.YEAR)));
        ch.select(c.get(Calendar.MONTH));
        dayIndex = -1;
        itemStateChanged(null);
    }

    /**
     * Shared refresh after any month or year change; the event is unused, so callers pass null
     * after selecting programmatically.
     */
    public void itemStateChanged(ItemEvent ie)
    {
        fillDays();
        repaint();
        titleLabel.setText(ch.getSelectedItem() + " " + yearCh.getSelectedItem());
    }

    /**
     * Fills all 42 cells in order: the tail of the previous month back to the start of the week
     * holding the 1st, the whole selected month, then the following month until the grid is full.
     * A cell is selected when its day count lies between the start and end counts inclusive.
     */
    private void fillDays()
    {
        Date d = new Date();
        Calendar c = Calendar.getInstance();
        int row = 0;
        int i, j;
        int year;
        int month;
        int lastDay;

        long stDay = toDayNumber(startDate);
        long endDay = toDayNumber(endDate);

        year = Integer.parseInt(yearCh.getSelectedItem());
        month = ch.getSelectedIndex();
        c.setTime(startOfWeek(makeDate(year, month, 1)));
        lastDay = daysInMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
        // Skipped when the 1st already starts the week; otherwise runs from the week-start day to
        // the last day of that earlier month.
        if (c.get(Calendar.DAY_OF_MONTH) != 1)
            for (i = c.get(Calendar.DAY_OF_MONTH); i <= lastDay; i++, row++)
            {
                cells[row].date = makeDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), i);
                long day = julianDay(c.get(Calendar.YEAR), c
                        .get(Calendar.MONTH), i);
                if (day >= stDay && day <= endDay)
                    cells[row].selected = true;
                else
                    cells[row].selected = false;
            }
        c.setTime(makeDate(year, month, 1));
        lastDay = daysInMonth(year, month);
        for (i = 1; i <= lastDay; i++, row++)
        {
            cells[row].date = makeDate(year, month, i);
            long day = julianDay(year, month, i);
            if (day >= stDay && day <= endDay)
                cells[row].selected = true;
            else
                cells[row].selected = false;
            // The 2nd of September 1752 is followed by the 14th: setting i to 13 lets the loop
            // increment land on 14, dropping the days removed by the calendar change.
            if (month == 8 && year == 1752 && i == 2)
                i = 13;
        }
        // Month 12 rolls into January of the next year because the default Calendar is lenient.
        c.set(year, month + 1, 1);
        // Runs until row 42; at most 6 + 31 = 37 cells come before, so at least five days of the
        // next month are shown.
        for (j = 1; row < 42; j++, row++)
        {
            cells[row].date = makeDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), j);
            long day = julianDay(c.get(Calendar.YEAR), c
                    .get(Calendar.MONTH), j);
            if (day >= stDay && day <= endDay)
                cells[row].selected = true;
            else
                cells[row].selected = false;
            if (c.get(Calendar.MONTH) == 8 && c.get(Calendar.YEAR) == 1752
                    && j == 2)
                j = 13;
        }
    }

    /**
     * Draws a rectangle inset 2 pixels inside cell i (row i/7, column i%7) directly on the
     * component's Graphics outside paint, using the cell sizes of the last paint.
     */
    private void drawCellBorder(int i, Color color)
    {
        Graphics g = getGraphics();
        g.setColor(color);
        int r = i / 7;
        int c = i % 7;
        int x = offX + c * w1 + 2;
        int y = topMargin + r * h1 + 2;
        g.drawLine(x, y, x + w1 - 4, y);
        g.drawLine(x + w1 - 4, y, x + w1 - 4, y + h1 - 4);
        g.drawLine(x + w1 - 4, y + h1 - 4, x, y + h1 - 4);
        g.drawLine(x, y + h1 - 4, x, y);
        g.dispose();

    }

    public void paint(Graphics g)
    {
        Dimension d = getSize();
        // Cell size is the component size minus the left inset and a 5-pixel right and bottom
        // margin; a 400x300 container gives w1 = (400-5-5)/7 = 55 and h1 = (300-50-5)/6 = 40.
        w1 = (d.width - offX - 5) / 7;
        h1 = (d.height - topMargin - 5) / 6;

        // Draw outer border.
        g1width = w1 * 7;
        g1height = h1 * 6;
        // Three-pixel bevel: white along the top and left edges, darker gray along the bottom and
        // right.
        g.setColor(Color.white);
        g.drawLine(0, 0, d.width, 0);
        g.drawLine(0, 1, d.width, 1);
        g.drawLine(0, 2, d.width, 2);
        g.drawLine(0, 0, 0, d.height);
        g.drawLine(1, 0, 1, d.height);
        g.drawLine(2, 0, 2, d.height);
        g.setColor(Color.lightGray.darker());
        g.drawLine(2, d.height - 3, d.width, d.height - 3);
        g.drawLine(1, d.height - 2, d.width, d.height - 2);
        g.drawLine(0, d.height - 1, d.width, d.height - 1);
        g.drawLine(d.width - 1, 0, d.width - 1, d.height);
        g.drawLine(d.width - 2, 1, d.width - 2, d.height);
        g.drawLine(d.width - 3, 2, d.width - 3, d.height);
        g.setColor(fillColor);
        g.fillRect(3, 3, d.width - 6, d.height - 6);

        // Shade the first and last columns.
        g.setColor(titleBackground);
        g.fillRect(offX, topMargin, w1, g1height);
        g.fillRect(offX + (w1 * 6), topMargin, w1, g1height);

        g.setFont(new Font("Helvetica", Font.PLAIN, 12));
        FontMetrics fm = g.getFontMetrics();
        int i = 0;
        StringTokenizer st = new StringTokenizer(dayNames, " ");
        while (st.hasMoreTokens())
        {
            String day = st.nextToken();
            int sw = fm.stringWidth(day) / 2;
            g.setColor(Color.white);
            // Each name is drawn twice, white then gray one pixel right and down, centered over
            // its column.
            g.drawString(day, offX + i * w1 + w1 / 2 - sw, topMargin - 3);
            g.setColor(Color.lightGray.darker());
            g.drawString(day, offX + i * w1 + w1 / 2 + 1 - sw, topMargin - 2);
            i++;
        }

        // Each grid line pairs a white line one pixel before a cell boundary with a darker gray
        // line on it.
        g.setColor(Color.white);
        for (i = 1; i < 7; i++)
            g.drawLine(offX, topMargin + i * h1 - 1, offX + g1width - 1,
                    topMargin + i * h1 - 1);
        for (i = 1; i < 8; i++)
            g.drawLine(offX + i * w1 - 1, topMargin, offX + i * w1 - 1,
                    topMargin + g1height - 1);
        g.setColor(Color.lightGray.darker());
        for (i = 0; i < 6; i++)
            g.drawLine(offX, topMargin + i * h1, offX + g1width - 1, topMargin
                    + i * h1);
        for (i = 0; i < 7; i++)
            g.drawLine(offX + i * w1, topMargin, offX + i * w1, topMargin
                    + g1height - 1);

        g.setFont(new Font("Helvetica", Font.BOLD, (int) (h1 * .7)));
        drawDayNumbers(g);

        // Resolves -1 to the first cell whose month and day of month match today; the year is not
        // compared.
        if (dayIndex == -1)
        {
            Calendar today = Calendar.getInstance();
            Calendar cDay = Calendar.getInstance();
            for (i = 0; i < 42; i++)
            {
                cDay.setTime(cells[i].date);
                if (today.get(Calendar.MONTH) == cDay.get(Calendar.MONTH)
                        && today.get(Calendar.DAY_OF_MONTH) == cDay
                        .get(Calendar.DAY_OF_MONTH))
                    break;
            }
            dayIndex = (byte) i;
        }
        // Out-of-range cells get no outline.
        if (cells[dayIndex].selected)
            drawCellBorder(dayIndex, null);
    }

    /**
     * Baseline is the cell's vertical middle plus half the font height minus the maximum descent;
     * numbers are black only for in-range days of the shown month, light gray otherwise.
     */
    private void drawDayNumbers(Graphics g)
    {
        FontMetrics fm = g.getFontMetrics();
        int descent = fm.getMaxDescent();
        int centerY = fm.getHeight() / 2 - descent;
        for (int index = 0; index < 42; index++)
        {
            String sDay = String
                    .valueOf(getCalendarField(cells[index].date, Calendar.DAY_OF_MONTH));
            int sw = fm.stringWidth(sDay) / 2;
            if (!cells[index].selected)
                g.setColor(Color.lightGray);
            else if (getCalendarField(cells[index].date, Calendar.MONTH) != ch
                    .getSelectedIndex())
                g.setColor(Color.lightGray);
            else
                g.setColor(Color.black);
            int x = offX + index % 7 * w1 + w1 / 2;
            int y = topMargin + index / 7 * h1 + h1 / 2 + centerY;
            g.drawString(sDay, x - sw, y);
        }
    }

    /**
     * Uses only the default Calendar's year, month and day fields, so the time of day is dropped
     * and two times on one day give the same count.
     */
    private long toDayNumber(Date date)
    {
        long n = 0;
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        n = julianDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                .get(Calendar.DAY_OF_MONTH));
        return n;
    }

    // Day count for a date (month 0-based), counting the September 1752 calendar change
    private long julianDay(int y, int m, int d)
    {
        int i;
        int year;
        int month;
        int day;
        long dayCount = 0L;
        int daysInMonth[] =
                {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        year = y;
        month = m + 1;
        day = d;
        // Returns -1 for a year outside 1..9999 or a month outside 0..11; the day is not checked,
        // so an overflowing day counts on into the next month.
        if (year <= 0 || year > 9999 || month <= 0 || month > 12)
            return -1;
        // Day 0 is 1 January of year 1; through 1752 every fourth year adds a leap day.
        dayCount = (year - 1) * 365L + (year - 1) / 4;
        // After 1752 the constants net to -11+17-4 = +2, plus the Gregorian century terms; for
        // 1753 that is -17 + 4 + 2 = -11, the days dropped in 1752.
        if (year > 1752)
            dayCount += -11 - (year - 1) / 100 + 17 + (year - 1) / 400 - 4;
        for (i = 1; i < month; i++)
        {
            dayCount += isLeapYear(year) && i == 2 ? 29 : daysInMonth[i - 1];
        }
        // Within 1752, October onward also drops the 11 days.
        if (year == 1752 && month > 9)
            dayCount -= 11;
        dayCount += day - 1;
        return dayCount;
    }

    /**
     * Julian rule through 1752, Gregorian after: 1700 is leap, 1800 is not, 2000 is.
     */
    private static boolean isLeapYear(int year)
    {
        if (year % 4 > 0)
            return false;
        if (year <= 1752 || year % 100 != 0)
            return true;
        return year % 400 == 0;
    }

    /**
     * m is 0-based; February gets 29 in leap years by isLeapYear.
     */
    private int daysInMonth(int y, int m)
    {
        int daysInMonth[] =
                {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        if (m == 1 && isLeapYear(y))
            return 29;
        else
            return daysInMonth[m];
    }

    /**
     * Steps back to the nearest column-0 day on or before d; weekDay = (count % 7 + 6) % 7, so a
     * count of 1 mod 7 gives 0 and 0 mod 7 gives 6.
     */
    private Date startOfWeek(Date d)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        long jDay = julianDay(year, month, day);
        int weekDay = ((int) (jDay % 7) + 6) % 7;
        jDay -= weekDay;

        day -= weekDay;
        if (day <= 0)
        {
            // When stepping back crosses into the previous month, restart at day 21, below any day
            // six steps back from the 1st can land on, and scan upward until the day count
            // matches.
            day = 21;
            month--;
        }
        if (month < 0)
        {
            month = 11;
            year--;
        }
        // If no day up to 31 matches, d is returned unchanged.
        boolean found = true;
        while (jDay != julianDay(year, month, day))
        {
            if (++day > 31)
            {
                found = false;
                break;
            }
        }
        if (found)
        {
            c.set(year, month, day);
            return c.getTime();
        } else
            return d;
    }

    /**
     * Grid origin: topMargin pixels down leaves room for the controls and day names, offX from the
     * left.
     */
    private static final int topMargin = 50, offX = 5;
    /**
     * Set only by paint; mouse handling and drawCellBorder use the values from the last paint.
     */
    private int g1width, g1height, w1, h1;
    /**
     * Package-visible so the month-stepping listeners can read and select them.
     */
    Choice ch;
    Choice yearCh;
    private calendarCell[] cells;
    /**
     * Index of the outlined cell in 0..41; -1 until paint locates today's cell.
     */
    private byte dayIndex;
    private Color fillColor = Color.white;
    private Color titleBackground = new Color(235, 235, 235);

    Button weeklyButton;
    Label titleLabel;
    /**
     * Three-letter names separated by single spaces; mousePressed relies on that spacing.
     */
    String dayNames;
    /**
     * Inclusive range; days outside it are grayed and ignore presses.
     */
    Date startDate;
    Date endDate;
}
