/*
 * Builds a 6-by-4 grid of 24 alarm captions read from the ManagerBundle resource bundle and starts
 * a background thread that advances scrollOffset and repaints the panel every 30 ms. Each
 * AlarmLabel paints its own centered text with a dark outline, so the look of the grid comes from
 * AlarmLabel.paint.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>
 * Title: AlarmPane
 * </p>
 * <p>
 * Description: Alarm display table control
 * </p>
 */
public class AlarmPane extends JPanel
{
	/**
	 * Constructor
	 */
	public AlarmPane()
	{
       this.setLayout(new GridLayout(6,4));
       // Slot 0 is never filled; indexes 1 to 24 line up with the 24 grid cells and the captions
       // set below.
       labels = new AlarmLabel[25];
       for(int i=1;i<25;i++)
       {
         labels[i] = new AlarmLabel();
         this.add(labels[i]);
       }
       // bundle is a field initializer, so it is already loaded here even though it is declared
       // after the constructor.
       labels[1].setText(bundle.getString("batbad"));
       labels[2].setText(bundle.getString("onbat"));
       labels[3].setText(bundle.getString("lowbat"));
       labels[4].setText(bundle.getString("depbat"));
       labels[5].setText(bundle.getString("tembad"));
       labels[6].setText(bundle.getString("inbad"));
       labels[7].setText(bundle.getString("outbad"));
       labels[8].setText(bundle.getString("outoverload"));
       labels[9].setText(bundle.getString("onbpass"));
       labels[10].setText(bundle.getString("bypbad"));
       labels[11].setText(bundle.getString("outoffar"));
       labels[12].setText(bundle.getString("upsoffar"));
       labels[13].setText(bundle.getString("chfail"));
       labels[14].setText(bundle.getString("upsoutf"));
       labels[15].setText(bundle.getString("upssoff"));
       labels[16].setText(bundle.getString("fanfal"));
       labels[17].setText(bundle.getString("fusefal"));
       labels[18].setText(bundle.getString("genfau"));
       labels[19].setText(bundle.getString("diatestfal"));
       labels[20].setText(bundle.getString("commlost"));
       labels[21].setText(bundle.getString("awapow"));
       labels[22].setText(bundle.getString("shutpen"));
       labels[23].setText(bundle.getString("shuimm"));
       labels[24].setText(bundle.getString("test"));
       // This daemon thread loops with no stop condition; it does not keep the process from
       // exiting.
       Thread t = new Thread(new Runnable()
       {
		public void run()
		{
		  while (true)
		  {
			try
			{
				Thread.sleep(30);
				// Steps by 10 and wraps at 510, so the offset cycles 0, 10, ..., 500 and returns
				// to 0 every 51 ticks, about 1.5 s at 30 ms per tick.
				scrollOffset += 10;
				scrollOffset %= 510;
				repaint();
			}
			catch (Exception e) {e.printStackTrace();}
		  }
		}
	  });
	  t.setDaemon(true);
	  t.start();
	}

    private AlarmLabel[] labels;
	private ResourceBundle bundle = ResourceBundle
	.getBundle("i18n/ManagerBundle");

	// Class AlarmLabel
	// Description: Label showing one alarm entry
	class AlarmLabel extends JLabel
	{
		private boolean enabled = false;
		private AlarmPane owner;

		AlarmLabel()
		{
			super();
			owner = AlarmPane.this;
		}

		public void paint(Graphics g)
		{
			// The fill uses the label's background color; the enabled flag and
			// scrollOffset are not read here.
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			// Half the text width, used to center the string: in a 100 px wide label a 40 px text
			// starts at x = 50 - 20 = 30.
			int width = g.getFontMetrics().stringWidth(getText()) / 2;
			// Four black copies, shifted one pixel left or right and one pixel up or down from the
			// final position, form an outline for the dark gray text drawn last at height/2 + 4.
			g.setColor(Color.black);
			g.drawString(getText(), getWidth() / 2 - width - 1, getHeight() / 2 + 3);
			g.drawString(getText(), getWidth() / 2 - width + 1, getHeight() / 2 + 3);
			g.drawString(getText(), getWidth() / 2 - width - 1, getHeight() / 2 + 5);
			g.drawString(getText(), getWidth() / 2 - width + 1, getHeight() / 2 + 5);
			g.setColor(Color.DARK_GRAY);
			g.drawString(getText(), getWidth() / 2 - width, getHeight() / 2 + 4);
		}
	};
   int scrollOffset;
}
