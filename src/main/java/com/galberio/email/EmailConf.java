/*
 * Shows a small window whose progress bar tracks the stages of one mail send, from step 0 to step
 * 7. A sender thread calls updateProgress as it goes, and each call is posted to the Swing event
 * thread, which sets the bar's value and a localized text. The failure step turns the bar red and
 * full. closeAfterDelay blocks its caller for five seconds and then hides the window.
 */
package com.galberio.email;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class EmailConf extends JFrame {

    private JProgressBar progressBar = new JProgressBar();

    public EmailConf(String dest) {
        // With no layout manager, the progress bar shows only through the explicit bounds set
        // below.
        getContentPane().setLayout(null);
        setTitle(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend4") + " " + dest);



        // Closing only hides the window; the frame object and its bar stay usable by later
        // updateProgress calls.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        // The maximum of 7 equals the final success step, so step 7 fills the bar.
        progressBar.setMaximum(7);
        progressBar.setString(java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("smstart"));
        progressBar.setStringPainted(true);
        getContentPane().add(progressBar);
        progressBar.setBounds(20, 20, 270, 40);

    }

    /**
     * The step value is copied into a Runnable and applied later on the event thread, so this
     * method returns at once on the calling thread.
     */
    public final void updateProgress(final int step) {
        // This method is called from a different thread, so it's a good 
        // idea to let the Swing thread update the progress bar.
        Runnable r = new Runnable() {

            public void run() {
                // Update the progress bar in the Swing event thread.
                String st = progressBar.getString();
                ;
                // Step 0 means failure: the bar turns red, is filled to 7 and returns before the
                // shared setValue below, which would otherwise set it back to 0. Any step outside
                // 0..7 keeps the current text and only changes the value.
                switch (step) {
                    case 0:
                        progressBar.setForeground(Color.red);
                        progressBar.setValue(7);
                        st = java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend5");
                        progressBar.setString(st);
                        return;
                    case 1:
                        st = java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend6");
                        break;
                    case 2:
                        st = java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend7");
                        break;
                    case 3:
                        st = java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend8");
                        break;
                    case 4:
                        st = java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend9");
                        break;
                    case 5:
                        st = java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend10");
                        break;
                    case 6:
                        // Step 6 reuses the same text key as the window title.
                        st = java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend4");
                        break;
                    case 7:
                        st = java.util.ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend12");
                        break;
                }

                progressBar.setValue(step);
                progressBar.setString(st);
            }
        };
        SwingUtilities.invokeLater(r);

    }

    public final void closeAfterDelay() {
        try {
            // Sleeps on the calling thread, which in the send flow is the sender thread, so the
            // event thread stays free while the result is shown.
            Thread.sleep(5000);
            setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
