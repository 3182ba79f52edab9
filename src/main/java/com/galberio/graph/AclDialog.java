/*
 * Lets the user edit, in a modal dialog, a list of host names or IP addresses held in a Vector
 * that the caller supplies and keeps. Add checks the text field with InetAddress.getByName and
 * appends the entry, Delete removes the selected entry, and after each change a new JList over the
 * same Vector replaces the one in the scroll pane. OK only hides the dialog, after which the
 * caller reads its Vector.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AclDialog extends JDialog {

    private JPanel mainPanel = new JPanel();
    private JPanel listPanel = new JPanel();
    private Border border;
    private TitledBorder titledBorder;
    JList list;
    private JButton addButton = new JButton();
    JTextField ipField = new JTextField();
    private JButton deleteButton = new JButton();
    private JButton okButton = new JButton();
    JScrollPane scrollPane;
    Vector<String> v;
    ResourceBundle b;

    public AclDialog(Frame owner, String s, boolean modal, Vector<String> vv) {
        // super always gets true, so the dialog is modal whatever value modal holds.
        super(owner, s, true);

        // The caller's Vector is kept by reference, so every add and delete changes it directly.
        v = vv;

        // Any exception while building the dialog is printed, and the dialog is left as far as it
        // got.
        try {
            // get the language bundle
            b = ResourceBundle.getBundle("i18n/ups");
            border = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134));
            titledBorder = new TitledBorder(border, b.getString("Manager"));
            mainPanel.setLayout(null);

            listPanel.setBorder(titledBorder);
            listPanel.setBounds(new Rectangle(10, 16, 450, 279));
            listPanel.setLayout(null);
            addButton.setText(b.getString("Add"));
            addButton.setBounds(new Rectangle(11, 305, 102, 25));
            addButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    ipField.getText();

                    try {
                        // getByName accepts an IP literal or a resolvable name; an unknown host
                        // shows the wrongip message and adds nothing. Duplicates are not checked.
                        InetAddress.getByName(ipField.getText());

                        ipField.getText();
                        v.addElement(ipField.getText());
                        // A fresh JList is built over v and swapped into the viewport, so the
                        // display shows the changed Vector.
                        list = new JList(v);
                        scrollPane.getViewport().setView(list);
                    } catch (UnknownHostException ex) {
                        JOptionPane.showMessageDialog(AclDialog.this, b.getString("wrongip"), "Upsetup", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                }
            });

            ipField.setText("127.0.0.1");
            ipField.setBounds(new Rectangle(126, 308, 136, 21));

            deleteButton.setText(b.getString("Delete"));
            deleteButton.setBounds(new Rectangle(10, 338, 102, 25));
            deleteButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // With no selection the index is -1, so the user is told to pick an entry and
                    // nothing is removed.
                    if (list.getSelectedIndex() == -1) {
                        JOptionPane.showMessageDialog(AclDialog.this, b.getString("selectaman"), "Upsetup", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // The list index matches the Vector index because the JList is built from v
                    // itself.
                    v.removeElementAt(list.getSelectedIndex());

                    list = new JList(v);
                    scrollPane.getViewport().setView(list);

                }
            });
            okButton.setText(b.getString("OK"));
            okButton.setBounds(new Rectangle(279, 308, 179, 55));
            okButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    AclDialog.this.setVisible(false);
                }
            });


            // The list and scroll pane are created after the listeners are attached; this works
            // because the listeners only run once the dialog is shown.
            list = new JList(v);
            scrollPane = new JScrollPane(list);
            scrollPane.setBounds(new Rectangle(9, 17, 432, 255));
            scrollPane.getViewport().setView(list);
            this.getContentPane().add(mainPanel);
            mainPanel.add(listPanel, null);
            listPanel.add(scrollPane, null);
            mainPanel.add(addButton, null);
            mainPanel.add(deleteButton, null);
            mainPanel.add(ipField, null);
            mainPanel.add(okButton, null);
            mainPanel.setPreferredSize(new Dimension(470, 375));

            pack();


        } //try
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }//AclDialog
}
