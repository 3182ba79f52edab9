/*
 * Modal dialog for choosing sockets of one unit and sending it shutdown and restore times over the
 * owner's serial link. It reads serial and the unit's socket states from its owner, so the owner
 * must be an IRMSTools. Clicking a Socket tile flips its on flag and recomputes the mask shown in
 * hex in statusLabel. OK checks both times, marks the restore time as minutes when chosen, and
 * sends buildConfigure with the current mask. The dialog is always modal, whatever the modal
 * argument says.
 */
package Io;

import Venus.UPSnmp;

import com.galberio.nsio.IRSER;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ShutRestore extends JDialog
{
    private JPanel panel = new JPanel();
    private JLabel shutdownLabel = new JLabel();
    private JLabel statusLabel = new JLabel();
    JTextField shutdownField = new JTextField();
    private JLabel restoreLabel = new JLabel();
    JTextField restoreField = new JTextField();
    JComboBox unitBox = new JComboBox();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private JPanel socketPanel = new JPanel();
    /**
     * One tile per socket, index 0 to 7, matching bit positions in getSocketMask.
     */
    private Socket[] sockets = new Socket[8];
    int componentIndex;
    Image icon;

    public ShutRestore( Frame frame, String title, boolean modal, int index)
    {
        super(frame, title, true);
        // waitForAll blocks the constructor until the icon has loaded or failed, so paint can draw
        // it at once; the path is resolved relative to the UPSnmp class.
        MediaTracker tracker = new MediaTracker(this);
        icon = Toolkit.getDefaultToolkit().getImage(UPSnmp.class.getResource("img/io/iec.gif"));
        tracker.addImage(icon, 0);
        try
        {
            tracker.waitForAll();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Must be set before buildLayout, which reads the owner's unit at this index.
        componentIndex = index;
        // A layout failure is printed and the dialog is still returned.
        try
        {
            buildLayout();
            pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void buildLayout() throws Exception
    {
        // Both containers use absolute bounds; panel starts at x = -20, which moves its contents
        // 20 pixels left.
        panel.setLayout(null);
        getContentPane().setLayout(null);
        panel.setBounds(new Rectangle(-20, 78, 398, 194));
        shutdownLabel.setText("Time to shutdown");
        shutdownLabel.setBounds(new Rectangle(53, 21, 112, 21));
        shutdownField.setBounds(new Rectangle(175, 21, 90, 21));
        restoreLabel.setText("Time to restore");
        restoreLabel.setBounds(new Rectangle(53, 65, 112, 24));
        restoreField.setBounds(new Rectangle(175, 65, 92, 21));
        unitBox.setBounds(new Rectangle(290, 65, 90, 21));
        unitBox.addItem("sec.");
        unitBox.addItem("min.");
        okButton.setBounds(new Rectangle(70, 130, 100, 30));
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener()
                                    {
                                        public void actionPerformed(ActionEvent e)
                                        {
                                            try
                                            {
                                                // Non-numeric text throws NumberFormatException.
                                                // Out-of-range values throw the same exception, so
                                                // both cases show one message.
                                                int shutdownTime = Integer.parseInt(shutdownField.getText());
                                                int restoreTime = Integer.parseInt(restoreField.getText());
                                                if ((shutdownTime >= 0) && (restoreTime >= 0) &&
                                                    (shutdownTime <= 65534) && (restoreTime <= 32767))
                                                {
                                                    // Index 1 means minutes and sets bit 15, so 10
                                                    // minutes becomes 32778 (0x800A); the shutdown time
                                                    // has no unit flag.
                                                    if (unitBox.getSelectedIndex() > 0)
                                                        restoreTime += 32768;
                                                    // If serial is null, the send throws an exception
                                                    // that is caught and printed below; the dialog stays
                                                    // open after a send either way.
                                                    IRSER serial = ((IRMSTools) getOwner()).serial;
                                                    try
                                                    {
                                                        serial.send(
                                                                serial.buildConfigure(
                                                                        componentIndex,
                                                                        getSocketMask(),
                                                                        shutdownTime,
                                                                        restoreTime
                                                                )
                                                        );
                                                    }
                                                    catch (Exception e1)
                                                    {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                                else
                                                    throw new NumberFormatException();
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                                JOptionPane.showMessageDialog(
                                                       getOwner(),
                                                       new String[]  {
                                                               "Shutdown must be between 0 and 65534",
                                                               "Restore must be between 0 and 32767"
                                                       },
                                                       "IRMSTools", JOptionPane.ERROR_MESSAGE
                                                   );
                                            }
                                        }
                                    });
        cancelButton.setBounds(new Rectangle(270, 130, 100, 30));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
                                        {
                                            public void actionPerformed(ActionEvent e)
                                            {
                                                dispose();
                                            }
                                        });
        // Black strip with the eight tiles at x = 15 + 30i and the hex mask label at x = 280.
        socketPanel.setBackground(Color.black);
        socketPanel.setLayout(null);
        socketPanel.setBounds(new Rectangle(50, 30, 300, 30));
        statusLabel.setBounds(280, 5, 24, 16);
        statusLabel.setBackground(Color.green);
        statusLabel.setForeground(Color.white);
        socketPanel.add(statusLabel);
        for (int i = 0; i < 8; i++)
        {
            // Each tile's colour comes from the current state of the matching socket on the
            // owner's unit.
            sockets[i] = new Socket(
                        ((IRMSTools) getOwner()).components[componentIndex].
                        sockets[i].state);
            sockets[i].setBounds(15 + (i * 30), 5, 24, 16);
            socketPanel.add(sockets[i]);
        }
        panel.add(restoreField, null);
        panel.add(restoreLabel, null);
        panel.add(shutdownLabel, null);
        panel.add(shutdownField, null);
        panel.add(unitBox, null);
        panel.add(okButton, null);
        panel.add(cancelButton, null);
        getContentPane().add(socketPanel, null);
        getContentPane().add(panel, null);
    }

    /**
     * Walks sockets 7 down to 0, shifting before adding, so socket i lands in bit i: sockets 0 and
     * 2 on give 5, shown as "5". With socket 7 on the byte is negative, and toHexString
     * sign-extends it, so "ffffff80" is cut to "80". It also updates the label, so it runs on
     * every click as well as on OK.
     */
    final byte getSocketMask()
    {
        byte mask = 0;
        for (int i = 7; i >= 0; i--)
        {
            mask <<= 1;
            if (sockets[i].on)
                ++mask;
        }
        String statusHex = Integer.toHexString(mask);
        if (statusHex.length() > 2)
            statusHex = statusHex.substring(statusHex.length() - 2, statusHex.length());
        statusLabel.setText(statusHex);
        repaint();
        return mask;
    }

    /**
     * Clickable tile: state 0 is grey, 1 green, 2 light blue, and any other state leaves color
     * unset.
     */
    class Socket extends JComponent
    {
        private boolean on = false;
        private Color color;

        Socket(final int state)
        {
            switch (state)
            {
                case 0:
                    color = new Color(150, 150, 150);
                    break;
                case 1:
                    color = new Color(0, 240, 0);
                    break;
                case 2:
                    color = new Color(150, 150, 240);
            }
            addMouseListener(new MouseListener()
            {
                public void mousePressed(MouseEvent e)
                {
                    // Tiles for state 0 cannot be toggled, but the mask is still recomputed.
                    if (state != 0) on = !on;
                    getSocketMask();
                    Socket.this.repaint();
                }

                public void mouseReleased(MouseEvent e)
                {
                }

                public void mouseClicked(MouseEvent e)
                {
                }

                public void mouseExited(MouseEvent e)
                {
                }

                public void mouseEntered(MouseEvent e)
                {
                }
            });
        }

        public void paint(Graphics g)
        {
            // A tile that is on is painted white, covering its state colour.
            if (on)
                g.setColor(Color.white);
            else
                g.setColor(color);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(icon, 0, 0, 24, 16, this);
        }
    }

}
