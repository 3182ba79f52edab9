/*
 * Builds a Swing panel, laid out by absolute pixel bounds, with three titled groups. The first
 * holds buttons that open JFreeChart time-series windows for the node returned by
 * UPSnmp.getSelectedNode(). The second holds the recording-length radios and slider, and the third
 * holds the record and stop controls for logging. updateCharts has to run before a view button is
 * pressed: it creates each TimeSeriesCollection and ChartFrame on the first call, and on later
 * calls empties the collections and refills them with the selected node's series. Non-UPS (IRMS)
 * nodes get two charts and UPS nodes get eight; the input-voltage and load frame fields are
 * switched between the two sets. Each view, record and stop action checks a ManagerUI.currentUser
 * permission flag and shows an error dialog when it is false.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.galberio.awt.Framer;
import com.galberio.util.UpsApp;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Panel with a null layout, so every child is placed with setBounds in pixels. The eight
 * ChartFrame fields opened by the view buttons stay null until updateCharts has built them.
 */
public class GraphPane extends JPanel {
  
  /**
   * Groups the dynamic and fixed radios so that selecting one deselects the other.
   */
  private ButtonGroup rangeGroup;
  /**
   * Recording-length slider. The constructor limits it to 10..100 in steps of 10, and
   * updateSliderState enables it only while fixedRangeRadio is selected.
   */
  public JSlider rangeSlider;
  public JRadioButton fixedRangeRadio;
  private JRadioButton dynamicRangeRadio;
  
  /**
   * Frames opened by the view buttons. Each stays null until updateCharts has run for a node type
   * that builds it. inVoltFrame and loadFrame are reassigned to whichever saved frame matches the
   * type of the selected node.
   */
  private ChartFrame inVoltFrame;
  private ChartFrame inFreqFrame;
  private ChartFrame outVoltFrame;
  private ChartFrame outFreqFrame;
  private ChartFrame bypVoltFrame;
  private ChartFrame bypFreqFrame;
  private ChartFrame loadFrame;
  private ChartFrame batVoltFrame;
  /**
   * Holds only the chart most recently built by updateCharts. Each ChartFrame keeps its own chart,
   * so overwriting this field leaves frames that already exist unchanged.
   */
  private JFreeChart chart;
  
  // Graph Collections
  private TimeSeriesCollection inVoltSeries;
  /**
   * UPS collections. Each is created on the first UPS call to updateCharts; on later calls it is
   * emptied and refilled, so the chart bound to it follows the selected node without being
   * rebuilt.
   */
  private TimeSeriesCollection inFreqSeries;
  private TimeSeriesCollection outVoltSeries;
  private TimeSeriesCollection outFreqSeries;
  private TimeSeriesCollection bypVoltSeries;
  private TimeSeriesCollection bypFreqSeries;
  private TimeSeriesCollection loadSeries;
  private TimeSeriesCollection batVoltSeries;
  /**
   * Used only while the selected node is an IRMS device. It is filled from lineASeries and lineBSeries
   * and is shown in inVoltFrame.
   */
  private TimeSeriesCollection offlineVoltSeries;
  /**
   * Used only while the selected node is an IRMS device. It holds every entry of lineSeries and is
   * shown in loadFrame.
   */
  private TimeSeriesCollection loadPhaseSeries;
  /**
   * The offline pair holds the IRMS frames and the ups pair holds the UPS frames. updateCharts
   * copies one frame of each pair back into inVoltFrame and loadFrame when the node type changes,
   * instead of creating new charts.
   */
  private ChartFrame offlineVoltFrame;
  private ChartFrame offlineLoadFrame;
  private ChartFrame upsVoltFrame;
  private ChartFrame upsLoadFrame;
  
  private JButton clearButton;
  private JButton batVoltButton;
  private JButton loadButton;
  private JButton bypFreqButton;
  private JButton bypVoltButton;
  private JButton outFreqButton;
  private JButton outVoltButton;
  private JButton inFreqButton;
  private JButton inVoltButton;
  private JButton stopButton;
  private JButton recordButton;
  private JLabel statusLabel;
  
  UPSnmp upsSnmp;
  
  /**
   * Constructor
   */
  public GraphPane() {
    super();
    /** Initialize UI and Vars */
    rangeGroup        = new ButtonGroup();
    inVoltButton      = new JButton();
    inFreqButton      = new JButton();
    outVoltButton     = new JButton();
    outFreqButton     = new JButton();
    bypVoltButton     = new JButton();
    bypFreqButton     = new JButton();
    loadButton        = new JButton();
    batVoltButton     = new JButton();
    clearButton       = new JButton();
    stopButton        = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("stop"));
    dynamicRangeRadio = new JRadioButton();
    fixedRangeRadio   = new JRadioButton();
    recordButton      = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("record"));
    rangeSlider       = new JSlider();
    statusLabel       = new JLabel();
    
    // The view group sits at (20,30) and is 160 by 390 px. Its nine buttons are stacked every 40
    // px from y=30; the last starts at y=350 and ends at 376, inside the border.
    final JPanel viewPane = new JPanel();
    viewPane.setLayout(null);
    viewPane.setBorder(new TitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("view")));
    viewPane.setBounds(20, 30, 160, 390);
    setLayout(null);
    add(viewPane);
    
    //--------[ View Graph(s)-----------------------------------------[ Input Voltage Graph(s)
    //================================================================[ Input Voltage
    inVoltButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt"));   
    inVoltButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The permission is read at click time, so a change of currentUser applies without
        // rebuilding the panel. pack sizes the frame to its chart before Framer.centerWindow
        // places it and setVisible shows it; every view button below repeats this pattern.
        if (ManagerUI.currentUser.canViewGraphs) {
          inVoltFrame.pack();
          Framer.centerWindow(inVoltFrame, 400, 200);
          inVoltFrame.setVisible(true);
        } else
          JOptionPane.showMessageDialog(
            GraphPane.this,
            ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
            "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
      }
    });
    viewPane.add(inVoltButton);
    inVoltButton.setBounds(10, 30, 140, 26);
    //================================================================[ Input Frequency
    inFreqButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("infreq"));
    // Opens inFreqFrame, which only the UPS branch of updateCharts creates; its chart plots
    // currentSeriesA on a 48–62 axis.
    inFreqButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (ManagerUI.currentUser.canViewGraphs) {
          inFreqFrame.pack();
          Framer.centerWindow(inFreqFrame, 400, 200);
          inFreqFrame.setVisible(true);
        } else
          JOptionPane.showMessageDialog(
            GraphPane.this,
            ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
            "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
      }
    });
    viewPane.add(inFreqButton);
    inFreqButton.setBounds(10, 70, 140, 26);
     
    //------------------------------------------------------------[ Output Voltage Graph(s)
    //================================================================[ Output Voltage
    outVoltButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("outvolt"));
    // Opens outVoltFrame, built only for UPS nodes from currentSeriesB, currentSeriesC and
    // loadSeriesB, on a 180–260 axis.
    outVoltButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (ManagerUI.currentUser.canViewGraphs) {
          outVoltFrame.pack();
          Framer.centerWindow(outVoltFrame, 400, 200);
          outVoltFrame.setVisible(true);
        } else
          JOptionPane.showMessageDialog(
            GraphPane.this,
            ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
            "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
      }
    });
    viewPane.add(outVoltButton);
    outVoltButton.setBounds(10, 110, 140, 26);
    //------------------------------------------------------------[ Output Frequency
    outFreqButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("outfreq"));
    // Opens outFreqFrame, built only for UPS nodes from loadSeriesA.
    outFreqButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (ManagerUI.currentUser.canViewGraphs) {
          outFreqFrame.pack();
          Framer.centerWindow(outFreqFrame, 400, 200);
          outFreqFrame.setVisible(true);
        } else
          JOptionPane.showMessageDialog(
            GraphPane.this,
            ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
            "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
      }
    });
    viewPane.add(outFreqButton);
    outFreqButton.setBounds(10, 150, 140, 26);
     
     //------------------------------------------------------------[ Bypass Voltage Graph(s)
     //================================================================[ Bypass Voltage
    bypVoltButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypvolt"));
    // Opens bypVoltFrame, built only for UPS nodes from loadSeriesC, frequencySeriesA and
    // frequencySeriesB.
    bypVoltButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (ManagerUI.currentUser.canViewGraphs) {
          bypVoltFrame.pack();
          Framer.centerWindow(bypVoltFrame, 400, 200);
          bypVoltFrame.setVisible(true);
        } else
           JOptionPane.showMessageDialog(
            GraphPane.this,
            ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
            "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
      }
    });
    viewPane.add(bypVoltButton);
    bypVoltButton.setBounds(10, 190, 140, 26);
    //------------------------------------------------------------[ Bypass Frequency
    bypFreqButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypfreq"));
    // Opens bypFreqFrame, built only for UPS nodes from powerSeriesA.
    bypFreqButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (ManagerUI.currentUser.canViewGraphs) {
          bypFreqFrame.pack();
          Framer.centerWindow(bypFreqFrame, 400, 200);
          bypFreqFrame.setVisible(true);
        } else
          JOptionPane.showMessageDialog(
            GraphPane.this,
            ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
            "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
      }
    });
    viewPane.add(bypFreqButton);
    bypFreqButton.setBounds(10, 230, 140, 26);
     
     //------------------------------------------------------------[ Load Summary Graph
     //================================================================[ Load
    loadButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load"));
    // Opens whichever load frame updateCharts assigned last. For an IRMS node it plots every
    // lineSeries entry; for a UPS node it plots frequencySeriesC, powerSeriesB and powerSeriesC.
    loadButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (ManagerUI.currentUser.canViewGraphs) {
          loadFrame.pack();
          Framer.centerWindow(loadFrame, 400, 200);
          loadFrame.setVisible(true);
        } else
          JOptionPane.showMessageDialog(
            GraphPane.this,
            ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
            "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
      }
    });
    viewPane.add(loadButton);
    loadButton.setBounds(10, 270, 140, 26);
     
     //------------------------------------------------------------[ Battery Voltage Graph
     //================================================================[ Battery Voltage
    batVoltButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt"));
    // Opens batVoltFrame, built only for UPS nodes from batteryVoltageSeries, with an automatic
    // range axis.
    batVoltButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (ManagerUI.currentUser.canViewGraphs) {
          batVoltFrame.pack();
          Framer.centerWindow(batVoltFrame, 400, 200);
          batVoltFrame.setVisible(true);
        } else
          JOptionPane.showMessageDialog(
            GraphPane.this,
            ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
            "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
      }
    });
    viewPane.add(batVoltButton);
    batVoltButton.setBounds(10, 310, 140, 26);
    //----------------------------------------------------------------- [ Clear graphs
    clearButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("clear"));
    // Unlike the view buttons, this handler checks no permission. It deletes data items but leaves
    // each TimeSeries inside its collection, so an open chart goes blank, keeps its legend and
    // keeps plotting items added later.
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Both the IRMS and the UPS series of the selected node are emptied, whichever type it is.
        clearSeries(UPSnmp.getSelectedNode().lineASeries);
        clearSeries(UPSnmp.getSelectedNode().lineBSeries);
  
        // Runs once per entry of lineSeries; an empty array clears nothing here.
        for (int i = 0; i < UPSnmp.getSelectedNode().lineSeries.length; i++)
          clearSeries(UPSnmp.getSelectedNode().lineSeries[i]);
  
        clearSeries(UPSnmp.getSelectedNode().voltageSeriesA);
        clearSeries(UPSnmp.getSelectedNode().voltageSeriesB);
        clearSeries(UPSnmp.getSelectedNode().voltageSeriesC);
        clearSeries(UPSnmp.getSelectedNode().currentSeriesA);
        clearSeries(UPSnmp.getSelectedNode().currentSeriesB);
        clearSeries(UPSnmp.getSelectedNode().currentSeriesC);
        clearSeries(UPSnmp.getSelectedNode().loadSeriesB);
        clearSeries(UPSnmp.getSelectedNode().loadSeriesA);
        clearSeries(UPSnmp.getSelectedNode().loadSeriesC);
        clearSeries(UPSnmp.getSelectedNode().frequencySeriesA);
        clearSeries(UPSnmp.getSelectedNode().frequencySeriesB);
        clearSeries(UPSnmp.getSelectedNode().powerSeriesA);
        clearSeries(UPSnmp.getSelectedNode().frequencySeriesC);
        clearSeries(UPSnmp.getSelectedNode().powerSeriesB);
        clearSeries(UPSnmp.getSelectedNode().powerSeriesC);
        clearSeries(UPSnmp.getSelectedNode().batteryVoltageSeries);
      }
    });
    viewPane.add(clearButton);
    clearButton.setBounds(10, 350, 140, 26);

    // The recording-length group sits at (200,30) and is 330 by 200 px, to the right of the view
    // group.
    final JPanel recPane = new JPanel();
    recPane.setLayout(null);
    recPane.setBorder(new TitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("recordlength")));
    recPane.setBounds(200, 30, 330, 200);
    add(recPane);

    //========== Recording duration
    dynamicRangeRadio.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("rangeDyn"));
    rangeGroup.add(dynamicRangeRadio);
    recPane.add(dynamicRangeRadio);
    dynamicRangeRadio.setBounds(10, 30, 200, 24);
    // Both radios call updateSliderState, so the slider's enabled state follows whichever radio
    // the user picks.
    dynamicRangeRadio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateSliderState();
      }
    });
    fixedRangeRadio.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("rangeFix"));
    // Fixed range starts selected, so the updateSliderState call at the end of the constructor
    // leaves the slider enabled.
    fixedRangeRadio.setSelected(true);
    rangeGroup.add(fixedRangeRadio);
    fixedRangeRadio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateSliderState();
      }
    });
    recPane.add(fixedRangeRadio);
    fixedRangeRadio.setBounds(10, 70, 204, 24);
    // The slider is limited to 10..100 with ticks every 10, and snapping moves a released value to
    // the nearest tick. For example, a drag ending at 37 settles on 40, so only the ten values 10,
    // 20, ..., 100 can be chosen.
    rangeSlider.setMaximum(100);
    rangeSlider.setMinimum(10);
    rangeSlider.setMajorTickSpacing(10);
    rangeSlider.setPaintTicks(true);
    rangeSlider.setPaintLabels(true);
    rangeSlider.setSnapToTicks(true);
    recPane.add(rangeSlider);
    rangeSlider.setBounds(10, 110, 304, 50);

    // The file group sits at (200,250), below the recording group. Record is at y=30 with the
    // status label beside it at x=130, and stop is at y=110.
    final JPanel filePane = new JPanel();
    filePane.setLayout(null);
    filePane.setBorder(new TitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("filesave")));
    filePane.setBounds(200, 250, 330, 170);
    add(filePane);

    //========== Start, Stop buttons, and Status
    //__________ Status Label
    statusLabel.setBounds(130, 30, 150, 30);
    filePane.add(statusLabel);

    //__________ Start recording button
    recordButton.setIcon(new ImageIcon(
      UPSnmp.class.getResource("img/" + UpsApp.iconTheme + "/Rec24.png")));
    recordButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (ManagerUI.currentUser.canRecordLog) {
          String message = ResourceBundle.getBundle("i18n/ManagerBundle").getString("rewritelog");
          // Only OK_OPTION proceeds. Cancel, or closing the dialog, leaves logging and both
          // buttons unchanged.
          if (JOptionPane.showConfirmDialog(GraphPane.this, message, "PowerNETGuard",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
            // A UPS node records with type 10; other nodes (IRMS) record with their node type.
            if (UPSnmp.getSelectedNode().isUpsNode())
              UPSnmp.toggleLog(true, statusLabel, 10, false);
            else
              UPSnmp.toggleLog(true, statusLabel, UPSnmp.getSelectedNode().nodeType, false);
            // After logging starts, record is disabled and stop enabled, so exactly one of the two
            // can be pressed at a time.
            stopButton.setEnabled(true);
            recordButton.setEnabled(false);
          }
        } else
          JOptionPane.showMessageDialog(
            GraphPane.this,
            ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
            "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
      }
    });
    filePane.add(recordButton);
    recordButton.setBounds(10, 30, 100, 30);
    //__________ Stop
    stopButton.setIcon(new ImageIcon(
      UPSnmp.class.getResource("img/" + UpsApp.iconTheme + "/Stop24.png")));
    stopButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (ManagerUI.currentUser.canRecordLog) {
          String message = ResourceBundle.getBundle("i18n/ManagerBundle").getString("suretostop");
          if (JOptionPane.showConfirmDialog(GraphPane.this, message, "PowerNETGuard",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
            // Passes a null label and type 0, the same arguments that stopRecording uses.
            UPSnmp.toggleLog(false, null, 0, false);
            recordButton.setEnabled(true);
            stopButton.setEnabled(false);
          }
        } else
          JOptionPane.showMessageDialog(
            GraphPane.this,
            ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
            "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
      }
    });
    // Nothing is recording at construction, so only record starts enabled.
    stopButton.setEnabled(false);
    filePane.add(stopButton);
    stopButton.setBounds(10, 110, 100, 30);

    // Brings the slider in line with the radio selected initially; with fixed range selected, it
    // is enabled.
    updateSliderState();
  }
  
  /**
   * Calls UPSnmp.toggleLog to stop recording.
   */
  public final void stopRecording() {
    // Unlike the stop button, this checks no permission and asks for no confirmation. It then puts
    // the two buttons back in the idle state, record on and stop off.
    UPSnmp.toggleLog(false, null, 0, false);
    recordButton.setEnabled(true);
    stopButton.setEnabled(false);
  }
  
  /**
   * Updates charts.
   *
   * Creates the chart frames on the first call, otherwise refreshes their series.
   */
  public final void updateCharts() {
    // The bundle is looked up once here and reused for every title and axis label below.
    ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
    String title, domain, range;
    // IRMS device
    if (!UPSnmp.getSelectedNode().isUpsNode()) {
      // Input Voltage
      title  = bundle.getString("involt");
      domain = bundle.getString("time");
      range  = bundle.getString("volt");
      // This branch and the online input-voltage branch both assign inVoltFrame, each its own
      // frame, so the input-voltage button shows the chart of the node selected now.
      if (offlineVoltSeries == null) {
        // The first IRMS call seeds the collection with lineASeries and then adds lineBSeries, so
        // the chart has two lines in that order.
        offlineVoltSeries = new TimeSeriesCollection(UPSnmp.getSelectedNode().lineASeries);
        offlineVoltSeries.addSeries(UPSnmp.getSelectedNode().lineBSeries);
        
        // The domain label names the time axis. The three booleans ask for a legend, tooltips and
        // URLs; every chart in this method uses the same settings.
        chart = ChartFactory.createTimeSeriesChart(title, domain,
          range, offlineVoltSeries, true, true, true);
        // Cyclic gradient from white at the origin to orange at (100,100), repeating every 100 px
        // diagonally across the chart background. Every chart here uses the same paint.
        chart.setBackgroundPaint(new GradientPaint(
            0.0f, 0.0f, Color.white, 100.0f, 100.0f, Color.orange, true));
        
        XYPlot plot = chart.getXYPlot();
        NumberAxis axis = (NumberAxis)plot.getRangeAxis();
        
        // Integer tick units and fixed bounds of 180–260. A reading of 230 is drawn
        // (230−180)/(260−180) = 62.5% of the way up, and readings outside the bounds fall off the
        // visible plot.
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        axis.setAutoRange(false);
        axis.setUpperBound(260.0);
        axis.setLowerBound(180.0);

        // The frame is also kept in offlineVoltFrame, so a later IRMS call can restore it after a
        // UPS call has pointed inVoltFrame at the UPS frame.
        inVoltFrame         = new ChartFrame("", chart);
        offlineVoltFrame    = inVoltFrame;
      }
      
      else {
        // Restores the IRMS frame, then swaps the collection's contents to the selected node's
        // lines. Adding A before B keeps the same series indexes as at creation.
        inVoltFrame = offlineVoltFrame;
        offlineVoltSeries.removeAllSeries();
        offlineVoltSeries.addSeries(UPSnmp.getSelectedNode().lineASeries);
        offlineVoltSeries.addSeries(UPSnmp.getSelectedNode().lineBSeries);
      }
      
      // Load Summary Graph
      title  = bundle.getString("Load");
      range  = "%";
      // The collection is created from element 0, so lineSeries must hold at least one
      // series, or indexing [0] throws.
      if (loadPhaseSeries == null) {
        // Number of load phases depends on the UPS
        loadPhaseSeries = new TimeSeriesCollection(UPSnmp.getSelectedNode().lineSeries[0]);
        // Starts at 1 because element 0 already seeded the collection. With three phases, indexes
        // 1 and 2 are added, giving three lines.
        for (int i = 1; i < UPSnmp.getSelectedNode().lineSeries.length; i++)
          loadPhaseSeries.addSeries(UPSnmp.getSelectedNode().lineSeries[i]);
        
        chart = ChartFactory.createTimeSeriesChart(title, domain,
          range, loadPhaseSeries, true, true, true);
        chart.setBackgroundPaint(new GradientPaint(
          0.0f, 0.0f, Color.white, 100.0f, 100.0f, Color.orange, true));
        
        XYPlot plot = chart.getXYPlot();
        NumberAxis axis = (NumberAxis)plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        axis.setAutoRange(false);
        // A fixed 0–110 range leaves 10 points of headroom, so a load of 100 sits just below the
        // top edge instead of on it.
        axis.setUpperBound(110);
        axis.setLowerBound(0);
        
        loadFrame         = new ChartFrame("", chart);
        offlineLoadFrame  = loadFrame;
      }
      
      else {
        loadFrame = offlineLoadFrame;
        loadPhaseSeries.removeAllSeries();
        // Starts at 0 because removeAllSeries emptied the collection. The number of lines follows
        // the newly selected node's lineSeries length, even when it differs from the node used at
        // creation.
        for (int i = 0; i < UPSnmp.getSelectedNode().lineSeries.length; i++)
          loadPhaseSeries.addSeries(UPSnmp.getSelectedNode().lineSeries[i]);
      }
    }
    
    // UPS
    else {
      // Input Voltage
      title  = bundle.getString("involt");
      domain = bundle.getString("time");
      range  = bundle.getString("volt");
      
      // The UPS input-voltage chart plots voltageSeriesA, B and C, with the same 180–260 axis as
      // the IRMS one.
      if (inVoltSeries == null) {
        inVoltSeries = new TimeSeriesCollection(UPSnmp.getSelectedNode().voltageSeriesA);
        inVoltSeries.addSeries(UPSnmp.getSelectedNode().voltageSeriesB);
        inVoltSeries.addSeries(UPSnmp.getSelectedNode().voltageSeriesC);
        
        chart = ChartFactory.createTimeSeriesChart(title, domain,
          range, inVoltSeries, true, true, true);
        chart.setBackgroundPaint(new GradientPaint(
          0.0f, 0.0f, Color.white, 100.0f, 100.0f, Color.orange, true));
        
        XYPlot plot = chart.getXYPlot();
        NumberAxis axis = (NumberAxis)plot.getRangeAxis();
        
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        axis.setAutoRange(false);
        axis.setUpperBound(260.0);
        axis.setLowerBound(180.0);
        
        inVoltFrame       = new ChartFrame("", chart);
        // Saved so that returning from an IRMS node restores this frame into inVoltFrame.
        upsVoltFrame      = inVoltFrame;
      }
      
      else {
        // Restores the UPS frame, then refills the collection with the three voltage series of the
        // node selected now.
        inVoltFrame = upsVoltFrame;
        inVoltSeries.removeAllSeries();
        inVoltSeries.addSeries(UPSnmp.getSelectedNode().voltageSeriesA);
        inVoltSeries.addSeries(UPSnmp.getSelectedNode().voltageSeriesB);
        inVoltSeries.addSeries(UPSnmp.getSelectedNode().voltageSeriesC);
      }
      
      // Input Frequency
      title  = bundle.getString("infreq");
      range  = bundle.getString("hertz");
      // Single-series chart on a fixed 48–62 axis. A reading of 50 is drawn (50−48)/(62−48) ≈ 14%
      // of the way up; the output and bypass frequency charts use the same bounds.
      if (inFreqSeries == null) {
        inFreqSeries    = new TimeSeriesCollection(UPSnmp.getSelectedNode().currentSeriesA);
        
        chart = ChartFactory.createTimeSeriesChart(title, domain,
          range, inFreqSeries, true, true, true);
        chart.setBackgroundPaint(new GradientPaint(
          0.0f, 0.0f, Color.white, 100.0f, 100.0f, Color.orange, true));
        
        XYPlot plot = chart.getXYPlot();
        NumberAxis axis = (NumberAxis)plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        axis.setAutoRange(false);
        axis.setUpperBound(62.0);
        axis.setLowerBound(48.0);
        // No separate saved frame is needed, because no other branch reassigns inFreqFrame.
        inFreqFrame       = new ChartFrame("", chart);
      }
      
      else {
        // The frame keeps its chart; only the series it reads from change.
        inFreqSeries.removeAllSeries();
        inFreqSeries.addSeries(UPSnmp.getSelectedNode().currentSeriesA);
      }
      
      // Output Voltage
      title  = bundle.getString("outvolt");
      range  = bundle.getString("volt");
      // Three series share the output-voltage chart, on the same 180–260 bounds as input voltage.
      if (outVoltSeries == null) {
        outVoltSeries   = new TimeSeriesCollection(UPSnmp.getSelectedNode().currentSeriesB);
        outVoltSeries.addSeries(UPSnmp.getSelectedNode().currentSeriesC);
        outVoltSeries.addSeries(UPSnmp.getSelectedNode().loadSeriesB);
        
        chart = ChartFactory.createTimeSeriesChart(title, domain,
          range, outVoltSeries, true, true, true);
        chart.setBackgroundPaint(new GradientPaint(
          0.0f, 0.0f, Color.white, 100.0f, 100.0f, Color.orange, true));
        
        XYPlot plot = chart.getXYPlot();
        NumberAxis axis = (NumberAxis)plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        axis.setAutoRange(false);
        axis.setUpperBound(260.0);
        axis.setLowerBound(180.0);
        
        outVoltFrame      = new ChartFrame("", chart);
      }
      
      else {
        outVoltSeries.removeAllSeries();
        outVoltSeries.addSeries(UPSnmp.getSelectedNode().currentSeriesB);
        outVoltSeries.addSeries(UPSnmp.getSelectedNode().currentSeriesC);
        outVoltSeries.addSeries(UPSnmp.getSelectedNode().loadSeriesB);
      }
      
      // Output Frequency
      title  = bundle.getString("outfreq");
      range  = bundle.getString("hertz");
      // Output frequency plots the single series loadSeriesA on the 48–62 axis.
      if (outFreqSeries == null) {
        outFreqSeries   = new TimeSeriesCollection(UPSnmp.getSelectedNode().loadSeriesA);
        
        chart = ChartFactory.createTimeSeriesChart(title, domain,
          range, outFreqSeries, true, true, true);
        chart.setBackgroundPaint(new GradientPaint(
          0.0f, 0.0f, Color.white, 100.0f, 100.0f, Color.orange, true));
        
        XYPlot plot = chart.getXYPlot();
        NumberAxis axis = (NumberAxis)plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        axis.setAutoRange(false);
        axis.setUpperBound(62.0);
        axis.setLowerBound(48.0);
        
        outFreqFrame      = new ChartFrame("", chart);
      }
      
      else {
        outFreqSeries.removeAllSeries();
        outFreqSeries.addSeries(UPSnmp.getSelectedNode().loadSeriesA);
      }
      
      // Bypass Voltage
      title  = bundle.getString("bypvolt");
      range  = bundle.getString("volt");
      // Bypass voltage plots loadSeriesC, frequencySeriesA and frequencySeriesB on the 180–260
      // axis.
      if (bypVoltSeries == null) {
        bypVoltSeries   = new TimeSeriesCollection(UPSnmp.getSelectedNode().loadSeriesC);
        bypVoltSeries.addSeries(UPSnmp.getSelectedNode().frequencySeriesA);
        bypVoltSeries.addSeries(UPSnmp.getSelectedNode().frequencySeriesB);
        
        chart = ChartFactory.createTimeSeriesChart(title, domain,
          range, bypVoltSeries, true, true, true);
        chart.setBackgroundPaint(new GradientPaint(
          0.0f, 0.0f, Color.white, 100.0f, 100.0f, Color.orange, true));
        
        XYPlot plot = chart.getXYPlot();
        NumberAxis axis = (NumberAxis)plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        axis.setAutoRange(false);
        axis.setUpperBound(260.0);
        axis.setLowerBound(180.0);
        
        bypVoltFrame      = new ChartFrame("", chart);
      }
      
      else {
        bypVoltSeries.removeAllSeries();
        bypVoltSeries.addSeries(UPSnmp.getSelectedNode().loadSeriesC);
        bypVoltSeries.addSeries(UPSnmp.getSelectedNode().frequencySeriesA);
        bypVoltSeries.addSeries(UPSnmp.getSelectedNode().frequencySeriesB);
      }
      
      // Bypass Frequency
      title  = bundle.getString("bypfreq");
      range  = bundle.getString("hertz");
      // Bypass frequency plots the single series powerSeriesA on the 48–62 axis.
      if (bypFreqSeries == null) {
        bypFreqSeries   = new TimeSeriesCollection(UPSnmp.getSelectedNode().powerSeriesA);
        
        chart = ChartFactory.createTimeSeriesChart(title, domain,
          range, bypFreqSeries, true, true, true);
        chart.setBackgroundPaint(new GradientPaint(
          0.0f, 0.0f, Color.white, 100.0f, 100.0f, Color.orange, true));
        
        XYPlot plot = chart.getXYPlot();
        NumberAxis axis = (NumberAxis)plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        axis.setAutoRange(false);
        axis.setUpperBound(62.0);
        axis.setLowerBound(48.0);
        
        bypFreqFrame      = new ChartFrame("", chart);
      }
      
      else {
        bypFreqSeries.removeAllSeries();
        bypFreqSeries.addSeries(UPSnmp.getSelectedNode().powerSeriesA);
      }
      
      // Load Summary Graph
      title  = bundle.getString("Load");
      range  = "%";
      // The UPS load chart uses three fixed series, whereas the IRMS load chart uses as many as
      // lineSeries holds.
      if (loadSeries == null) {
        loadSeries     = new TimeSeriesCollection(UPSnmp.getSelectedNode().frequencySeriesC);
        loadSeries.addSeries(UPSnmp.getSelectedNode().powerSeriesB);
        loadSeries.addSeries(UPSnmp.getSelectedNode().powerSeriesC);
        
        chart = ChartFactory.createTimeSeriesChart(title, domain,
          range, loadSeries, true, true, true);
        chart.setBackgroundPaint(new GradientPaint(
          0.0f, 0.0f, Color.white, 100.0f, 100.0f, Color.orange, true));
        
        XYPlot plot = chart.getXYPlot();
        NumberAxis axis = (NumberAxis)plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        axis.setAutoRange(false);
        axis.setUpperBound(110);
        axis.setLowerBound(0);
        
        loadFrame         = new ChartFrame("", chart);
        // Saved so that returning from an IRMS node restores this frame into loadFrame.
        upsLoadFrame      = loadFrame;
      }
      
      else {
        loadFrame = upsLoadFrame;
        loadSeries.removeAllSeries();
        loadSeries.addSeries(UPSnmp.getSelectedNode().frequencySeriesC);
        loadSeries.addSeries(UPSnmp.getSelectedNode().powerSeriesB);
        loadSeries.addSeries(UPSnmp.getSelectedNode().powerSeriesC);
      }
 
      // Battery
      title  = bundle.getString("batvolt");
      range  = bundle.getString("volt");
      // This axis gets no fixed bounds and keeps automatic ranging, so it follows the data.
      // Standard tick units, unlike the integer units of the other charts, allow fractional
      // labels.
      if (batVoltSeries == null) {
        batVoltSeries = new TimeSeriesCollection(UPSnmp.getSelectedNode().batteryVoltageSeries);
        
        chart = ChartFactory.createTimeSeriesChart(title, domain,
          range, batVoltSeries, true, true, true);
        chart.setBackgroundPaint(new GradientPaint(
          0.0f, 0.0f, Color.white, 100.0f, 100.0f, Color.orange, true));
        
        XYPlot plot = chart.getXYPlot();
        NumberAxis axis = (NumberAxis)plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
       
        batVoltFrame      = new ChartFrame("", chart);
      }
      
      else {
        // Same refresh pattern: empty the collection, then add the selected node's series.
        batVoltSeries.removeAllSeries();
        batVoltSeries.addSeries(UPSnmp.getSelectedNode().batteryVoltageSeries);
      }
    }
  }
  
  /**
   * Removes all data items from the given series.
   */
  private static void clearSeries(TimeSeries to_clear) {
    // Repeatedly deletes the item at index 0 until none remain; delete(0,0) removes the inclusive
    // range from item 0 to item 0. A series of three items takes three calls, an empty series
    // takes none, and a null argument throws NullPointerException at getItemCount.
    while (to_clear.getItemCount() > 0)
      to_clear.delete(0, 0);
  }
  
 /**
  * Updates Slider state.
  */
   private void updateSliderState() {
    // Reads the radio's state rather than the event source, so it gives the same result whichever
    // radio fired and when called from the constructor.
    rangeSlider.setEnabled(fixedRangeRadio.isSelected());
  }

  /**
   * Toggle buttons on or off depending on new state.
   *
   * The input voltage, load and clear buttons are left unchanged.
   *
   * @param toggleOn True if the buttons are to be disabled.
  **/
  public final void setButtonsEnabled(boolean toggleOn) {
    // The six buttons handled here are exactly those whose frames only the UPS branch of
    // updateCharts builds. The input-voltage and load frames exist for both node types.
    if (toggleOn) {
      inFreqButton.setEnabled(false);
      outVoltButton.setEnabled(false);
      outFreqButton.setEnabled(false);
      bypVoltButton.setEnabled(false);
      bypFreqButton.setEnabled(false);
      batVoltButton.setEnabled(false);
    }
    
    else {
      inFreqButton.setEnabled(true);
      outVoltButton.setEnabled(true);
      outFreqButton.setEnabled(true);
      bypVoltButton.setEnabled(true);
      bypFreqButton.setEnabled(true);
      batVoltButton.setEnabled(true);
    }
  }

}
