/*
 * Lays out a fixed UPS summary panel: six caption and value rows and four LedState indicators at
 * absolute positions, with captions taken from the ManagerBundle resource bundle. All layout
 * happens once in jbInit, called from the constructor; icons and bundle are field initializers, so
 * they are ready before it runs. Every value label shows ??? as built.
 */
package com.galberio.graph;

import com.galberio.swing.LedState;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>
 * Title: BasicPanel
 * </p>
 * <p>
 * Description: Basic UPS panels
 * </p>
 */
public class BasicPane extends JPanel
{
	/**
	 * Constructor
	 */
  public BasicPane()
  {
    jbInit();
  }
  
      /**
       * Icons load from the classpath each time a BasicPane is built; the LedState indicators
       * below use these three.
       */
      private ImageIcon plugIcon = new ImageIcon(this.getClass().getResource("/img/48/plug.png"));
      private  ImageIcon batteryOkIcon = new ImageIcon(this.getClass().getResource("/img/48/battery_ok.png"));
      private ImageIcon checkIcon = new ImageIcon(this.getClass().getResource("/img/48/check.png"));
      private ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
  
      private JLabel upsManValue = new JLabel();
      private JLabel modelValue = new JLabel();
      private JLabel firmwareValue = new JLabel();
      private JLabel agentSoftwareValue = new JLabel();
      private JLabel nameValue = new JLabel();
      private JLabel attachedDeviceValue = new JLabel();
      private JLabel upsManLabel = new JLabel();
      private JLabel modelLabel = new JLabel();
      private JLabel firmwareLabel = new JLabel();
      private JLabel agentSoftwareLabel = new JLabel();
      private JLabel nameLabel = new JLabel();
      private JLabel attachedDeviceLabel = new JLabel();
      private LedState onlineLed = new LedState();
      private LedState batteryLed = new LedState();
      private LedState loadLed = new LedState();
      private LedState normalLed = new LedState();


   private void jbInit()
   {
      // With no layout manager every child needs explicit bounds, and the panel needs the
      // preferred size set at the end of this method.
      this.setLayout(null);
      // Rows are 30 px apart starting at y = 20 (20, 50, ..., 170); captions sit at x = 10 and
      // values at x = 210, each 200 by 20.
      upsManLabel.setText(bundle.getString("upsman"));
      this.add(upsManLabel);
      upsManLabel.setBounds(10, 20, 200, 20);
      upsManValue.setText("???");
      this.add(upsManValue);
      upsManValue.setBounds(210, 20, 200, 20);
      modelLabel.setText(bundle.getString("model"));
      this.add(modelLabel);
      modelLabel.setBounds(10, 50, 200, 20);
      modelValue.setText("???");
      this.add(modelValue);
      modelValue.setBounds(210, 50, 200, 20);
      firmwareLabel.setText(bundle.getString("firmver"));
      this.add(firmwareLabel);
      firmwareLabel.setBounds(10, 80, 200, 20);
      firmwareValue.setText("???");
      this.add(firmwareValue);
      firmwareValue.setBounds(210, 80, 200, 20);
      agentSoftwareLabel.setText(bundle.getString("agsw"));
      this.add(agentSoftwareLabel);
      agentSoftwareLabel.setBounds(10, 110, 200, 20);
      agentSoftwareValue.setText("???");
      this.add(agentSoftwareValue);
      agentSoftwareValue.setBounds(210, 110, 200, 20);
      nameLabel.setText(bundle.getString("nam"));
      this.add(nameLabel);
      nameLabel.setBounds(10, 140, 200, 20);
      nameValue.setText("???");
      this.add(nameValue);
      nameValue.setBounds(210, 140, 200, 20);
      attachedDeviceLabel.setText(bundle.getString("attdev"));
      this.add(attachedDeviceLabel);
      attachedDeviceLabel.setBounds(10, 170, 200, 20);
      attachedDeviceValue.setText("???");
      this.add(attachedDeviceValue);
      attachedDeviceValue.setBounds(210, 170, 200, 20);
      // The four indicators form a 2-by-2 block of 150 by 50 cells at x = 10 and 200, y = 230 and
      // 300, below the last text row.
      onlineLed.setStatus(bundle.getString("online"),
                          0, plugIcon);
      this.add(onlineLed);
      onlineLed.setBounds(10, 230, 150, 50);
      batteryLed.setStatus(bundle.getString("BatteryOK"), 0,
                           batteryOkIcon);
      this.add(batteryLed);
      batteryLed.setBounds(200, 230, 150, 50);
      loadLed.setStatus(bundle.getString("loadok"), 0, checkIcon);
      this.add(loadLed);
      loadLed.setBounds(10, 300, 150, 50);
      normalLed.setStatus(bundle.getString("Normal"), 0, checkIcon);
      this.add(normalLed);
      normalLed.setBounds(200, 300, 150, 50);
      // A null layout computes no preferred size from its children, so one is set here; the lower
      // indicators end at y = 350.
      this.setPreferredSize(new Dimension(360, 350));
   }

    /**
     * Also loaded from the classpath when each instance is built, like the icons above.
     */
    private ImageIcon batteryIcon = new ImageIcon(this.getClass().getResource("/img/48/battery.png"));
   ImageIcon batteryQuarterIcon = new ImageIcon(this.getClass().getResource("/img/48/battery_warning.png"));
   ImageIcon batteryLowIcon = new ImageIcon(this.getClass().getResource("/img/48/battery_delete.png"));
   ImageIcon weightIcon = new ImageIcon(this.getClass().getResource("/img/48/weight2.png"));
   ImageIcon attentionIcon = new ImageIcon(this.getClass().getResource("/img/48/warning.png"));

}
