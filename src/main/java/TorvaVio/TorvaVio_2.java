/*
 * Builds a Swing frame, in the system look and feel, for typing bug reports or suggestions. It has
 * a header label at the top, a scrollable text area in the centre, one icon on the left, two
 * stacked icons on the right and a large send button at the bottom. The constructor creates the
 * widgets through initComponents first and then configures and places each one. All setup runs
 * inside one try block whose catch discards exceptions, so a failure part way through leaves the
 * frame partly built.
 */
package TorvaVio;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class TorvaVio_2 extends JFrame {
  
  private JLabel headerLabel;
  private JTextArea textArea;
  private JLabel westIcon;
  private JLabel bugIcon;
  private JButton sendButton;
  private JScrollPane scrollPane;
  
  public TorvaVio_2() {
    try {
      UIManager.setLookAndFeel(
          UIManager.getSystemLookAndFeelClassName());
      // This must run before any field is configured, because it is the only place the widgets are
      // created.
      initComponents();
      setTitle("TorvaVio tool for JUpsMon");
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          // Closing the window ends the whole JVM, not just this frame.
          System.exit(0);
        }
      });
      
      headerLabel.setFont(new java.awt.Font("Arial", 0, 18));
      headerLabel.setName("label1");
      headerLabel.setBackground(new java.awt.Color(204, 204, 204));
      headerLabel.setForeground(java.awt.Color.black);
      headerLabel.setText("Scrivi qui i bug trovati o le migliorie da suggerire...");
      headerLabel.setAlignmentX(0.5f);
      this.getContentPane().add(headerLabel, BorderLayout.NORTH);
           
      textArea.setBackground(java.awt.Color.white);
      textArea.setName("text1");
      textArea.setFont(new java.awt.Font("Dialog", 0, 11));
      textArea.setForeground(java.awt.Color.black);
      // The scroll pane is added rather than the text area, because initComponents already placed
      // textArea inside scrollPane.
      this.getContentPane().add(scrollPane, BorderLayout.CENTER);
      
      // If getResource finds no image, the exception jumps to the empty catch, and every later
      // widget and the pack call are skipped.
      westIcon.setIcon(new ImageIcon(getClass().
          getResource("/TorvaVio/Bugkill.GIF")));
      bugIcon.setIcon(new ImageIcon(getClass().
          getResource("/TorvaVio/Bug.GIF")));
      // This third image label is held only by panIcon and has no field.
      JLabel jp = new JLabel();
      jp.setIcon(new ImageIcon(getClass().
          getResource("/TorvaVio/bug.jpg")));
      JPanel panIcon = new JPanel();
      this.getContentPane().add(westIcon, BorderLayout.WEST);
      panIcon.add(bugIcon);
      panIcon.add(jp);
      panIcon.setBackground(java.awt.Color.white);
      // A 2-by-1 grid stacks the two icons vertically; the layout is set after adding them, but it
      // takes effect when pack lays the frame out.
      panIcon.setLayout(new GridLayout(2, 1));
      this.getContentPane().add(panIcon, BorderLayout.EAST);
      
      sendButton.setText("Invia");
      sendButton.setFont(new java.awt.Font("Dialog", 0, 36));
      sendButton.setText("Invia");
      sendButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
        }
      });
      this.getContentPane().add(sendButton, BorderLayout.SOUTH);
      
      // Sizes the frame to its widgets' preferred sizes; the constructor never makes it visible.
      this.pack();
    }
    catch(Exception ex) {
    }
  }
  
  private void initComponents() {
    headerLabel = new JLabel();
    textArea = new JTextArea();
    westIcon = new JLabel();
    bugIcon = new JLabel();
    sendButton = new JButton();
    scrollPane = new JScrollPane(textArea);
  }
  
}
