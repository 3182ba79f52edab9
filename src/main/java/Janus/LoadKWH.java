/*
 * Shows a window with a 3D bar chart of kWh per bar and a digit readout of their total, built from
 * the list LoadDialog assembles. The first list element is the start date. It is removed and
 * turned into an hour, day or week period, and each remaining value is labelled from that period's
 * start before the period steps forward. The total is split into whole kWh and four decimal places
 * for the two digit counters.
 */
package Janus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.awt.DigitCounter;
import com.galberio.awt.Framer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.event.WindowAdapter;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Week;

public class LoadKWH extends JFrame {
	private DigitCounter integerCounter 	= new DigitCounter(4, 0);
	private DigitCounter fractionCounter 	= new DigitCounter(4, 1);
    public LoadKWH(Vector<Object> kwhMeasures, int skipIntervals) {
        super(KWHMetro.appTitle);
        
        // Create dataset
        Vector<Object> tmp = kwhMeasures;
        // Above 200 the bars are weeks, above 30 they are days, otherwise hours, starting with the
        // period that contains the start date.
        int taglioNomiIntervalli = skipIntervals;
        // remove(0) also strips the start date from the caller's vector, since tmp is the same
        // object, and leaves only Double values for the loops below.
        Date date = (Date)tmp.remove(0);
        RegularTimePeriod day;
        if(taglioNomiIntervalli > 200)
        	day = new Week(date);
        else if(taglioNomiIntervalli > 30)
        	day = new Day(date);
        else
        	day = new Hour(date);
        double[] kwh = new double[kwhMeasures.size()];
        double kwhTotal = 0;
        for(int i = 0; i < kwhMeasures.size(); i++) {
        	kwh[i] = ((Double)kwhMeasures.elementAt(i)).doubleValue();
        	kwhTotal += kwh[i];
        }
        integerCounter.setValue(		 (int)kwhTotal);
        // Example: a total of 12.34567 gives 12 and (int)123456.7 % 10000 = 3456, so the fraction
        // is truncated to four digits.
        fractionCounter.setValue((int)(kwhTotal * 10000) % 10000);
        double[][] data = {kwh};
        String[] nomi = new String[kwhMeasures.size()];
        String ascissa = null;
        for(int i = 0; i < kwhMeasures.size(); i++) {
        	// next() on an Hour, Day or Week yields the same kind of period, so one branch serves
        	// the whole loop. Labels are the hour of day, the day of month, or the month number,
        	// with getMonth made 1-based.
        	if(day instanceof Hour) {
        		nomi[i] = ((RegularTimePeriod)day).getStart().getHours() + "";
        		day = (Hour)(((RegularTimePeriod)day).next());
        		ascissa = "Hour";
        	}
        	if(day instanceof Day) {
        		nomi[i] = ((RegularTimePeriod)day).getStart().getDate() + "";
        		day = (Day)(((RegularTimePeriod)day).next());
        		ascissa = "Day";
        	}
        	if(day instanceof Week) {
        		nomi[i] = ((RegularTimePeriod)day).getStart().getMonth() + 1
        		+ "";
        		day = (Week)(((RegularTimePeriod)day).next());
        		ascissa = "Month";
        	}
        }
        // A single row key, so every bar belongs to the same series.
        String[] categorie = {"Watt load"};
        
        addWindowListener(new WindowAdapter() {});
        
        // Create chart
        JFreeChart chart = ChartFactory.createBarChart3D(
        	"kWh", 
        	ascissa, 
        	"kWh", 
        	DatasetUtilities.createCategoryDataset(categorie, nomi, data),
        	PlotOrientation.VERTICAL,
        	true,
        	true,
        	true
        );
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.lightGray, true));
        JLabel virgola = new JLabel(",");
        virgola.setFont(new Font("Dialog", Font.BOLD, 24));
        JPanel numerazione = new JPanel();
        numerazione.add(integerCounter);
        numerazione.add(virgola);
        numerazione.add(fractionCounter);
        
        ChartPanel chartPanel = new ChartPanel(chart);
		FormLayout layout = new FormLayout("50dlu,5dlu,60px,0px,270dlu", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

        // The chart spans all five columns; the next row holds the kWh label and the whole and
        // fractional counters side by side.
        builder.append(chartPanel, 5);
        builder.nextLine();
        builder.append("kWh", integerCounter, fractionCounter);
        getContentPane().add(builder.getPanel());
        Framer.centerWindow(this, 750, 500);
        setVisible(true);
    }
}
