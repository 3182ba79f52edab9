/*
 * Opens a new UPSetup window, built with false, each time its action fires.
 */
package Venus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetupAction implements ActionListener {



  public void actionPerformed(ActionEvent arg0) {

    UPSetup setup = new UPSetup(false);
    setup.setVisible(true);
  }

}
