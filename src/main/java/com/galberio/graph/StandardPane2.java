/*
 * Builds a fixed-layout Swing dashboard for one UPS: nine indicator LEDs, three scaled bars for
 * input voltage, load and battery voltage, a charge widget, a list of active alarm messages and a
 * two-row output/bypass table. The constructor creates the widgets through initComponents and then
 * gives each its label, colour mode, icon, scale and thresholds. Callers pick the phase
 * arrangement with setType and push readings through the setters, which route values to the bars,
 * the charge widget or the table model. updateStates maps a boolean flag array onto the LEDs and
 * rebuilds the alarm list. setType should come before the voltage and load setters, because both
 * branch on the stored type.
 */
package com.galberio.graph;

import Venus.UPSnmp;

import com.galberio.swing.StateListCellRenderer;

import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.table.TableModel;

public class StandardPane2 extends javax.swing.JPanel {
    
    
    /**
     * Phase arrangement of the UPS. setType uses it to switch the input bar to three lines for
     * TRIMONO and TRITRI, and the load bar to three lines only for TRITRI.
     */
    public enum Type {
        MONOMONO,   // input monophase, output monophase
        TRIMONO,    // input triphase, output monophase
        TRITRI      // input triphase, output triphase
    }
    
    /**
     * Each icon is loaded relative to the UPSnmp class, so these paths resolve under that class's
     * package. A missing file makes getResource return null, and the ImageIcon URL constructor
     * then throws a NullPointerException during construction.
     */
    private ImageIcon upsonIcon = new ImageIcon(UPSnmp.class.getResource("img/32/upson.png"));
    private ImageIcon plugIcon = new ImageIcon(UPSnmp.class.getResource("img/32/plug.png"));
    private ImageIcon overloadIcon = new ImageIcon(UPSnmp.class.getResource("img/32/weight2.png"));
    private ImageIcon temperatureIcon = new ImageIcon(UPSnmp.class.getResource("img/32/thermometer.png"));
    private ImageIcon bypassIcon = new ImageIcon(UPSnmp.class.getResource("img/32/bypass.png"));
    private ImageIcon batteryOkIcon = new ImageIcon(UPSnmp.class.getResource("img/32/battery_ok.png"));
    private ImageIcon batteryWarningIcon = new ImageIcon(UPSnmp.class.getResource("img/32/battery_warning.png"));
    private ImageIcon batteryDeleteIcon = new ImageIcon(UPSnmp.class.getResource("img/32/battery_delete.png"));
    private ImageIcon warningIcon = new ImageIcon(UPSnmp.class.getResource("img/32/warning.png"));
    
    /**
     * Null until setType is called, so before that setInputVoltages takes its three-line branch
     * and setLoadPercents its single-value branch.
     */
    private Type paneType;
    /**
     * Cached in the constructor so the setters write cells straight into the model: row 0 holds
     * output values and row 1 holds bypass values.
     */
    private TableModel tableModel;
    /**
     * Backs alarmList; updateStates clears and refills it on every call.
     */
    private DefaultListModel listModel;
    
    /**
     * Creates new form StandardPane2
     */
    public StandardPane2() {
        // Must run first, because every widget field used below is null until initComponents
        // creates it.
        initComponents();
        
        // led modes: 0 = green, 1 = yellow, 2 = red
        upsLed.setStatus(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upson"), 0, upsonIcon);
        // Each getString call throws MissingResourceException if the key is absent from
        // i18n/ManagerBundle, which would abort construction of the pane.
        onlineLed.setStatus(ResourceBundle.getBundle("i18n/ManagerBundle").getString("online"), 0, plugIcon);
        onBatteryLed.setStatus(ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbat"), 1, batteryOkIcon);
        batteryLowLed.setStatus(ResourceBundle.getBundle("i18n/ManagerBundle").getString("BatteryLow"), 1, batteryWarningIcon);
        bypassLed.setStatus(ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypon"), 1, bypassIcon);
        // Overload, overtemperature, replace-battery and alarm share mode 2, while on-battery,
        // battery-low and bypass share mode 1.
        overloadLed.setStatus(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Overload"), 2, overloadIcon);
        overtemperatureLed.setStatus(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Overtemperature"), 2, temperatureIcon);
        replaceBatteryLed.setStatus(ResourceBundle.getBundle("i18n/ManagerBundle").getString("replace"), 2, batteryDeleteIcon);
        alarmLed.setStatus(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Alarm"), 2, warningIcon);
        
        // Each scale end is given both as display text and as a number. The four input thresholds
        // ascend and all lie inside the 150 to 280 range.
        inVoltageBar.setLeftScale("150 V", 150);
        inVoltageBar.setRightScale("280 V", 280);
        inVoltageBar.setThresholds(180, 200, 250, 265);
        loadBar.setLeftScale("0 %", 0);
        loadBar.setRightScale("110 %", 110);
        // The lower two load thresholds equal the left scale value 0, and the upper two, 90 and
        // 100, lie below the 110 right end.
        loadBar.setThresholds(0, 0, 90, 100);
        batteryVoltageBar.setLeftScale("160 V", 160);
        batteryVoltageBar.setRightScale("600 V", 600);
        // Both upper battery thresholds equal the 600 right end, and both lower ones are 0, which
        // is below the 160 left end.
        batteryVoltageBar.setThresholds(0, 0, 600, 600);
        
        // Replaces the placeholder texts out and byp from initComponents with localized row
        // titles. The other four columns stay null until the setters fill them.
        table.setValueAt(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Output"), 0, 0);
        table.setValueAt(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Bypass"), 1, 0);
        tableModel = table.getModel();
        listModel = new DefaultListModel();
        alarmList.setModel(listModel);
        alarmList.setVisibleRowCount(-1);
        // The renderer class is also the source of the stateMessages array that updateStates puts
        // into the list.
        alarmList.setCellRenderer(new StateListCellRenderer());
    }
    
    /**
     * Stores the type for the later voltage and load setters and sets the bar line counts.
     * MONOMONO gives a single-line input bar; TRIMONO gives a three-line input bar with a
     * single-line load bar; TRITRI gives three lines on both. A null type ends up configured like
     * TRIMONO.
     */
    public final void setType(Type type)
    {
        paneType = type;
        // bar modes: 0 = single line, 1 = three lines
        if (type == Type.MONOMONO)
            inVoltageBar.setMode(0);
        else
            inVoltageBar.setMode(1);
        if (type == Type.TRITRI)
            loadBar.setMode(1);
        else
            loadBar.setMode(0);
    }
        
    /**
     * Reads indices 1 to 24, so the array needs at least 25 elements or an
     * ArrayIndexOutOfBoundsException is thrown; index 0 is never read. Every LED is recomputed on
     * each call, so a flag that clears turns its LED off again.
     */
    public final void updateStates(boolean[] states)    // vedere static vars in dbasetask
    {
        // Lit only when none of flags 11, 12, 14 and 15 is set; any one of them turns it off.
        upsLed.setLit(!states[11] && !states[12] && !states[14] && !states[15]);    // UPS spento/guasto
        // onlineLed and onBatteryLed both follow flag 2 with opposite sense, so exactly one of
        // them is lit at a time.
        onlineLed.setLit(!states[2]);   // normale
        onBatteryLed.setLit(states[2]); // a batteria
        batteryLowLed.setLit(states[3]);    // batteria scarica
        bypassLed.setLit(states[9]);    // bypass on
        overloadLed.setLit(states[8]);  // sovraccarico
        overtemperatureLed.setLit(states[5]);   // sovratemperatura
        replaceBatteryLed.setLit(states[1] || states[4]);   // batteria guasta o da sostituire
        // Flag 9 also drives bypassLed above, so an active bypass lights both LEDs.
        alarmLed.setLit(states[6] || states[7] || states[10] || states[13] || states[16] || states[17] || states[18] || states[19] || states[20] || states[9]); // alarmi vari
        // Clearing first keeps the list equal to the flags that are currently set. Without it,
        // entries from earlier calls would pile up as duplicates.
        listModel.removeAllElements();
        // Adds one message per set flag in index order; for example, flags 2 and 8 set give the
        // message at index 2 followed by the one at index 8. stateMessages therefore needs an
        // entry at every index from 1 to 24 that can be set.
        for (int i=1; i<25; i++)
            if (states[i])
                listModel.addElement(StateListCellRenderer.stateMessages[i]);
    }
    
    /**
     * Passes the value unchanged to the charge widget, with no range check here.
     */
    public final void setBatteryCharge(int percent)
    {
        chargeStatus.setPercent(percent);
    }
    
    /**
     * Multiplies by 60 before handing the value to the widget, so 5 becomes 300. The int product
     * overflows only above 35791394.
     */
    public final void setRemainingTime(int minutes)
    {
        chargeStatus.setRemainingTime(minutes*60);
    }
    
    /**
     * MONOMONO shows only l1 as the bar title and ignores l2 and l3. Any other type, including
     * null before setType, sends all three values with labels built by concatenation, for example
     * 230 V.
     */
    public final void setInputVoltages(int l1, int l2, int l3)
    {
        if (paneType == Type.MONOMONO)
            inVoltageBar.setTitleValue(l1+" V", l1);
        else
            inVoltageBar.setLines(l1+" V", l2+" V", l3+" V", l1, l2, l3);
    }
    
    /**
     * Only TRITRI shows three load lines. MONOMONO, TRIMONO and null show l1 alone, so 45 becomes
     * the title 45 % with the value 45.
     */
    public final void setLoadPercents(int l1, int l2, int l3)
    {
        if (paneType == Type.TRITRI)
            loadBar.setLines(l1+" %", l2+" %", l3+" %", l1, l2, l3);
        else
            loadBar.setTitleValue(l1+" %", l1);
    }
    
    /**
     * The label keeps the float text, while the int cast truncates the bar value toward zero, so
     * 231.7 gives the title 231.7 V and the value 231.
     */
    public final void setBatteryVoltage(float volts)
    {
        batteryVoltageBar.setTitleValue(volts+" V", (int)volts);
    }
    
    /**
     * Writes the float's string form into row 0, column 1. DefaultTableModel fires a cell update
     * so the JTable repaints. The editability flags only block user edits, not these programmatic
     * writes.
     */
    public final void setOutputFrequency(float freq)
    {
        tableModel.setValueAt(""+freq, 0, 1);
    }
    
    public final void setOutputVoltages(int l1, int l2, int l3)
    {
        tableModel.setValueAt(""+l1, 0, 2);
        tableModel.setValueAt(""+l2, 0, 3);
        tableModel.setValueAt(""+l3, 0, 4);
    }
    
    /**
     * Same column layout as the output setters, but on row 1, the bypass row.
     */
    public final void setBypassFrequency(float freq)
    {
        tableModel.setValueAt(""+freq, 1, 1);
    }
    
    public final void setBypassVoltages(int l1, int l2, int l3)
    {
        tableModel.setValueAt(""+l1, 1, 2);
        tableModel.setValueAt(""+l2, 1, 3);
        tableModel.setValueAt(""+l3, 1, 4);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        inputPanel = new javax.swing.JPanel();
        upsLed = new com.galberio.swing.LedState();
        onlineLed = new com.galberio.swing.LedState();
        onBatteryLed = new com.galberio.swing.LedState();
        batteryLowLed = new com.galberio.swing.LedState();
        bypassLed = new com.galberio.swing.LedState();
        overloadLed = new com.galberio.swing.LedState();
        overtemperatureLed = new com.galberio.swing.LedState();
        replaceBatteryLed = new com.galberio.swing.LedState();
        alarmLed = new com.galberio.swing.LedState();
        inVoltagePanel = new javax.swing.JPanel();
        inVoltageBar = new com.galberio.swing.ViewBar();
        inVoltageLabel = new javax.swing.JLabel();
        loadPanel = new javax.swing.JPanel();
        loadBar = new com.galberio.swing.ViewBar();
        loadLabel = new javax.swing.JLabel();
        batteryPanel = new javax.swing.JPanel();
        batteryVoltageBar = new com.galberio.swing.ViewBar();
        batteryVoltageLabel = new javax.swing.JLabel();
        authonomyPanel = new javax.swing.JPanel();
        chargeStatus = new com.galberio.swing.ChargeStatus();
        alarmPanel = new javax.swing.JPanel();
        alarmScroll = new javax.swing.JScrollPane();
        alarmList = new javax.swing.JList();
        otherPanel = new javax.swing.JPanel();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();

        // AbsoluteLayout places each child at the fixed x, y, width and height given in its
        // AbsoluteConstraints, so the pane does not reflow when it is resized.
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        inputPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("sgenerale")));
        inputPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Every LED starts unlit until the first updateStates call.
        upsLed.setLit(false);
        inputPanel.add(upsLed, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 130, 30));

        onlineLed.setLit(false);
        inputPanel.add(onlineLed, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 70, 130, 30));

        onBatteryLed.setLit(false);
        inputPanel.add(onBatteryLed, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 110, 130, 30));

        batteryLowLed.setLit(false);
        inputPanel.add(batteryLowLed, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 150, 130, 30));

        bypassLed.setLit(false);
        inputPanel.add(bypassLed, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 190, 130, 30));

        overloadLed.setLit(false);
        inputPanel.add(overloadLed, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 230, 130, 30));

        overtemperatureLed.setLit(false);
        inputPanel.add(overtemperatureLed, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 270, 130, 30));

        replaceBatteryLed.setLit(false);
        inputPanel.add(replaceBatteryLed, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 310, 130, 30));

        alarmLed.setLit(false);
        inputPanel.add(alarmLed, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 350, 130, 30));

        // The LED panel takes the left strip. The three bar panels stack to its right at y 20, 150
        // and 280.
        add(inputPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 150, 390));

        inVoltagePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt")));

        // This GroupLayout has no child components. Its flexible gaps only give the bar a
        // preferred size of 502 by 89.
        javax.swing.GroupLayout inVoltageBarLayout = new javax.swing.GroupLayout(inVoltageBar);
        inVoltageBar.setLayout(inVoltageBarLayout);
        inVoltageBarLayout.setHorizontalGroup(
            inVoltageBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 502, Short.MAX_VALUE)
        );
        inVoltageBarLayout.setVerticalGroup(
            inVoltageBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 89, Short.MAX_VALUE)
        );

        // Uses the absolute path /Venus/img, unlike the img/32 icon fields that are loaded
        // relative to UPSnmp. A missing file here also makes the ImageIcon constructor throw.
        inVoltageLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Venus/img/voltagein.png"))); // NOI18N

        javax.swing.GroupLayout inVoltagePanelLayout = new javax.swing.GroupLayout(inVoltagePanel);
        inVoltagePanel.setLayout(inVoltagePanelLayout);
        inVoltagePanelLayout.setHorizontalGroup(
            inVoltagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(inVoltagePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(inVoltageLabel)
                .addGap(10, 10, 10)
                .addComponent(inVoltageBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Label and bar sit in parallel groups, so the label keeps a 22-pixel top gap while the
        // bar stretches over the panel height.
        inVoltagePanelLayout.setVerticalGroup(
            inVoltagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(inVoltagePanelLayout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addComponent(inVoltageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE)
                .addGap(36, 36, 36))
            .addGroup(inVoltagePanelLayout.createSequentialGroup()
                .addComponent(inVoltageBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        add(inVoltagePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 20, 580, 130));

        loadPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load")));

        javax.swing.GroupLayout loadBarLayout = new javax.swing.GroupLayout(loadBar);
        loadBar.setLayout(loadBarLayout);
        loadBarLayout.setHorizontalGroup(
            loadBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 502, Short.MAX_VALUE)
        );
        loadBarLayout.setVerticalGroup(
            loadBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 89, Short.MAX_VALUE)
        );

        loadLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Venus/img/weight.png"))); // NOI18N

        javax.swing.GroupLayout loadPanelLayout = new javax.swing.GroupLayout(loadPanel);
        loadPanel.setLayout(loadPanelLayout);
        loadPanelLayout.setHorizontalGroup(
            loadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(loadPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(loadLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(loadBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        loadPanelLayout.setVerticalGroup(
            loadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(loadPanelLayout.createSequentialGroup()
                .addGroup(loadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(loadPanelLayout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addComponent(loadLabel))
                    .addComponent(loadBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        add(loadPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 150, 580, 130));

        batteryPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt")));

        javax.swing.GroupLayout batteryVoltageBarLayout = new javax.swing.GroupLayout(batteryVoltageBar);
        batteryVoltageBar.setLayout(batteryVoltageBarLayout);
        batteryVoltageBarLayout.setHorizontalGroup(
            batteryVoltageBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 502, Short.MAX_VALUE)
        );
        batteryVoltageBarLayout.setVerticalGroup(
            batteryVoltageBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 79, Short.MAX_VALUE)
        );

        batteryVoltageLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Venus/img/voltagebatt.png"))); // NOI18N

        javax.swing.GroupLayout batteryPanelLayout = new javax.swing.GroupLayout(batteryPanel);
        batteryPanel.setLayout(batteryPanelLayout);
        batteryPanelLayout.setHorizontalGroup(
            batteryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(batteryPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(batteryVoltageLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(batteryVoltageBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        batteryPanelLayout.setVerticalGroup(
            batteryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(batteryPanelLayout.createSequentialGroup()
                .addGroup(batteryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(batteryPanelLayout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addComponent(batteryVoltageLabel))
                    .addComponent(batteryVoltageBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        add(batteryPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 280, 580, 120));

        authonomyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Authonomy")));

        javax.swing.GroupLayout chargeStatusLayout = new javax.swing.GroupLayout(chargeStatus);
        chargeStatus.setLayout(chargeStatusLayout);
        chargeStatusLayout.setHorizontalGroup(
            chargeStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 111, Short.MAX_VALUE)
        );
        chargeStatusLayout.setVerticalGroup(
            chargeStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 54, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout authonomyPanelLayout = new javax.swing.GroupLayout(authonomyPanel);
        authonomyPanel.setLayout(authonomyPanelLayout);
        authonomyPanelLayout.setHorizontalGroup(
            authonomyPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(authonomyPanelLayout.createSequentialGroup()
                .addComponent(chargeStatus, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(23, Short.MAX_VALUE))
        );
        authonomyPanelLayout.setVerticalGroup(
            authonomyPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(authonomyPanelLayout.createSequentialGroup()
                .addComponent(chargeStatus, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(16, Short.MAX_VALUE))
        );

        // The autonomy box sits below the LED panel. chargeStatus keeps its preferred 111 by 54
        // size, and the spare space goes to the trailing container gaps.
        add(authonomyPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 410, 150, 100));

        alarmPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("statallarmi")));

        alarmScroll.setViewportView(alarmList);

        javax.swing.GroupLayout alarmPanelLayout = new javax.swing.GroupLayout(alarmPanel);
        alarmPanel.setLayout(alarmPanelLayout);
        alarmPanelLayout.setHorizontalGroup(
            alarmPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(alarmScroll, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 734, Short.MAX_VALUE)
        );
        alarmPanelLayout.setVerticalGroup(
            alarmPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(alarmPanelLayout.createSequentialGroup()
                .addComponent(alarmScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The alarm list panel spans the full 750-pixel width along the bottom.
        add(alarmPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 510, 750, 100));

        otherPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("altriva")));
        // With a null layout, a child is only visible once it has explicit bounds, which is why
        // tableScroll.setBounds follows the add.
        otherPanel.setLayout(null);

        // Two fixed rows, output then bypass. The constructor overwrites the column 0
        // placeholders, and the English headers are replaced just below.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"out", null, null, null, null},
                {"byp", null, null, null, null}
            },
            new String [] {
                "", "Frequency (Hz)", "Voltage line 1 (V)", "Voltage line 2 (V)", "Voltage line 3 (V)"
            }
        ) {
            // One flag per column, all false, so users cannot edit any cell.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Indexed by model column; an index outside 0 to 4 would throw.
                return canEdit [columnIndex];
            }
        });
        tableScroll.setViewportView(table);
        // The headers are set on the column model after setModel, because setModel recreates the
        // columns from the English names and would discard earlier values. Column 0 keeps an empty
        // header.
        table.getColumnModel().getColumn(1).setHeaderValue(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Frequency"));
        table.getColumnModel().getColumn(2).setHeaderValue(ResourceBundle.getBundle("i18n/ManagerBundle").getString("v1"));
        table.getColumnModel().getColumn(3).setHeaderValue(ResourceBundle.getBundle("i18n/ManagerBundle").getString("v2"));
        table.getColumnModel().getColumn(4).setHeaderValue(ResourceBundle.getBundle("i18n/ManagerBundle").getString("v3"));

        otherPanel.add(tableScroll);
        tableScroll.setBounds(10, 20, 550, 70);

        // The table panel sits to the right of the autonomy box, at the same y of 410.
        add(otherPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 410, 580, 100));
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JList alarmList;
    private javax.swing.JPanel alarmPanel;
    private javax.swing.JScrollPane alarmScroll;
    private com.galberio.swing.LedState alarmLed;
    private javax.swing.JPanel authonomyPanel;
    private javax.swing.JPanel batteryPanel;
    private javax.swing.JLabel batteryVoltageLabel;
    private com.galberio.swing.ViewBar batteryVoltageBar;
    private com.galberio.swing.LedState batteryLowLed;
    private com.galberio.swing.LedState bypassLed;
    private com.galberio.swing.ChargeStatus chargeStatus;
    private javax.swing.JPanel inVoltagePanel;
    private javax.swing.JLabel inVoltageLabel;
    private com.galberio.swing.ViewBar inVoltageBar;
    private javax.swing.JPanel inputPanel;
    private javax.swing.JPanel loadPanel;
    private javax.swing.JLabel loadLabel;
    private com.galberio.swing.ViewBar loadBar;
    private com.galberio.swing.LedState onBatteryLed;
    private com.galberio.swing.LedState onlineLed;
    private javax.swing.JPanel otherPanel;
    private com.galberio.swing.LedState overloadLed;
    private com.galberio.swing.LedState overtemperatureLed;
    private com.galberio.swing.LedState replaceBatteryLed;
    /**
     * After construction the setters reach this table only through tableModel, never through the
     * JTable itself.
     */
    private javax.swing.JTable table;
    private javax.swing.JScrollPane tableScroll;
    private com.galberio.swing.LedState upsLed;
    // End of variables declaration//GEN-END:variables
}
