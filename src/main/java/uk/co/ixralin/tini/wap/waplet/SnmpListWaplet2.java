/*
 * Template waplet that lists SNMP-managed units reporting any alarm. Render scans the leaf array
 * from ManagerUI and keeps the indexes of leaves with an alarm. It then emits a summary plus
 * numbered link and name pairs, each link pointing to snmp?ups=index.
 */
package uk.co.ixralin.tini.wap.waplet;

import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import java.util.Hashtable;
import java.util.Vector;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class SnmpListWaplet2 implements TemplateWaplet {
  private Hashtable<String, String> values;
  static ManagerUI manager = null;
  
  public static void setManager(final ManagerUI manager) {
    SnmpListWaplet2.manager = manager;
  }

  public final void render(final WAPRequest request, final WAPResponse response) {
    
    SnmpTreeNode [] leaves = ManagerUI.getLeafArray(); 
    
    response.writeStatus((byte) 0x80);
    response.writeStatus((byte) 0x89);

    values = new Hashtable<String, String>();
    
    String summary = "No UPS in alarm";
    Vector indexes = new Vector();
    boolean alarmPresent = false; 
    
    for (int i=0; i<leaves.length; i++) {
      boolean hasAnyAlarm = (leaves[i]).hasAnyAlarm();
      if (hasAnyAlarm) {        
        indexes.add(new Integer(i));  
        alarmPresent = true;
        
      }
    }
    
    // At most 32 alarmed units get entries; any beyond that are dropped, though they still change
    // the summary.
    int maxLinks = 32;
    final int N = Math.min(indexes.size(), maxLinks);
    String[] links =  new String[N];
    String[] names = new String[N];
    for (int i = 0; i < N; i++) {
      
      // Link indexes are positions in the full leaf array, not in the alarmed list: if only leaves
      // 2 and 5 are alarmed, link1 is "snmp?ups=2" and link2 is "snmp?ups=5".
      int index = ((Integer )indexes.elementAt(i)).intValue();
    
      SnmpTreeNode node = ((SnmpTreeNode) leaves[index]);
 
      names[i] = node.getUserObject().toString();
      
      String link = "snmp?ups=" + index; 
      
      links[i] = link;
    }
    
    
    if (alarmPresent) {
      summary = "UPS in alarm:";
      
    }
    // The summary is always set, even with no leaves, while linkN and upsN keys exist only for the
    // first N alarmed units, numbered from 1.
    values.put("summary", summary);
    
    for (int i = 0; i < N; i++) {
      if (links[i] != null) {
        values.put("link"+(i+1), links[i]);
      }
      if (names[i] != null) {
        values.put("ups"+(i+1), names[i]);
      }
    }
  }

  public final String getTemplateName() {
    return "snmp.wmlc";
  }

  public final Hashtable<String, String> getValues() {
    return values;
  }
}
