/*
 * Lets the user pick a time window from a recorded meter log and charts it. The constructor first
 * calls loadNominal, which reads the record's settings file and the first and last timestamps of
 * the binary log to set the bounds of the two date spinners; if that fails it returns 0 and the
 * dialog is never built or shown. The View button rereads the settings and walks the whole log
 * once, keeping records inside the window. It thins the plotted points with the step from
 * updateResolution but sums energy over every sample. It then opens one chart window per ticked
 * box through createChart and showChart, or a LoadKWH bar chart of hourly, daily or weekly kWh.
 */
package Janus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.awt.Framer;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class LoadDialog extends JDialog {
	private String filePath;
	private JCheckBox 		wattCheck;
	private JCheckBox 		vaCheck;
	private JCheckBox 		energyCheck;
	private JCheckBox 		voltageCheck;
	private JCheckBox 		kwhCheck;
	private JLabel 			resolutionLabel = new JLabel();
	/**
	 * Both models are bounded by the first and last timestamps in the log and are created in
	 * loadNominal, so they stay null when it fails.
	 */
	SpinnerDateModel 		fromModel;
	SpinnerDateModel 		toModel;
	/**
	 * Opened by loadNominal only to read the bounding timestamps; the View action opens its own
	 * reader on the same path.
	 */
	private RandomAccessFile dataFile;
	public LoadDialog(Frame parent, String filePath) {
		super(parent, KWHMetro.appTitle, false);
		this.filePath = filePath;
		// A return of 0 means the settings or log could not be read and an error was already
		// shown. Leaving here skips the layout and setVisible, and keeps the 0 out of
		// updateResolution, which divides by it.
		int interval = loadNominal();
		if(interval == 0)
			return;
		addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent we) { setVisible(false); }});
		
		JButton viewButton;
		viewButton = new JButton("View");
		viewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Date dateTo = (Date)toModel.getValue();
				Date dateFrom = (Date)fromModel.getValue();
				LoadDialog ld = LoadDialog.this;
				try {
					// Settings are reread on each click: index 0 is nominal watts, 1 is nominal VA
					// and 2 is the logging interval in seconds.
					int[] nominal = readNominal(ld.filePath + ".nominal.xml");
					int nominalWatt = nominal[0];
					int nominalVA = nominal[1];
					int updateInterval = nominal[2];

					RandomAccessFile dataFile = new RandomAccessFile(ld.filePath, "r");
					// Each record is 13 bytes: an 8-byte millisecond timestamp, then five unsigned
					// bytes for watt load and VA load as percent of nominal and three input
					// voltages. maximum counts the records still unread.
					long maximum = dataFile.length()/13;
					int skipIntervals;

					// Recomputed at click time so the step matches the chosen range; the label is
					// refreshed only when the start date changes.
					skipIntervals = updateResolution(updateInterval);

					// number of plotted points that make up one hour, day or week bar
					int pointSeconds = (skipIntervals + 1) * updateInterval;
					int pointsPerBar;
					// Example: an interval of 1 s with skip 28 gives pointSeconds 29, which
					// selects hour bars of 3600 / 29 = 124 points. Above 30 s per point the bars
					// are days, and above 200 s they are weeks.
					if(pointSeconds > 200)
						pointsPerBar = 3600 *24 *7 / pointSeconds;
					else if(pointSeconds > 30)
						pointsPerBar = 3600 *24 / pointSeconds;
					else
						pointsPerBar = 3600 / pointSeconds;

					int i;

					Date tempDate = ld.fromModel.getDate();
					int resolution = skipIntervals + 1;
					long ts = tempDate.getTime()/1000;
					// getTimezoneOffset is in minutes and positive west of UTC, so subtracting it
					// shifts ts to local seconds. The modulo below then measures bar boundaries in
					// local time, with weeks counted from the epoch.
					ts -= tempDate.getTimezoneOffset() * 60;
					if(pointSeconds > 200)
						ts %= 3600 *24 *7;
					else if(pointSeconds > 30)
						ts %= 3600 *24;
					else
						ts %= 3600;

					// The offset within the current bar, divided by the seconds per point, seeds the
					// counter so the first bar ends on a local boundary.
					ts /= pointSeconds;
					int currentIntervalCount;
					// Example: a local start of 10:20:00 with hour bars and 29 s points gives 1200
					// / 29 = 41, so the first bar closes after 84 points instead of 125.
					currentIntervalCount = (int)ts;

					Vector<Object> kwhMeasures = new Vector<Object>();
					// The first element is the start date, not a kWh value; LoadKWH removes it and
					// uses it to label the bars.
					kwhMeasures.add(ld.fromModel.getDate());

					TimeSeries energyCount 		= new TimeSeries("Energy cost", 	Second.class);
					TimeSeries wattMax     		= new TimeSeries("Watt load", 		Second.class);
					TimeSeries wattMin     		= new TimeSeries("Watt load", 		Second.class);
					TimeSeries vaMax     		= new TimeSeries("VA load", 		Second.class);
					TimeSeries vaMin     		= new TimeSeries("VA load", 		Second.class);
					TimeSeries inputVoltage1	= new TimeSeries("Input voltage (line 1)", Second.class);
					TimeSeries inputVoltage2	= new TimeSeries("Input voltage (line 2)", Second.class);
					TimeSeries inputVoltage3	= new TimeSeries("Input voltage (line 3)", Second.class);
					float energy = 0;
					int wattEnergy = 0;
					long wattCount = 0;
					int va = 0, iv1 = 0, iv2 = 0, iv3 = 0;
					// Starting at the epoch second lets the first record pass the duplicate-second
					// test.
					Second previousSecond = new Second(new Date(0));
					Second currentSecond;
					for(; maximum > 0 ;) {
						long time = dataFile.readLong();
						Date date = new Date(time);
						currentSecond = new Second(date);

						// Records outside the window are dropped, and so are records in the same
						// second as the previous one, because a TimeSeries rejects a second value
						// for the same period. Dropped records do not count toward the thinning
						// step.
						if( dateFrom.after(date)
								|| dateTo.before(date)
								|| previousSecond.equals(currentSecond = new Second(date))
								) {
							// Skipping the five data bytes keeps the file aligned on the next
							// 13-byte record.
							dataFile.skipBytes(5);
							maximum--;
							previousSecond = currentSecond;
							continue;
						}
						previousSecond = currentSecond;
						// read() returns each byte as 0 to 255, so all five values are unsigned.
						wattEnergy = dataFile.read();
						va = dataFile.read();
						iv1 = dataFile.read();
						iv2 = dataFile.read();
						iv3 = dataFile.read();

						// The load percent times nominal W times interval seconds, divided by 100
						// × 3600 × 1000, gives kWh. Energy multiplies this by a rate of 0.2 and
						// keeps a running total, so the energy chart is cumulative. Example: 50 %
						// of 1000 W for 1 s is 50000 / 360000000 ≈ 0.000139 kWh.
						energy += wattEnergy * nominalWatt * updateInterval * 0.2 / 360000000.0;
						wattCount += wattEnergy * nominalWatt * updateInterval;
						currentIntervalCount++;
						// When the counter passes pointsPerBar, the kWh summed since the last bar
						// is stored and the sum restarts.
						if(currentIntervalCount > pointsPerBar) {
							currentIntervalCount = 0;
							kwhMeasures.add(new Double(wattCount / 360000000.0));
							wattCount = 0;
						}
						
						// Only ticked series are filled, and only ticked series are charted below.
						if(ld.energyCheck.isSelected())		energyCount.add(		currentSecond, energy);
						if(ld.wattCheck.isSelected()) {
							wattMax.add(	currentSecond, wattEnergy * nominalWatt / 100);
							// The min series holds the nominal rating as a flat reference line,
							// drawn against the measured load; the VA pair works the same way.
							wattMin.add(    currentSecond, nominalWatt);
						}
						if(ld.vaCheck.isSelected()) {
							vaMax.add(		currentSecond, va * nominalVA /100);
							vaMin.add(		currentSecond, nominalVA);
						}
						if(ld.voltageCheck.isSelected()) {
							inputVoltage1.add(currentSecond, iv1);
							inputVoltage2.add(currentSecond, iv2);
							inputVoltage3.add(currentSecond, iv3);
						}

						maximum--;
						// Besides the kept record, skipIntervals more records are consumed.
						// maximum may go negative here, which ends the loop.
						maximum -= skipIntervals;
						// Thinned records are not plotted but still add to energy and wattCount:
						// skip the timestamp, read the watt byte, then skip the other four bytes.
						for(i = 0; i < skipIntervals; i++) {
							dataFile.skipBytes(8);
							wattEnergy = dataFile.read();
							dataFile.skipBytes(4);
							energy += wattEnergy * nominalWatt * updateInterval * 0.2 / 360000000.0;
							wattCount += wattEnergy * nominalWatt * updateInterval;
						}
					}
					// Storing the partial last bar keeps the samples after the final boundary.
					if(currentIntervalCount != 0)
						kwhMeasures.add(new Double(wattCount / 360000000.0));

					if(ld.wattCheck.isSelected()) {
						TimeSeriesCollection wattDataset = new TimeSeriesCollection(wattMin);
						wattDataset.addSeries(wattMax);
						JFreeChart wattLoadChart = createChart("Power Watt", "Time", "W", wattDataset);
						// The watt axis spans 0 to 1.5 times nominal. The energy chart passes 0 so
						// its axis scales itself, and voltages are fixed at 180 to 260 V.
						showChart(wattLoadChart, (int)(nominalWatt * 1.5), 0);
					}

					if(ld.energyCheck.isSelected()) {
						TimeSeriesCollection energyDataset = new TimeSeriesCollection(energyCount);
						JFreeChart ratesNumberChart = createChart("Energy cost", "Time", "\u00ef\u00bf\u00bd", energyDataset);
						showChart(ratesNumberChart, 0, 0);
					}

					if(ld.kwhCheck.isSelected()) {
						// LoadKWH receives skipIntervals + 1 and picks hour, day or week labels
						// from it.
						new LoadKWH(kwhMeasures, skipIntervals + 1);
					}
					
					if(ld.vaCheck.isSelected()) {
						TimeSeriesCollection vaDataset = new TimeSeriesCollection(vaMin);
						vaDataset.addSeries(vaMax);
						JFreeChart vaChart = createChart("Power VA", "Time", "VA", vaDataset);
						showChart(vaChart, (int)(nominalVA * 1.5), 0);
					}
					
					if(ld.voltageCheck.isSelected()) {
						TimeSeriesCollection inputVoltageDataset = new TimeSeriesCollection(inputVoltage1);
						inputVoltageDataset.addSeries(inputVoltage2);
						inputVoltageDataset.addSeries(inputVoltage3);
						JFreeChart inputVoltageChart = createChart("Input voltage", "Time", "V", inputVoltageDataset);
						showChart(inputVoltageChart, 260, 180);
					}
				} catch(Exception e) {
					// Any exception from reading or charting ends the action with this one dialog;
					// chart windows opened before the failure stay open.
					JOptionPane.showMessageDialog(
						ld, 
						"Error: can't load " + ld.filePath, 
						KWHMetro.appTitle,
						JOptionPane.ERROR_MESSAGE
					);
					e.printStackTrace();
				}
			}});

		// Layout
		FormLayout viewFormLayout = new FormLayout("50dlu,5dlu,60dlu", "");
		DefaultFormBuilder viewBuilder = new DefaultFormBuilder(viewFormLayout);
		viewBuilder.setDefaultDialogBorder();
		viewBuilder.append("View Record");
		viewBuilder.nextLine();
		viewBuilder.append("From:", new JSpinner(fromModel));
		viewBuilder.append("To:",	new JSpinner(toModel));
		viewBuilder.nextLine();
		viewBuilder.append(resolutionLabel, 	3);
		viewBuilder.append(wattCheck	= new JCheckBox("Show W"), 3);
		viewBuilder.append(vaCheck		= new JCheckBox("Show VA"), 3);
		viewBuilder.append(energyCheck	= new JCheckBox("Show \u00ef\u00bf\u00bd"), 3);
		viewBuilder.append(voltageCheck	= new JCheckBox("Show V"), 3);
		viewBuilder.append(kwhCheck		= new JCheckBox("Show kWh"), 3);
		
		JPanel jp = new JPanel();
		jp.add(viewButton);
		viewBuilder.append(jp, 3);
		getContentPane().add(viewBuilder.getPanel());
		// Fills the resolution label for the initial full range; both models exist because
		// loadNominal succeeded.
		updateResolution(interval);
		Framer.centerWindow(this, 270, 330);
		setVisible(true);
	}

	/**
	 * Reads the nominal settings of the record and sets up the date range spinners
	 * @return The update interval stored with the record, or 0 if it can't be loaded
	 */
	private int loadNominal() {
		try {
			// Declared final so the change listener below can capture it; element 2 of the
			// settings is the logging interval.
			final int interval = readNominal(filePath + ".nominal.xml")[2];
			
			dataFile = new RandomAccessFile(filePath, "r");

			Date startDate, endDate;
			startDate = new Date(dataFile.readLong());
			// After the 8-byte read the position is 8, so skipping length - 21 lands on length -
			// 13, the start of the last record, whose timestamp is the end date.
			dataFile.skipBytes((int)(dataFile.length() - 21));
			endDate = new Date(dataFile.readLong());

			System.out.println(startDate);
			System.out.println(endDate);
		
			// Both spinners are limited to the log's own span and step by minutes; from starts at
			// the first record and to at the last.
			fromModel = new SpinnerDateModel(startDate, startDate, endDate, Calendar.MINUTE);
			toModel   = new SpinnerDateModel(endDate,   startDate, endDate, Calendar.MINUTE);
			fromModel.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					updateResolution(interval);
				}
			});
			return interval;
		} catch(Exception e) {
			JOptionPane.showMessageDialog(
					LoadDialog.this, 
					"Error: can't load " + filePath, 
					KWHMetro.appTitle,
					JOptionPane.ERROR_MESSAGE
					);
			e.printStackTrace();
		}
		// Reached only after an exception; 0 tells the constructor to abandon the dialog.
		return 0;
	}
	
	/**
	 * Reads the integer values stored in a nominal settings file, in document order
	 */
	private static int[] readNominal(String path) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External entities and external DTD loading are turned off. If the parser does not
		// recognise one of these features, setFeature throws and the caller shows its load error.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			Document doc = factory.newDocumentBuilder().parse(in);
			// Every int element anywhere in the document counts, in document order. Callers need
			// at least three values; with fewer, their indexing throws and their catch reports the
			// load error.
			NodeList nodes = doc.getElementsByTagName("int");
			int[] values = new int[nodes.getLength()];
			for(int i = 0; i < values.length; i++)
				values[i] = Integer.parseInt(nodes.item(i).getTextContent().trim());
			return values;
		} finally {
			in.close();
		}
	}

	/**
	 * Recomputes the resolution of the chart for the selected date range and shows it
	 * @return The number of samples skipped between two plotted points
	 */
	private int updateResolution(int skipIntervals) {
		int seconds;
		seconds = (int)((toModel.getDate().getTime() - fromModel.getDate().getTime())/1000);
		// The parameter arrives as the logging interval and is reused for the result: span /
		// (interval × 3000) keeps the plotted points under 3000. Example: a one-day span at 1 s
		// gives 86400 / 3000 = 28, one point every 29 samples, about 2979 points.
		skipIntervals = seconds / (skipIntervals * 3000);
		System.out.println("Current resolution: " + (skipIntervals + 1) + " second(s)");
		resolutionLabel.setText("Current resolution: " + (skipIntervals + 1) + " second(s)");
		return skipIntervals;
	}

	/**
	 * Creates a time series chart with a gradient background.
	 */
	private static JFreeChart createChart(String yTitle, String xTitle, String yTag, TimeSeriesCollection dataset) {
		JFreeChart chart = ChartFactory.createTimeSeriesChart(
				yTitle,	xTitle,	yTag, dataset, true, true, true);
		chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 
				100, 100, Color.lightGray, true));
		return chart;
	}	
	
	/**
	 * displays a chart and sets the range bounds when yMax is not 0
	 */
	private static void showChart(JFreeChart chart, int yMax, int yMin) {
		XYPlot plot = (XYPlot)chart.getXYPlot();
		NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
		// A yMax of 0 leaves the axis on JFreeChart's automatic range.
		if(yMax	!= 0) {
			rangeAxis.setUpperBound(yMax);
			rangeAxis.setLowerBound(yMin);
		}
		
		ChartFrame frame = new ChartFrame("", chart);
		Framer.centerWindow(frame, 400, 200);
		frame.setVisible(true);
	}
}
