/*
 * Records power readings from virtualVUps to a binary log file and shows them live in charts and
 * digit counters. The constructor builds the preferences dialog, restores settings from
 * KWHMetro.xml in a fixed order, creates the chart series and wires the menus and the record,
 * play, stop and browse controls. Record saves the settings, clears the series and counters, and
 * starts run on a new thread. run writes a nominal-values XML file, then appends one 13-byte
 * record per poll interval, updates cost, energy, counters and series, and purges the file when it
 * reaches the maximum size. Stop clears the logging flag, after which run closes the file and
 * re-enables the controls.
 */
package Janus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.awt.DigitCounter;
import com.galberio.awt.Framer;
import com.galberio.awt.Splash;
import com.galberio.data.VirtualVUps;
import com.galberio.nsio.CommStatus;
import com.galberio.nsio.GPSER;
import com.galberio.swing.JPrefDialog;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.ExampleFileFilter;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Display informations about an UPS
 *
 */
@SuppressWarnings("serial")
public class KWHMetro extends JFrame implements Runnable {

    /**
     * Used as the window title, as the title of every chart frame and message dialog, and in the
     * browse filter description.
     */
    static String appTitle = "KWHMeter";
    /**
     * Class containing all values passed into.
     */
    private static VirtualVUps virtualVUps = new VirtualVUps();
    /**
     * True if we are logging
     */
    private boolean logging = false;
    // COST management
    private float energyCost = 0;
    /**
     * Running energy in percent times watt times seconds, so 100 units equal one joule and 3.6E8
     * units equal one kWh; run adds to it each sample and record resets it to zero.
     */
    private long energyAccumulated = 0;
    //TimeSeries for chart.
    TimeSeries vaLoadSeries;
    /**
     * Each series below is filled only by run and read by the charts opened from View KWH; run
     * keeps each to the latest 100 samples.
     */
    TimeSeries voltageLine1Series;
    TimeSeries voltageLine2Series;
    TimeSeries voltageLine3Series;
    TimeSeries energyCostSeries;
    TimeSeries wattLoadSeries;
    TimeSeries kWhSeries;
    TimeSeries nominalWattSeries;
    TimeSeries nominalVASeries;
    //
    ChartFrame chartFrame;
    /**
     * Sample counter.
     */
    private int sampleCount = 0;

    /**
     * Dialog box for preferences.
     */
    private JPrefDialog prefDialog;

    /**
     * Panels.
     */
    private PrefComm commPrefs;
    /**
     * Holds the sliders, polling spinner and auto-start check that run and saveSettings read
     * directly.
     */
    private PrefLog logPrefs;

    /**
     * The three fields below are shared with every Collected data frame and are rewritten by run
     * on each sample while a series has items.
     */
    private JTextField endLogField = new JTextField();
    private JTextField logSizeField = new JTextField();
    private JTextField averageKwField = new JTextField();

    /**
     * Main controls.
     */
    private JTextField fileNameField = new JTextField();
    /**
     * Opens a file chooser that fills fileNameField; disabled together with the field while
     * logging.
     */
    private JButton browseButton = new JButton("...");
    /**
     * Must stay declared before the icon buttons below, because field initializers run in
     * declaration order and the icon paths read this value.
     */
    private String theme = "SoftXP"; //Theme folder to use
    // Icons
    private JButton recordButton = new JButton(new ImageIcon(getClass().getResource("/img/" + theme + "/Rec24.gif")));
    private JButton playButton = new JButton(new ImageIcon(getClass().getResource("/img/" + theme + "/Play24.gif")));
    private JButton stopButton = new JButton(new ImageIcon(getClass().getResource("/img/" + theme + "/Stop24.gif")));
    /**
     * Shows the whole kWh count that run derives from energyAccumulated; both counters are shared
     * with every Collected data frame.
     */
    private DigitCounter kwhDigitsHigh = new DigitCounter(4, 0);
    /**
     * Set by run to energyAccumulated / 36000, so 1 kWh (3.6E8 units) shows here as 10000.
     */
    private DigitCounter kwhDigitsLow = new DigitCounter(4, 1);

    /**
     * Constructor.
     */
    private KWHMetro() {
        super(appTitle);
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/img/kwhmeter.png")));
        //
        prefDialog = new JPrefDialog(this, "Preferences");
        //Prepare panels
        Vector<JPrefPanel> pList = new Vector<JPrefPanel>();
        //Create Panels
        commPrefs = new PrefComm(this);
        // Panel order in this list is the order handed to buildDialog.
        pList.add(commPrefs);
        logPrefs = new PrefLog(this);
        pList.add(logPrefs);
        //
        prefDialog.buildDialog(pList);
        Framer.centerWindow(prefDialog, 700, 555);

        // Read XML defaults settings
        KWHMetro jav = this;
        // Settings are read back in exactly the order saveSettings writes them: file name,
        // prtkField text, port index, max size, min size, polling value, auto-start flag; changing
        // one side without the other shifts every later value.
        try {
            //Settings
            XMLDecoder e = new XMLDecoder(
                    new BufferedInputStream(
                    new FileInputStream("KWHMetro.xml")));
            jav.fileNameField.setText((String) e.readObject());
            //
            jav.commPrefs.prtkField.setText((String) e.readObject());
            // The unboxing cast fails with an exception if the stored object is not an Integer,
            // which sends control to the catch below.
            jav.commPrefs.portCombo.setSelectedIndex((Integer) e.readObject());
            //
            jav.logPrefs.maxSlider.setValue((Integer) e.readObject());
            jav.logPrefs.minSlider.setValue((Integer) e.readObject());
            // The size labels are set by hand from the restored slider values, with sizes in
            // megabytes.
            jav.logPrefs.maxSizeLabel.setText("" + jav.logPrefs.maxSlider.getValue() + " Mb");
            jav.logPrefs.minSizeLabel.setText("" + jav.logPrefs.minSlider.getValue() + " Mb");
            // The polling value is passed through as stored, since saveSettings writes the spinner
            // value unconverted.
            jav.logPrefs.pollingSpinner.setValue(e.readObject());
            jav.logPrefs.startCheck.setSelected((Boolean) e.readObject());
            //
            e.close();
            //
            jav.prefDialog.refreshPanels();
            //
            if (jav.logPrefs.startCheck.isSelected()) {
                // With auto-start saved as selected, logging begins at once; run waits 5 seconds
                // before its first use of the series created further down.
                jav.loggerThread = new Thread(jav);
                jav.loggerThread.start();
                // The menu bar does not exist yet at this point, which is why setControlsEnabled
                // checks getJMenuBar for null.
                jav.setControlsEnabled(false);
            } else {
                jav.setControlsEnabled(true);
            }

        } catch (Exception ioe) {
            // Any failure, such as a missing file, a wrong type or too few stored objects, opens
            // preferences instead; setControlsEnabled is not called on this path, so every button
            // keeps its default enabled state.
            jav.prefDialog.setVisible(true);

        }

        // Create datasets for charts
        energyCostSeries = new TimeSeries("Energy cost", "Time", "Legend", Second.class);
        // Each series is keyed by Second, so a series holds at most one item per wall-clock
        // second.
        kWhSeries = new TimeSeries("kWh", "Time", "Legend", Second.class);
        wattLoadSeries = new TimeSeries("Watt load", "Time", "Legend", Second.class);
        nominalWattSeries = new TimeSeries("Nominal power", "Time", "Legend", Second.class);
        vaLoadSeries = new TimeSeries("VA Loat", "Time", "Legend", Second.class);
        nominalVASeries = new TimeSeries("Nominal power", "Time", "Legend", Second.class);

        voltageLine1Series = new TimeSeries("Input voltage (line 1)", "Time", "Legend", Second.class);
        voltageLine2Series = new TimeSeries("Input voltage (line 2)", "Time", "Legend", Second.class);
        voltageLine3Series = new TimeSeries("Input voltage (line 3)", "Time", "Legend", Second.class);

        //Menu
        JMenuItem chartsMenu = new JMenuItem("View KWH");
        // Builds a new Collected data frame each time it is chosen; the item is disabled at
        // startup and enabled by run once logging starts.
        chartsMenu.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Power Watt
                JButton powerWatt = new JButton("Power W");
                // Each chart button wraps the live series objects in a new dataset, so an open
                // chart follows new samples as run adds them.
                powerWatt.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        TimeSeriesCollection dataset = new TimeSeriesCollection(nominalWattSeries);
                        dataset.addSeries(wattLoadSeries);
                        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                                "Power Watt",
                                "Time",
                                "W",
                                dataset,
                                true, true, true);
                        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
                        XYPlot plot = chart.getXYPlot();
                        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
                        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                        axis.setAutoRange(false);
                        // Fixed range of 0 to 3450 W; samples outside it are drawn off the visible
                        // area.
                        axis.setUpperBound(3450);
                        axis.setLowerBound(0);
                        //
                        chartFrame = new ChartFrame(appTitle, chart);
                        chartFrame.pack();
                        Framer.centerWindow(chartFrame, 400, 200);
                        chartFrame.setVisible(true);
                    }
                });
                // Power VA
                JButton powerVA = new JButton("Power VA");
                powerVA.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        TimeSeriesCollection dataset = new TimeSeriesCollection(nominalVASeries);
                        dataset.addSeries(vaLoadSeries);
                        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                                "Power VA",
                                "Time",
                                "VA",
                                dataset,
                                true, true, true);
                        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
                        XYPlot plot = chart.getXYPlot();
                        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
                        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                        axis.setAutoRange(false);
                        // Fixed range of 0 to 4950 VA.
                        axis.setUpperBound(4950);
                        axis.setLowerBound(0);
                        //
                        chartFrame = new ChartFrame(appTitle, chart);
                        chartFrame.pack();
                        Framer.centerWindow(chartFrame, 400, 200);
                        chartFrame.setVisible(true);
                    }
                });
                // Elapsed cost
                JButton elapsedBucks = new JButton("Elapsed \u00ef\u00bf\u00bd");
                elapsedBucks.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        TimeSeriesCollection dataset = new TimeSeriesCollection(energyCostSeries);
                        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                                "Energy cost",
                                "Time",
                                "\u00ef\u00bf\u00bd",
                                dataset,
                                true, true, true);
                        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
                        XYPlot plot = chart.getXYPlot();
                        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
                        // Auto range stays on with decimal ticks, since the cost values are small
                        // fractions, for example 0.000278 after one sample.
                        axis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
                        //
                        chartFrame = new ChartFrame(appTitle, chart);
                        chartFrame.pack();
                        Framer.centerWindow(chartFrame, 400, 200);
                        chartFrame.setVisible(true);
                    }
                });
                // kWh
                JButton kWhBucks = new JButton("kWh");
                kWhBucks.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        TimeSeriesCollection dataset = new TimeSeriesCollection(kWhSeries);
                        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                                "kWh",
                                "Time",
                                "kWh",
                                dataset,
                                true, true, true);
                        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
                        XYPlot plot = chart.getXYPlot();
                        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
                        // Auto range stays on here as well, since kWh values grow from small
                        // fractions.
                        axis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
                        //
                        chartFrame = new ChartFrame(appTitle, chart);
                        chartFrame.pack();
                        Framer.centerWindow(chartFrame, 400, 200);
                        chartFrame.setVisible(true);
                    }
                });

                // Input Voltage
                JButton inputVoltage = new JButton("Input Voltage");
                inputVoltage.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // All three line voltages share one chart and one axis.
                        TimeSeriesCollection dataset = new TimeSeriesCollection(voltageLine1Series);
                        dataset.addSeries(voltageLine2Series);
                        dataset.addSeries(voltageLine3Series);
                        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                                "Input voltage",
                                "Time",
                                "V",
                                dataset,
                                true, true, true);
                        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
                        XYPlot plot = chart.getXYPlot();
                        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
                        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                        axis.setAutoRange(false);
                        // Fixed range of 180 to 260 V; readings outside it fall off the visible
                        // area.
                        axis.setUpperBound(260);
                        axis.setLowerBound(180);
                        //
                        chartFrame = new ChartFrame(appTitle, chart);
                        chartFrame.pack();
                        Framer.centerWindow(chartFrame, 400, 200);
                        chartFrame.setVisible(true);
                    }
                });
                // KWH Digits
                JPanel kWhHolder = new JPanel();
                ((FlowLayout) kWhHolder.getLayout()).setHgap(0);
                // The counters are shared fields, and a Swing component can have only one parent,
                // so opening another Collected data frame moves them out of the previous one.
                kWhHolder.add(kwhDigitsHigh);
                kWhHolder.add(kwhDigitsLow);

                /**
                 * Create JFrame to contain params.
                 */
                JFrame paramsFrame;
                paramsFrame = new JFrame("Collected data");
                // Create panel
                FormLayout formLayout;
                DefaultFormBuilder fb;
                formLayout = new FormLayout(
                        "60dlu,5dlu,100dlu",
                        "");

                fb = new DefaultFormBuilder(formLayout);
                fb.setDefaultDialogBorder();
                //Fill with some values
                try {
                    // Shows the start of the oldest sample still held, which moves forward once
                    // run trims past 100 items; with no samples yet, getTimePeriod throws and the
                    // frame is not shown.
                    fb.append("Start log", new JTextField("" + wattLoadSeries.getTimePeriod(0).getStart()));
                } catch (java.lang.IndexOutOfBoundsException f) {
                    JOptionPane.showMessageDialog(
                            KWHMetro.this,
                            "Please wait a few seconds...",
                            appTitle,
                            JOptionPane.WARNING_MESSAGE);
                    f.printStackTrace();
                    // Leaves without building the frame; the user retries after run has added at
                    // least one sample.
                    return;
                }
                // These fields are shared like the digit counters, so they show the values run
                // last wrote, and only the newest frame holds them.
                fb.append("End log", endLogField);
                fb.append("Log size", logSizeField);
                fb.append("Average kW", averageKwField);
                fb.append("kWh", kWhHolder);

                // Each chart button gets its own row through nextLine.
                fb.append(powerWatt);
                fb.nextLine();
                fb.append(powerVA);
                fb.nextLine();
                fb.append(elapsedBucks);
                fb.nextLine();
                fb.append(kWhBucks);
                fb.nextLine();
                fb.append(inputVoltage);
                paramsFrame.getContentPane().add(fb.getPanel());
                //
                Framer.centerWindow(paramsFrame, 400, 400);
                paramsFrame.setVisible(true);
            }
        });
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(chartsMenu);
        fileMenu.addSeparator();
        JMenuItem exitMenu = new JMenuItem("Exit");
        exitMenu.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Exits the whole JVM; a running logger thread stops without its closing steps.
                System.exit(0);
            }
        });
        fileMenu.add(exitMenu);

        /**
         * Options menu
         */
        JMenu optionsMenu = new JMenu("Options");
        JMenuItem prefMenu = new JMenuItem("Preferences...");
        prefMenu.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Reopens the same dialog built in the constructor, so edits act on the panels
                // that run and saveSettings read.
                prefDialog.setVisible(true);
            }
        });
        optionsMenu.add(prefMenu);
        /**
         * Help menu
         */
        JMenu helpMenu = new JMenu("Help");
        JMenuItem aboutMenu = new JMenuItem("About");
        aboutMenu.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Splash splash = new Splash(
                        KWHMetro.this,
                        getClass().getResource("/img/KWHMetro.png"),
                        400,
                        256);
            }
        });
        helpMenu.add(aboutMenu);
        /**
         * Compose menu
         */
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(optionsMenu);
        menuBar.add(helpMenu);
        /**
         * Assign menu
         */
        setJMenuBar(menuBar);
        /**
         * Disable charts
         */
        getJMenuBar().getMenu(0).getItem(0).setEnabled(false);

        /**
         * Button record
         */
        recordButton.addActionListener(new ActionListener() {

            // Settings are saved first so KWHMetro.xml holds the values this run uses, including
            // auto-start for the next launch.
            public void actionPerformed(ActionEvent e) {
                //Save settings
                saveSettings();

                //Start logging
                loggerThread = new Thread(KWHMetro.this);
                // The thread is started before the series are cleared; its first sample comes only
                // after a 5-second sleep plus one poll interval.
                loggerThread.start();
                // Clear previous charts
                wattLoadSeries.delete(0, wattLoadSeries.getItemCount() - 1);
                // delete(0, count - 1) removes every item from the series.
                nominalWattSeries.delete(0, nominalWattSeries.getItemCount() - 1);
                kWhSeries.delete(0, kWhSeries.getItemCount() - 1);
                vaLoadSeries.delete(0, vaLoadSeries.getItemCount() - 1);
                nominalVASeries.delete(0, nominalVASeries.getItemCount() - 1);
                //
                voltageLine1Series.delete(0, voltageLine1Series.getItemCount() - 1);
                voltageLine2Series.delete(0, voltageLine2Series.getItemCount() - 1);
                voltageLine3Series.delete(0, voltageLine3Series.getItemCount() - 1);
                // Reset cost counter
                energyCostSeries.delete(0, energyCostSeries.getItemCount() - 1);
                // Cost, energy and sample count restart at zero, so the counters and the purge
                // check count only this session.
                energyCost = 0;
                // Reset energy counter
                energyAccumulated = 0;
                //
                sampleCount = 0;
                // Disables file selection, record and play and enables stop; this also disables
                // View KWH until run enables it again.
                setControlsEnabled(false);
            }
        });
        /**
         * Button play
         */
        playButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Receives the current text of the file name field, whether or not a file was
                // chosen with browse.
                new LoadDialog(
                        KWHMetro.this,
                        fileNameField.getText());
            }
        });
        /**
         * Button stop
         */
        stopButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Only clears the flag; run notices it after its current sleep ends, so stopping
                // can take up to one poll interval before the file is closed and the controls
                // return.
                logging = false;
            }
        });
        /**
         * Button browse
         */
        browseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                ExampleFileFilter filter = new ExampleFileFilter();
                // Lists only files ending in .log, though any name typed in the field is still
                // used.
                filter.addExtension("log");
                filter.setDescription(appTitle + " data log");
                fc.setFileFilter(filter);
                int returnVal = fc.showOpenDialog(KWHMetro.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    try {
                        // The canonical path replaces the field text; if it cannot be resolved the
                        // error is printed and the field is left unchanged.
                        fileNameField.setText(fc.getSelectedFile().getCanonicalPath());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        });

        // Main panel
        FormLayout formLayout;
        DefaultFormBuilder fb;
        // Columns are label, gap, text field, gap and a 24dlu column for the browse button.
        formLayout = new FormLayout(
                "30dlu,5dlu,120dlu,5dlu,24dlu",
                "");

        fb = new DefaultFormBuilder(formLayout);
        fb.setDefaultDialogBorder();
        fb.append("File name", fileNameField, browseButton);
        //
        JPanel monitorPanel = new JPanel();
        monitorPanel.add(recordButton);
        monitorPanel.add(new JLabel("     "));
        monitorPanel.add(playButton);
        monitorPanel.add(new JLabel("     "));
        monitorPanel.add(stopButton);
        // The record, play and stop row spans all five columns.
        fb.append(monitorPanel, 5);
        //
        getContentPane().add(fb.getPanel());

        // Finally add window listener
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }
  /**
   * Replaced with a new thread on each record press or on auto-start at construction.
   */
  private Thread loggerThread;

    /**
     * Loop to log params to disk.
     */
    public void run() {
        // Stays null if the file cannot be opened.
        RandomAccessFile raf = null;
        
        /* Write out a file with the nominal values and the polling interval */
        try {
            // The delay comes before the nominal file is written and the log opened.
            Thread.sleep(5000); //wait a bit
            //
            java.beans.XMLEncoder encoder = new java.beans.XMLEncoder(
                    new java.io.BufferedOutputStream(
                    new java.io.FileOutputStream(fileNameField.getText() + ".nominal.xml")));
            // Written to the log name plus .nominal.xml in the order nominal W, nominal VA, poll
            // seconds; the log records hold only percentages and voltages, so these values are the
            // scale for reading them.
            encoder.writeObject(new Integer(virtualVUps.nominalWatt));
            encoder.writeObject(new Integer(virtualVUps.nominalVA));
            encoder.writeObject((Integer) logPrefs.pollingSpinner.getValue());
            encoder.close();

            //
            File logFile = new File(fileNameField.getText());
            // The previous log is removed so the file holds only this session's records and
            // sampleCount matches its record count, which the purge step relies on.
            logFile.delete(); //remove logfile
            // Mode rw creates the file and starts writing at offset 0.
            raf = new RandomAccessFile(fileNameField.getText(), "rw");
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(
                    KWHMetro.this,
                    "Error in creating file: " + fileNameField.getText(),
                    appTitle,
                    JOptionPane.ERROR_MESSAGE);
        } catch (InterruptedException ise) {
        }
        /*
         * Calculate max and min log records
         */
        int maxCount = (int) (logPrefs.maxSlider.getValue() * 1024 * 1024 / 13);
        // A record is 13 bytes (an 8-byte time plus five 1-byte values), so sizes in megabytes
        // become record counts: 1 MB gives 1048576 / 13 = 80659 records.
        int minCount = (int) (logPrefs.minSlider.getValue() * 1024 * 1024 / 13);
        /*
         * Loop
         */
        logging = true;
        // Enables View KWH, which setControlsEnabled had disabled.
        getJMenuBar().getMenu(0).getItem(0).setEnabled(true);
        // The flag is cleared only by the stop button; each pass sleeps one poll interval first.
        while (logging) {
            try {
                // Sleep the specified number of seconds
                Thread.sleep(((Integer) logPrefs.pollingSpinner.getValue()).intValue() * 1000);
                // The timestamp is taken after the sleep, so it marks when the values below are
                // read.
                Date now = new Date();
                long currentTime = now.getTime();
                System.out.println(new Date(currentTime) + " " + currentTime);
                System.out.println(virtualVUps.vaLoadPercent * virtualVUps.nominalVA / 100);
                System.out.println(virtualVUps.wattLoadPercent * virtualVUps.nominalWatt / 100);
                System.out.println(virtualVUps.inputVoltage1);
                System.out.println(virtualVUps.inputVoltage2);
                System.out.println(virtualVUps.inputVoltage3);
                // RandomAccessFile writes the long big-endian in 8 bytes, starting each 13-byte
                // record.
                raf.writeLong(currentTime);
                // write(int) keeps only the low 8 bits of each value, so each of these five values
                // takes one byte.
                raf.write(virtualVUps.wattLoadPercent);
                raf.write(virtualVUps.vaLoadPercent);
                raf.write(virtualVUps.inputVoltage1);
                raf.write(virtualVUps.inputVoltage2);
                raf.write(virtualVUps.inputVoltage3);
                // Cost counter
                Second sec = new Second(now);
                // Percent times watts times seconds divided by 3.6E8 gives kWh, times 0.20 per
                // kWh: 50% of 1000 W for 10 s gives 500000 * 0.20 / 3.6E8 = 0.000278.
                energyCost = (float) (energyCost + virtualVUps.wattLoadPercent * virtualVUps.nominalWatt * ((Integer) logPrefs.pollingSpinner.getValue()).intValue() * 0.20 / 3.6E8);
                // Same product without the rate: 50% of 1000 W for 10 s adds 500000, i.e. 5000 J.
                energyAccumulated = energyAccumulated + (virtualVUps.wattLoadPercent * virtualVUps.nominalWatt * ((Integer) logPrefs.pollingSpinner.getValue()).intValue());
                // Dividing by 100, 3600 and 1000 turns the units into whole kWh, truncated; 3.6E8
                // units give 1.
                kwhDigitsHigh.setValue((int) (energyAccumulated / 100 / 3600 / 1000));
                // 3.6E8 units (1 kWh) give 10000 here.
                kwhDigitsLow.setValue((int) (energyAccumulated / 36000));
                // End log
                if (wattLoadSeries.getItemCount() > 0) {
                    // These fields are updated before this sample is added to the series, so they
                    // reflect the previous samples; the item count check also keeps
                    // averageWattLoad from dividing by zero. Log size is sampleCount * 13 / 1024
                    // KB, and the average is shown in kW.
                    endLogField.setText("" + wattLoadSeries.getTimePeriod(wattLoadSeries.getItemCount() - 1).getStart());
                    // Log size
                    logSizeField.setText("" + DecimalFormat.getNumberInstance().format(sampleCount * 13 / 1024.0f) + " Kb");
                    // Average
                    averageKwField.setText("" + averageWattLoad() / 1000);

                }
                // Update charts
                energyCostSeries.add(sec, new Float(energyCost));
                // Dividing by 3.6E8 turns the accumulated units into kWh: 500000 units give
                // 0.001389 kWh.
                kWhSeries.add(sec, new Float(energyAccumulated / 3.6E8));
                //

                wattLoadSeries.add(sec, new Integer(((int) (virtualVUps.wattLoadPercent * virtualVUps.nominalWatt / 100))));
                // Nominal values are charted alongside the load as a reference line.
                nominalWattSeries.add(sec, new Integer(((int) virtualVUps.nominalWatt)));
                //
                vaLoadSeries.add(sec, new Integer(((int) (virtualVUps.vaLoadPercent * virtualVUps.nominalVA / 100))));
                nominalVASeries.add(sec, new Integer(((int) virtualVUps.nominalVA)));
                //
                voltageLine1Series.add(sec, new Integer(((int) (virtualVUps.inputVoltage1))));
                voltageLine2Series.add(sec, new Integer(((int) (virtualVUps.inputVoltage2))));
                voltageLine3Series.add(sec, new Integer(((int) (virtualVUps.inputVoltage3))));
             //
                if (wattLoadSeries.getItemCount() > 100) {
                    // After each add, a series of 101 items drops its oldest, so the charts hold
                    // the latest 100 samples.
                    kWhSeries.delete(0, 0);
                    wattLoadSeries.delete(0, 0);
                    nominalWattSeries.delete(0, 0);
                    nominalVASeries.delete(0, 0);
                    energyCostSeries.delete(0, 0);
                    //
                    vaLoadSeries.delete(0, 0);
                    //
                    voltageLine1Series.delete(0, 0);
                    voltageLine2Series.delete(0, 0);
                    voltageLine3Series.delete(0, 0);
                }
                //
                sampleCount++;
                // Purge logs
                if (sampleCount >= maxCount) {
                    // Once the file holds maxCount records it is cut down to its last minCount
                    // records: with max 2 MB and min 1 MB, 161319 records shrink to 80659.
                    byte[] b = new byte[minCount * 13];
                    try {
                        //Read last records into array
                        FileInputStream fis = new FileInputStream(fileNameField.getText());
                        // Skips the oldest maxCount - minCount records, 80660 * 13 = 1048580 bytes
                        // in the example above.
                        fis.skip((maxCount - minCount) * 13);
                        fis.read(b);
                        fis.close();
                        //Close RAF
                        raf.close();
                        //Write back just last
                        FileOutputStream fos = new FileOutputStream(fileNameField.getText());
                        // Opening the stream truncates the file, and only the kept records are
                        // written back.
                        fos.write(b);
                        fos.close();
                        //Reopen RAF at the end of the purged log
                        raf = new RandomAccessFile(fileNameField.getText(), "rw");
                        // The reopened file is positioned at its end so the next record follows
                        // the kept ones.
                        raf.seek(raf.length());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.out.println(new String(b));
                    // The count now matches the records left in the file, so the next purge comes
                    // after another maxCount - minCount samples.
                    sampleCount = minCount;
                }
            } catch (IOException e) {
                // A write error shows a dialog but logging continues, so the dialog can come up
                // again on the next pass.
                JOptionPane.showMessageDialog(
                        KWHMetro.this,
                        "Error in writing log file: " + e.getMessage(),
                        appTitle,
                        JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                // Other exceptions are printed and the loop goes on to the next interval.
                e.printStackTrace();
            }
        }
        try {
            if (raf != null) {
                // Closed only after the loop ends, that is after stop.
                raf.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }



        // Re-enables file and record/play controls and disables stop and View KWH.
        setControlsEnabled(true);
    }

    /*
     * Enables the file and record/play controls, stop gets the opposite state.
     */
    private void setControlsEnabled(boolean enabled) {
        // File infos
        fileNameField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
        // Rec/play/stop
        recordButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
        // Stop always takes the opposite state so only one of record and stop is usable at a time.
        stopButton.setEnabled(!enabled);
        // Charts menu
        if (getJMenuBar() != null) {
            // Null before the constructor sets the menu bar; View KWH is disabled whichever state
            // is given, and only run enables it.
            getJMenuBar().getMenu(0).getItem(0).setEnabled(false);
        }
    }
    /**
     * Save defaults settings to XML file
     */

    protected final void saveSettings() {
        // Writes the settings in the exact order the constructor reads them back.
        try {
            XMLEncoder encoder = new XMLEncoder(
                    new BufferedOutputStream(
                    new FileOutputStream("KWHMetro.xml")));
            //Settings
            encoder.writeObject(fileNameField.getText());
            //
            encoder.writeObject(commPrefs.prtkField.getText());
            // Boxed so the decoder returns an Integer for the constructor's casts.
            encoder.writeObject(new Integer(commPrefs.portCombo.getSelectedIndex()));
            // Log panel
            encoder.writeObject(new Integer(logPrefs.maxSlider.getValue()));
            encoder.writeObject(new Integer(logPrefs.minSlider.getValue()));
            // The spinner value is written as is, and the constructor passes it back unchanged.
            encoder.writeObject(logPrefs.pollingSpinner.getValue());
            encoder.writeObject(new Boolean(logPrefs.startCheck.isSelected()));
            encoder.close();
        } catch (FileNotFoundException error) {
            // Only a file that cannot be created is reported here.
            JOptionPane.showMessageDialog(
                    KWHMetro.this,
                    "Error in saving file",
                    appTitle,
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Mean of the watt series, i.e. of the at most 100 samples held, not the whole log.
     */
    private float averageWattLoad() {
        long accu = 0;
        int count = wattLoadSeries.getItemCount();
        for (int i = 0; i < count; i++) {
            accu += ((Integer) wattLoadSeries.getValue(i)).longValue();
        }
        // Long division truncates before the float return: samples 1001 and 1002 average to 1001.
        // The caller checks that count is not zero.
        return (accu / count);
    }

    /*
     * Comm port status listener that ignores connection changes.
     */
    private static final class IgnoredCommStatus implements CommStatus {

        /**
         * Called when connection established.
         */
        public final void onConnected() {
        }

        /**
         * Called when connection interrupted.
         */
        public final void onDisconnected() {
        }
    }

    /*
     * Second comm port status listener that ignores connection changes.
     */
    private static final class QuietCommStatus implements CommStatus {

        /**
         * Called when connection established.
         */
        public final void onConnected() {
        }

        /**
         * Called when connection interrupted.
         */
        public final void onDisconnected() {
        }
    }

    /**
     * Disconnects the GPSER in gps when run, so the disconnect can be handed to another thread.
     */
    private static final class PortDisconnector implements Runnable {

        /**
         * Must be set before run, which calls disconnect on it directly.
         */
        private GPSER gps;

        /**
         * Disconnects the port.
         */
        public final void run() {
            gps.disconnect();
        }
    }
}
