/*
 * Action listener that, each time it fires, creates a UPSViewer for the stored index and starts
 * its client.
 */
package Venus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerAction implements ActionListener {

  private int index;

  ViewerAction(int index) {
    this.index = index;
  }

  public void actionPerformed(ActionEvent arg0) {

    UPSViewer client = new UPSViewer(index);  
    client.startClient();
  }

}
