/*
 * Modal dialog that offers the name of each installed UPS row in a combo box and writes the chosen
 * name into a caller-owned list model. With append set, OK adds the name to the end of the list;
 * otherwise it replaces the entry at index. Cancel and window closing dispose the dialog without
 * touching the list.
 */
package com.galberio.graph;

import com.galberio.InstalledUps;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class Selups extends JDialog
{

    public Selups(Frame frame, boolean flag, boolean flag1, int i, DefaultListModel defaultlistmodel, UpsTableModel upstablemodel)
    {
        super(frame, true);
        // The list model is changed in place, so the caller sees the result once the modal dialog
        // returns.
        list = defaultlistmodel;
        model = upstablemodel;
        append = flag1;
        index = i;
        initComponents();
    }

    private UpsTableModel model;
    DefaultListModel list;
    boolean append;
    int index;
    private JLabel selectLabel;
    private JComboBox upsCombo;
    private JButton okButton;
    private JButton cancelButton;


    private void initComponents()
    {
        selectLabel = new JLabel();
        upsCombo = new JComboBox();
        okButton = new JButton();
        cancelButton = new JButton();
        getContentPane().setLayout(null);
        addWindowListener(new WindowAdapter() {

            @Override
			public void windowClosing(WindowEvent windowevent)
            {
                setVisible(false);
                dispose();
            }

        });
        selectLabel.setText(java.util.ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("Selups.jLabel1.text"));
        getContentPane().add(selectLabel);
        selectLabel.setBounds(10, 20, 80, 30);
        // Combo order follows the row order of the table model; with no rows the combo is empty
        // and its selection is null, which is then what OK stores.
        Enumeration enumeration = model.rows.elements();
        while(enumeration.hasMoreElements())
        {
            InstalledUps installedups = (InstalledUps)enumeration.nextElement();
            upsCombo.addItem(installedups.upsName);
        }
        getContentPane().add(upsCombo);
        upsCombo.setBounds(100, 30, 170, 20);
        okButton.setText(java.util.ResourceBundle.getBundle("i18n/ups").getString("OK"));
        okButton.addActionListener(new ActionListener() {

        	@Override
			public void actionPerformed(ActionEvent actionevent)
            {
                // When append is false, index must be a valid position in the list, or
                // setElementAt throws.
                if(append)
                    list.addElement(upsCombo.getSelectedItem());
                else
                    list.setElementAt(upsCombo.getSelectedItem(), index);
                dispose();
            }

        });
        getContentPane().add(okButton);
        okButton.setBounds(30, 80, 110, 30);
        cancelButton.setText(java.util.ResourceBundle.getBundle("i18n/ups").getString("Cancel"));
        cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent actionevent)
            {
                dispose();
            }

        });
        getContentPane().add(cancelButton);
        cancelButton.setBounds(150, 80, 110, 30);
    }
}
