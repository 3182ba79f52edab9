/*
 * Shows a text area passed in by the caller inside a scrolling frame, with an OK button that
 * closes the frame and an Export button that saves the area's text to a file the user picks. The
 * frame holds the caller's own JTextArea rather than a copy, so the export writes whatever text it
 * holds when the button is clicked. The title-bar close and OK both end in dispose.
 */
package com.galberio.graph;

import com.galberio.awt.Framer;
import com.galberio.util.ExampleFileFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EventLogView extends JFrame {

    private JTextArea j;
    private JButton okButton;
    private JButton exportButton;
    private JScrollPane jsp;

    /**
     * f supplies only the window icon and must be non-null. j is placed straight into this frame's
     * scroll pane, and Swing removes a component from any container that held it before.
     */
    public EventLogView(String title, Frame f, JTextArea j) {
        super.setTitle(title);
        setIconImage(f.getIconImage());
        this.j = j;
        okButton = new JButton();
        exportButton = new JButton();
        jsp = new JScrollPane();

        getContentPane().setLayout(new BorderLayout());
        final JPanel bottomPanel = new JPanel();
        // The title-bar close hides and then disposes the frame. OK below only disposes, which
        // also hides the window, so both paths end the same way.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });
        okButton.setText(ResourceBundle.getBundle("i18n/ups").getString("OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                dispose();
            }
        });

        bottomPanel.add(okButton);
        Dimension preferredSize1 = new Dimension(100, 25);
        okButton.setPreferredSize(preferredSize1);
        exportButton.setText(ResourceBundle.getBundle("i18n/ups").getString("export"));
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    JFileChooser fileChooser = new JFileChooser();
                    ExampleFileFilter filter = new ExampleFileFilter();
                    // The filter only narrows what the dialog lists. The chosen name is used
                    // exactly as typed, so no .txt extension is added.
                    filter.addExtension("txt");
                    filter.setDescription(ResourceBundle.getBundle("i18n/ups").getString("textfile"));
                    fileChooser.setFileFilter(filter);
                    int returnVal = fileChooser.showSaveDialog(EventLogView.this);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = fileChooser.getSelectedFile();
                        // FileOutputStream truncates an existing file on open, so its old contents
                        // are replaced without a prompt.
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(j.getText().getBytes());
                        //write to the file
                        fos.close();
                    }
                } catch (Exception ex) {
                    // Any failure, such as an unwritable path, is only printed to standard error;
                    // the user sees no message.
                    ex.printStackTrace();
                }
            }
        });
        bottomPanel.add(exportButton);
        Dimension preferredSize2 = new Dimension(100, 25);
        exportButton.setPreferredSize(preferredSize2);

        bottomPanel.setBounds(10, 220, 500, 35);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);

        jsp.setViewportView(j);
        getContentPane().add(jsp);

        pack();
        Framer.centerWindow(this, 530, 300);
    }
}
