/*
 * Template waplet that shows the active alarms of one SNMP-managed unit. Render reads the ups
 * request parameter as an index into ManagerUI's leaf array. It maps each set flag in that leaf's
 * alarm array to a localized name. It then publishes the unit name and the messages as s1 upward.
 * A missing, non-numeric or out-of-range index leaves the value table empty.
 */
package uk.co.ixralin.tini.wap.waplet;

import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class SnmpWaplet implements TemplateWaplet {
  private Hashtable<String, String> values;

  
  /**
   * Localized alarm labels, loaded once at class initialization from the i18n/ManagerBundle
   * resource bundle, so a missing bundle or key makes initialization fail. Their order must match
   * the leaf's alarm flags, shifted by one as render reads them.
   */
  private static String[] alarmNames = {
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("batbad"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbat"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowbat"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("depbat"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("tembad"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("inbad"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("outbad"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("outoverload"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbpass"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypbad"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("outoffar"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("upsoffar"),                       
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("chfail"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("upsoutf"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("upssoff"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("fanfal"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("fusefal"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("genfau"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("diatestfal"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("commlost"),       
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("awapow"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("shutpen"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("shuimm"),
   ResourceBundle.getBundle("i18n/ManagerBundle").getString("test")                       
    };
  
  public final void render(final WAPRequest request, final WAPResponse response) {
    
    SnmpTreeNode [] leaves = ManagerUI.getLeafArray(); 
    
    response.writeStatus((byte) 0x80);
    response.writeStatus((byte) 0x89);

    values = new Hashtable<String, String>();
    
    // Parameters arrive as strings; "ups=3" selects leaf 3.
    Hashtable params = request.getParameters();
    String upsNr = (String) params.get("ups"); 
          
    int n = -1;
    if (upsNr != null) {
      try {
        n = Integer.parseInt(upsNr);
      } catch (final NumberFormatException e) {
        n = -1;
      }
    }
    // Returning here leaves values as a new empty table, so the template gets neither the ups key
    // nor any s key.
    if (n < 0 || n >= leaves.length) {
      return;
    }
        
    boolean [] alarms =  leaves[n].alarms;    
    boolean alarm = false;
    
    Vector list = new Vector();
    
    for (int i = 0; i < alarms.length; i++) {      
      if (alarms[i]) {        
        // Flag i maps to label i - 1: a set flag 1 gives the first of the 24 labels and flag 24
        // the last.
        String alarmStr = alarmNames[i - 1];
        
        list.add(alarmStr);
        
        alarm = true;
      }
    }
    
    SnmpTreeNode node = ((SnmpTreeNode) leaves[n]);   
      
    values.put("ups", node.getUserObject().toString());   
    
    
    // Messages keep flag order and are numbered from s1 without gaps; with no flag set, s1 carries
    // a fixed notice instead.
    if (alarm) {
      for (int i = 0; i < list.size(); i++) {
        values.put("s"+(i+1), (String) list.elementAt(i));
      }      
    } else {
      values.put("s1", "No alarm active");
    }
  }

  public final String getTemplateName() {
    return "snmpalarms.wmlc";
  }

  public final Hashtable<String, String> getValues() {
    return values;
  }
}
