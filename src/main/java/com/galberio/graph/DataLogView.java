/*
 * A read-only text area fills the dialog, with an open button underneath. The button lets the user
 * pick a file and replaces the text with its contents; a read error is shown in a message box
 * instead.
 */
package com.galberio.graph;

import com.galberio.util.ExampleFileFilter;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a data log file, chosen with the open button, as text.
 */
public class DataLogView extends JDialog {

    private final JTextArea text = new JTextArea(25, 80);

    public DataLogView(Frame parent, boolean modal) {
        super(parent, "Data Log", modal);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        JButton open = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("apri"));
        open.addActionListener(e -> open());
        getContentPane().add(open, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    private void open() {
        // The chooser starts in the working directory and lists .log files.
        JFileChooser chooser = new JFileChooser(".");
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("log");
        filter.setDescription("Data log");
        chooser.setFileFilter(filter);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        try {
            // The whole file is read at once, and ISO-8859-1 turns each byte into one char, so no
            // byte fails to decode.
            text.setText(new String(Files.readAllBytes(chooser.getSelectedFile().toPath()), StandardCharsets.ISO_8859_1));
            // Scrolls back to the top after the text is replaced.
            text.setCaretPosition(0);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }
}
