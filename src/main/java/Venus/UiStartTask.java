/*
 * Runnable that shows the main frame, then adds click handlers to four labels. The logo label gets
 * a LogoClickListener, exit ends the JVM, setup opens a UPSetup window and viewer starts a
 * UPSViewer client.
 */
package Venus;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;

class UiStartTask implements Runnable {

  private JFrame frame;
  private JLabel logoLabel, exitLabel, setupLabel, viewerLabel;
  /** The monitored UPSes, put in battery test by a click on the logo. */
  Vector ups;

  UiStartTask(JFrame frame, JLabel logoLabel, JLabel exitLabel, JLabel setupLabel, JLabel viewerLabel, Vector ups) {
    this.frame = frame;
    this.logoLabel = logoLabel;
    this.exitLabel = exitLabel;
    this.setupLabel = setupLabel;
    this.viewerLabel = viewerLabel;
    this.ups = ups;
  }

  @Override
  public void run() {
    frame.setVisible(true);

    // Passes this task rather than the vector, so the listener reads the ups field at the moment
    // of each click.
    logoLabel.addMouseListener(new LogoClickListener(UiStartTask.this));
    //Exit
    exitLabel.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        // Status 0 ends the whole JVM, including any monitoring or countdown threads.
        System.exit(0);
      }
    });
    //Start setup
    setupLabel.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        UPSetup setup = new UPSetup(false);
        setup.setVisible(true);
      }
    });
    //Start viewer
    viewerLabel.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        UPSViewer client = new UPSViewer();  
        client.startClient();
      }
    });

  } //run

}
