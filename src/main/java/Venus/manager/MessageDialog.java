/*
 * Shows a queue of incoming messages one at a time, each message being a vector of from, date and
 * object strings. showMessage appends on the event thread, fills the labels from the head of the
 * queue and makes the dialog visible. OK and the window close button both drop the head, then
 * either show the next message or hide the dialog once the queue is empty. Delete All clears the
 * whole queue at once. Ping, Telnet and the advanced button are created and laid out, but both
 * constructors hide them.
 */
package Venus.manager;

import com.galberio.awt.Framer;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class MessageDialog extends JDialog {
    /**
     * First-in first-out queue of pending messages, where element 0 is the one on screen. Each
     * inner vector must hold at least three strings, which updateLabels reads in order as from,
     * date and object.
     */
    private Vector<Vector<String>> messages = new Vector<Vector<String>>();
    private JButton okButton;
    private JButton deleteAllButton;
    private JButton pingButton;
    private JButton telnetButton;
    private JButton advancedButton;
    private JLabel toReadLabel;
    private JLabel fromLabel;
    private JLabel dateLabel;
    private JLabel objectLabel;
    private JLabel countLabel;
    private JLabel fromValueLabel;
    private JLabel dateValueLabel;
    private JLabel objectValueLabel;

    /**
     * The three extra buttons are hidden only after initComponents, because before that call the
     * button fields are still null.
     */
    public MessageDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);

        initComponents();
        pingButton.setVisible(false);
        telnetButton.setVisible(false);
        advancedButton.setVisible(false);
        Framer.centerWindow(this, 400, 200);

    }

    /**
     * Ownerless variant that follows the same order: components first, then hiding the extra
     * buttons.
     */
    public MessageDialog(String title, boolean modal) {
        setTitle(title);
        setModal(false);
        initComponents();
        pingButton.setVisible(false);
        telnetButton.setVisible(false);
        advancedButton.setVisible(false);
        Framer.centerWindow(this, 400, 200);
    }

    /**
     * Queues the message and refreshes the labels. The labels always show the oldest unread
     * message, not the one just added. The queue, the labels and the dialog are handled on the
     * event thread, so it is safe to call from other threads.
     */
    public final void showMessage(final Vector<String> message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                messages.add(message);
                updateLabels();
                setVisible(true);
            }
        });
    }

    /**
     * Copies the head message into the value labels. The count label shows how many messages wait
     * behind it: with three queued it shows 2, and with one it shows 0. The queue must not be
     * empty, since elementAt(0) throws on an empty Vector. showMessage calls this right after an
     * add, and the remove handlers call it only after checking isEmpty.
     */
    private void updateLabels() {
        Vector v = messages.elementAt(0);

        countLabel.setText((messages.size() - 1) + "");

        fromValueLabel.setText((String) v.elementAt(0));
        dateValueLabel.setText((String) v.elementAt(1));
        objectValueLabel.setText((String) v.elementAt(2));
        v.elementAt(0);
    }

    /**
     * Creates every component before any listener or layout refers to it. All captions except the
     * placeholders and the Ping and Telnet texts come from the i18n/ManagerBundle resource bundle.
     */
    private void initComponents() {
        okButton = new JButton();
        toReadLabel = new JLabel();
        fromLabel = new JLabel();
        dateLabel = new JLabel();
        objectLabel = new JLabel();
        countLabel = new JLabel();
        fromValueLabel = new JLabel();
        dateValueLabel = new JLabel();
        objectValueLabel = new JLabel();
        deleteAllButton = new JButton();
        pingButton = new JButton();
        telnetButton = new JButton();
        advancedButton = new JButton();

        // Closing is handled by the listener below, so the close button behaves like OK rather
        // than hiding the dialog while messages are still queued.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                // Drops the message just read. The dialog hides only when nothing is left;
                // otherwise the next message replaces it in place.
                messages.remove(0);
                if (messages.isEmpty()) {
                    MessageDialog.this.setVisible(false);
                } else {
                    updateLabels();
                }
            }
        });

        okButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Same sequence as closing the window: remove the head, then hide or show the next
                // message.
                messages.remove(0);
                if (messages.isEmpty()) {
                    MessageDialog.this.setVisible(false);
                } else {
                    updateLabels();
                }
            }
        });

        toReadLabel.setFont(toReadLabel.getFont().deriveFont(Font.BOLD, toReadLabel.getFont().getSize()));
        toReadLabel.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("toread"));
        // These headings reuse the bold font already derived for toReadLabel, so all four headings
        // share one size and weight.
        fromLabel.setFont(toReadLabel.getFont().deriveFont(Font.BOLD, toReadLabel.getFont().getSize()));
        fromLabel.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("from"));

        dateLabel.setFont(toReadLabel.getFont().deriveFont(Font.BOLD, toReadLabel.getFont().getSize()));
        dateLabel.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("date"));

        objectLabel.setFont(toReadLabel.getFont().deriveFont(Font.BOLD, toReadLabel.getFont().getSize()));
        objectLabel.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("object"));

        // Placeholder texts. showMessage runs updateLabels before setVisible(true), so they are
        // replaced before the dialog appears.
        countLabel.setText("jLabel5");

        fromValueLabel.setText("jLabel6");

        dateValueLabel.setText("jLabel7");

        objectValueLabel.setText("jLabel8");

        deleteAllButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("deleteall"));
        deleteAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Empties the queue and hides the dialog. The next showMessage starts from an
                // empty queue, so its count reads 0.
                messages.removeAllElements();
                setVisible(false);
            }
        });

        pingButton.setText("Ping");
        pingButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });

        telnetButton.setText("Telnet");
        telnetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });

        advancedButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("advancedcontrol"));
        advancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });

        // Horizontally, a heading column sits beside a value column. The count and Delete All
        // share the top row across a gap that starts at 87 and can stretch. The extra button row
        // is indented by 34, and OK aligns to the trailing edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, okButton).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(toReadLabel, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE).add(fromLabel).add(dateLabel).add(objectLabel)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(objectValueLabel).add(dateValueLabel).add(fromValueLabel).add(layout.createSequentialGroup().add(countLabel).addPreferredGap(LayoutStyle.RELATED, 87, Short.MAX_VALUE).add(deleteAllButton)))))).add(layout.createSequentialGroup().add(34, 34, 34).add(pingButton).addPreferredGap(LayoutStyle.RELATED).add(telnetButton).addPreferredGap(LayoutStyle.RELATED).add(advancedButton))).addContainerGap()));
        // Vertically, there are four baseline-aligned rows, then a gap that starts at 38 and can
        // stretch, then the button row, and OK at the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.BASELINE).add(toReadLabel).add(countLabel).add(deleteAllButton)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(fromLabel).add(fromValueLabel)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(dateLabel).add(dateValueLabel)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(objectLabel).add(objectValueLabel)).addPreferredGap(LayoutStyle.RELATED, 38, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.BASELINE).add(pingButton).add(telnetButton).add(advancedButton)).addPreferredGap(LayoutStyle.RELATED).add(okButton).addContainerGap()));

        // Sizes the dialog to the layout's preferred size, which centerWindow then receives.
        pack();
    }
}
