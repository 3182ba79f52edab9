package Venus;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Shows the start frame and wires four click targets: the logo, exit, setup and viewer.
 */
class UiStartTask implements Runnable {


  /**
   * Each run adds the listeners again, so a second run makes every click act twice.
   */
  @Override
  public void run() {
    ((JFrame) null).setVisible(true);

    ((JLabel) null).addMouseListener(new LogoClickListener(UiStartTask.this));
    //Exit
    ((JLabel) null).addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        System.exit(0);
      }
    });
    //Start setup
    ((JLabel) null).addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        UPSetup setup = new UPSetup(false);
        setup.setVisible(true);
      }
    });
    //Start viewer
    ((JLabel) null).addMouseListener(new MouseAdapter() {
      // Each click starts a new UPSViewer client.
      public void mouseClicked(MouseEvent event) {
        UPSViewer client = new UPSViewer();  
        client.startClient();
      }
    });

  } //run

}
