/*
 * Reads the first 31 objects of ConfigIRMS.xml and shows the first 30 in a two-column form.
 * Booleans get a check box and everything else gets a text field. OK writes all read objects back
 * in the same order, taking each from its field where there is one. Objects without a field are
 * written back unchanged.
 */
package Io;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Connection settings of IRMSTools: edits ConfigIRMS.xml, keeping the order IRMSTools.loadConfig
 * reads it in (serial flag, port, retries, interval, two communities, 8 hosts, 8 labels, 8
 * enabled flags, thresholds), then restarts the polling.
 */
public class ConfigConnection extends JDialog {

    private static final String[] NAMES = {"Serial connection", "Serial port", "SNMP retries", "Poll interval (s)",
            "Read community", "Write community"};

    /**
     * Decoded objects in file order; their count sets how many objects OK writes.
     */
    private final List<Object> values = new ArrayList<Object>();
    /**
     * Parallel to the first entries of values: fields.get(i) edits values.get(i).
     */
    private final List<JComponent> fields = new ArrayList<JComponent>();

    public ConfigConnection(final IRMSTools tools) {
        super(tools, "Connection settings", true);
        try {
            XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream("ConfigIRMS.xml")));
            // When the file is missing or short, the error message is shown and the form holds
            // only what was read before the failure.
            for (int i = 0; i < 31; i++)
                values.add(decoder.readObject());
            decoder.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(tools, "Cannot read ConfigIRMS.xml", "IRMSTools", JOptionPane.ERROR_MESSAGE);
        }
        JPanel form = new JPanel(new GridLayout(0, 2));
        // The 31st object gets no field, so it passes through the save untouched.
        for (int i = 0; i < 30 && i < values.size(); i++) {
            Object v = values.get(i);
            JComponent field = v instanceof Boolean ? new JCheckBox("", (Boolean) v) : new JTextField(String.valueOf(v));
            // Indexes 6 to 13 are hosts, 14 to 21 labels and 22 to 29 enabled flags, each numbered
            // 1 to 8. For example, i = 15 gives "Label " + (9 % 8 + 1) = "Label 2".
            form.add(new JLabel(i < 6 ? NAMES[i] : (i < 14 ? "Host " : i < 22 ? "Label " : "Enabled ") + ((i - 6) % 8 + 1)));
            form.add(field);
            fields.add(field);
        }
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            try {
                XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream("ConfigIRMS.xml")));
                for (int i = 0; i < values.size(); i++) {
                    Object f = i < fields.size() ? fields.get(i) : null;
                    // A text field saves its text as a String whatever type it was read as. An
                    // index past the fields keeps the object read.
                    encoder.writeObject(f instanceof JCheckBox ? (Object) ((JCheckBox) f).isSelected()
                            : f instanceof JTextField ? ((JTextField) f).getText() : values.get(i));
                }
                encoder.close();
                // The dialog closes and tools.stop runs only after the encoder has closed without
                // an exception.
                dispose();
                tools.stop();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Cannot write ConfigIRMS.xml", "IRMSTools", JOptionPane.ERROR_MESSAGE);
            }
        });
        getContentPane().add(new JScrollPane(form), BorderLayout.CENTER);
        getContentPane().add(ok, BorderLayout.SOUTH);
        setSize(420, 600);
        setLocationRelativeTo(tools);
    }
}
