/*
 * Ends the whole JVM with exit status 0 when its action fires.
 */
package Venus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitAction implements ActionListener {


  public void actionPerformed(ActionEvent arg0) {

    System.exit(0);
  }

}
