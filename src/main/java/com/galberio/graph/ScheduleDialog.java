/*
 * Modal dialog that builds or edits one schedule entry, stored as a fixed-position hex string in a
 * shared Vector, and then passes the whole vector to UPSetup.setSchedules. The constructor stores
 * its arguments before jbInit, which reads upsTableModel, the bundle and, in edit mode, the
 * existing string. Four toggle buttons carry the schedule type as their mnemonic, 1 to 4, and the
 * date spinner supplies the time. OK composes the string from these and the action combo, and the
 * edit-mode code reads the same character positions back.
 */
package com.galberio.graph;

import Venus.UPSetup;

import com.galberio.InstalledUps;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerDateModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

public class ScheduleDialog extends JDialog {
  private JPanel contentPanel = new JPanel();
  private JPanel schedulePanel = new JPanel();
  private Border etchedBorder;
  private TitledBorder titledBorder;
  JComboBox actionCombo;
  private JComboBox upsCombo;
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  ButtonGroup typeGroup = new ButtonGroup();
  private JToggleButton typeToggle;
  JToggleButton weeklyToggle;
  /**
   * The shared list of encoded schedule strings; OK writes into it at rowIndex or at the end.
   */
  Vector<String> schedules;
  UPSetup upsSetup;
  ResourceBundle bundle;
  boolean editMode;
  int rowIndex;
  public ScheduleDialog(Frame owner, String title, boolean modal,
		Vector<String> schedules,UPSetup upsSetup,boolean editMode,int rowIndex,UpsTableModel upsTableModel) {
	
	  // The dialog is always modal: the modal argument is ignored.
	  super(owner, title, true);
    this.upsSetup = upsSetup;
    this.schedules = schedules;
    this.editMode =editMode;
    this.rowIndex = rowIndex;
	this.upsTableModel = upsTableModel;

    // A missing bundle key or any other failure in jbInit is only printed, which leaves the dialog
    // partly built.
    try {
        this.bundle = ResourceBundle.getBundle("i18n/ups");
        jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
	private UpsTableModel upsTableModel;
  /**
   * Indexed by Date.getDay, where 0 is Sunday.
   */
  String[] dayNames = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
  /**
   * Field initializers run before the constructor body, so this model already exists when jbInit
   * wires the spinner and the OK listener to it.
   */
  SpinnerDateModel dateModel = new SpinnerDateModel();
  private void jbInit() throws Exception {
  etchedBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134));
    titledBorder = new TitledBorder(etchedBorder,bundle.getString("partime"));
    contentPanel.setLayout(null);
    schedulePanel.setBorder(titledBorder);
    schedulePanel.setBounds(new Rectangle(10, 46, 450, 279));
    schedulePanel.setLayout(null);
    okButton.setText(bundle.getString("OK"));
    
    okButton.setBounds(new Rectangle(10, 335, 102, 25));
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          String setting = "";
          Date d = dateModel.getDate();
          // Seconds are zeroed, so the encoded number of seconds falls on a whole minute.
          d.setSeconds(0);						/*SCHEDULE STRING COMPOSITION*/
          // Characters 0-7 hold the epoch seconds in hex (eight digits for present-day times) and
          // 8-12 are zeros. Character 13 is the action index plus one (1 to 6), 14 is zero, 15 is
          // the type mnemonic 1 to 4, and 16-17 are added below. The readers of positions 13 and
          // 15 depend on the hex part being exactly eight digits long.
          setting+=Long.toHexString(d.getTime()/1000l)+ "00000"+(actionCombo.getSelectedIndex()+1)+"0"+typeGroup.getSelection().getMnemonic();
          String dateString;
          // One-time and daily entries add "00". Weekly adds "0" plus getDay, so a Wednesday adds
          // "03". Monthly pads the hex day of month to two digits, so the 15th gives "f", padded
          // to "0f", and the 31st gives "1f".
          switch(typeGroup.getSelection().getMnemonic()){
          case 1:setting+= "00";
          break;
          case 2:setting+= "00";
          break;
          case 3:setting+="0"+d.getDay();break;
          case 4:
          dateString = Integer.toHexString((byte)d.getDate());
          if(dateString.length()==2)setting+=dateString;
          else setting+="0"+dateString;
          default:
          break;
          }
          
          // Edit mode overwrites the entry in place; otherwise it is appended. In both cases the
          // whole vector is then handed to upsSetup.
          if(editMode)schedules.setElementAt(setting,rowIndex);
          else 
          schedules.addElement(setting);
          
          upsSetup.setSchedules(schedules);
          dispose();
      }

 });

    cancelButton.setText(bundle.getString("Cancel"));
    cancelButton.setBounds(new Rectangle(152, 335, 102, 25));
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          // Only hides the dialog: it is not disposed, and schedules is left untouched.
          setVisible(false);
      }

    });
    actionCombo = new JComboBox();
	actionCombo.addItem(bundle.getString("act1"));
	actionCombo.addItem(bundle.getString("act2"));
	actionCombo.addItem(bundle.getString("act3"));
	actionCombo.addItem(bundle.getString("act4"));
	actionCombo.addItem(bundle.getString("act5"));
	actionCombo.addItem(bundle.getString("act6"));
	actionCombo.setBounds(new Rectangle(10, 15, 150, 20));
	
    upsCombo = new JComboBox();
    // Adds one item for each InstalledUps in upsTableModel.rows, in row order. This relies on the
    // constructor setting upsTableModel before jbInit runs.
    for(Enumeration e = upsTableModel.rows.elements();e.hasMoreElements();){
    	InstalledUps ups = (InstalledUps)e.nextElement();
    	upsCombo.addItem(ups.upsName);
    }
    upsCombo.setBounds(new Rectangle(250, 15, 150, 20));
    getContentPane().add(contentPanel);
    contentPanel.add(schedulePanel, null);
    // typeToggle is reused for the one-time, daily and monthly buttons, and each edit-mode check
    // runs while it still refers to the button just made. One-time starts selected, so it stays
    // the choice when the stored type is 1 or an unknown code.
    typeToggle = new JToggleButton(bundle.getString("onetime"),true);
    typeToggle.setBounds(new Rectangle(100, 80, 150, 30));
    schedulePanel.add(typeToggle, null);
    // The mnemonic carries the type code that OK reads through getSelection().getMnemonic().
    typeToggle.setMnemonic(1);
    typeGroup.add(typeToggle);
    typeToggle = new JToggleButton(bundle.getString("Daily"),false);
    typeToggle.setBounds(new Rectangle(100, 120, 150, 30));
    schedulePanel.add(typeToggle, null);
    typeToggle.setMnemonic(2);
    typeGroup.add(typeToggle);
    
    if(editMode){
        String param = schedules.elementAt(rowIndex);
        if(param.charAt(15)=='2') typeToggle.setSelected(true);
    }
    weeklyToggle = new JToggleButton(bundle.getString("Weekly"),false);
    weeklyToggle.setBounds(new Rectangle(100, 160, 150, 30));
    schedulePanel.add(weeklyToggle, null);
    weeklyToggle.setMnemonic(3);
    typeGroup.add(weeklyToggle);
    if(editMode){
        String param = schedules.elementAt(rowIndex);
        if(param.charAt(15)=='3') weeklyToggle.setSelected(true);
    }
    
    JSpinner dateSpinner = new JSpinner(dateModel);
    dateSpinner.setBounds(20, 20, 220, 30);
    schedulePanel.add(dateSpinner);
    // Puts the weekday name on the Weekly button whenever the date changes, including when the
    // edit-mode setValue below changes it. Until then the button shows only its plain label.
    dateSpinner.addChangeListener(
    		 new ChangeListener(){
    		 
			 public void stateChanged(javax.swing.event.ChangeEvent e){
			 		Date d =((SpinnerDateModel)((JSpinner)e.getSource()).getModel()).getDate();
			 		ScheduleDialog.this.weeklyToggle.setText(ScheduleDialog.this.bundle.getString("Weekly")+" - "+dayNames[d.getDay()]);
			 }
			 }
    		);
    
    typeToggle = new JToggleButton(bundle.getString("Monthly"),false);
    typeToggle.setBounds(new Rectangle(100, 200, 150, 30));
    schedulePanel.add(typeToggle, null);
    typeToggle.setMnemonic(4);
    typeGroup.add(typeToggle);
    if(editMode){
        String param = schedules.elementAt(rowIndex);
        if(param.charAt(15)=='4') typeToggle.setSelected(true);
    }
    contentPanel.add(okButton, null);
    contentPanel.add(cancelButton, null);
    contentPanel.add(upsCombo, null);
    contentPanel.add(actionCombo, null);
    if(editMode){
        String param = schedules.elementAt(rowIndex);
      	// Restores the action from character 13, subtracting one to get the combo index. The time
      	// comes from the first eight hex characters, read as epoch seconds and multiplied by 1000.
      	// A malformed string throws here, and the constructor catches it.
      	actionCombo.setSelectedIndex(Integer.parseInt(param.charAt(13)+"")-1);
        Date d = new Date(Long.parseLong(param.substring(0,8),16)*1000l);
        this.dateModel.setValue(d);
    }
    
  }
      
}
