/*
 * Shows the event log as a read-only, five-column table with the newest entry first, plus buttons
 * to clear it, export it as text and close the enclosing dialog. The constructor fills lines from
 * event.log, and each change (addLine, a clear) rebuilds the table model from lines through
 * refreshTable. Each entry holds five tab- or newline-separated tokens: a +/- marker shown as an
 * icon, then gravity, time, device and event. Clearing goes through the EventLog given to
 * setEventLog when one is set; otherwise event.log is overwritten directly.
 */
package com.galberio.graph;

import Phobos.TT2.EventLogRenderer;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;

import com.galberio.util.EventLog;
import com.galberio.util.ExampleFileFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class EventLogView2 extends JPanel {

    /**
     * These are static and shared by all instances, and each constructor reloads them. The model's
     * getValueAt reads them when cells are rendered, so loading them after the first refreshTable
     * is enough.
     */
    static Image addIcon;
    static Image forbiddenIcon;
    private Vector<String> lines;
    private EventLog eventLog;
    /**
     * These are the cell strings of the current model. The model's getValueAt reads this field
     * rather than its own data vector, so it shows what the last refreshTable built.
     */
    Object[][] rows;
    private JButton clearButton;
    private JButton exportButton;
    private JScrollPane scrollPane;
    private JTable table;

    public EventLogView2() {
        lines = new Vector<String>();
        // loadLog runs before the table exists. The refreshTable call further down turns the
        // loaded lines into the first model.
        loadLog();
        clearButton = new JButton();
        exportButton = new JButton();
        scrollPane = new JScrollPane();
        table = new JTable();

        setLayout(new BorderLayout());
        final JPanel bottomPanel = new JPanel();
        Dimension d2 = new Dimension(100, 25);
        clearButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("clear"));
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // A user without the privileged flag gets an error dialog, and nothing is cleared.
                if (ManagerUI.currentUser.privileged == false) {
                    JOptionPane.showMessageDialog(EventLogView2.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                int resp = JOptionPane.showConfirmDialog(EventLogView2.this, ResourceBundle.getBundle("i18n/ups").getString("areyousure"), "PowerNETGuard", JOptionPane.OK_CANCEL_OPTION);
                // Only OK clears; Cancel or closing the dialog keeps the lines and the file.
                if (resp == JOptionPane.OK_OPTION) {
                    // The in-memory lines are dropped first, so the table still empties if
                    // clearing the file fails below.
                    lines.removeAllElements();

                    try {
                        if (eventLog != null) {
                            eventLog.clear();
                        } else {
                            // Without an EventLog, the file is truncated and a single byte, 0xFF
                            // (the low eight bits of -1), is written in its place.
                            FileOutputStream fos = new FileOutputStream("event.log");
                            fos.write(-1);
                            //write to the file
                            fos.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    refreshTable();
                }
            }
        });
        bottomPanel.add(clearButton);


        clearButton.setPreferredSize(d2);
        exportButton.setText(ResourceBundle.getBundle("i18n/ups").getString("export"));
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    JFileChooser fileChooser = new JFileChooser();
                    ExampleFileFilter filter = new ExampleFileFilter();
                    filter.addExtension("txt");
                    filter.setDescription(ResourceBundle.getBundle("i18n/ups").getString("textfile"));
                    fileChooser.setFileFilter(filter);
                    int returnVal = fileChooser.showSaveDialog(EventLogView2.this);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = fileChooser.getSelectedFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        String data = "";
                        // Every entry needs at least five tokens. A shorter one makes nextToken
                        // throw, the catch prints the error, and the chosen file stays empty
                        // because data is only written after the loop. Entries come out oldest
                        // first, tab-separated, with CRLF line ends, and any tokens past the fifth
                        // are dropped.
                        for (int i = 0; i < lines.size(); i++) {
                            String elementAt = lines.elementAt(i);
                            StringTokenizer stringTokenizer = new StringTokenizer(elementAt, "\t\n");

                            data += stringTokenizer.nextToken() + "\t";
                            data += stringTokenizer.nextToken() + "\t";
                            data += stringTokenizer.nextToken() + "\t";
                            data += stringTokenizer.nextToken() + "\t";
                            data += stringTokenizer.nextToken() + "\r\n";
                        }

                        fos.write(data.getBytes());
                        //write to the file
                        fos.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        bottomPanel.add(exportButton);



        exportButton.setPreferredSize(d2);
        JButton esci = new JButton();
        esci.setPreferredSize(d2);
        esci.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("esci"));
        // This assumes the panel sits in a JDialog: the root pane's parent is cast to JDialog, and
        // the cast throws ClassCastException in any other window.
        esci.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((JDialog) EventLogView2.this.getRootPane().getParent()).dispose();
            }
        });
        bottomPanel.add(esci);


        esci.setPreferredSize(d2);
        refreshTable();

        scrollPane.setViewportView(table);
        add(scrollPane);
        add(bottomPanel, BorderLayout.SOUTH);
        // getColumnClass reports Image.class for column 0, which is what sends those icons to this
        // renderer.
        table.setDefaultRenderer(Image.class, new EventLogRenderer());
        Toolkit tk = Toolkit.getDefaultToolkit();
        addIcon = tk.getImage(UPSnmp.class.getResource("img/add.png"));
        forbiddenIcon = tk.getImage(UPSnmp.class.getResource("img/forbidden.png"));
    }

    /**
     * Setting an EventLog is optional. Until one is set, clearing writes event.log directly.
     */
    public final void setEventLog(EventLog eventLog) {
        this.eventLog = eventLog;
    }

    /**
     * Reads event.log as UTF-8, as EventLog writes it. A line is stored when the next char is
     * '\n', so the newline starts the following entry, and trailing text without a final newline
     * is never stored.
     */
    private void loadLog() {
        try {
            // A missing or unreadable file is caught below, which leaves lines empty and the table
            // with no rows.
            InputStreamReader fileInputStream = new InputStreamReader(new FileInputStream("event.log"), "UTF-8");
            int c = fileInputStream.read();
            String str = "";
            while (c != -1) {
                str += (char) c;
                c = fileInputStream.read();
                if (c == '\n') {
                    lines.add(str);
                    str = "";
                }
            }
            fileInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ln must have the same five-token form as a file entry. Because refreshTable reverses the
     * order, the appended line appears at the top of the table.
     */
    public final void addLine(String ln) {

        lines.add(ln);
        refreshTable();
    }

    private void refreshTable() {

        rows = new Object[lines.size()][5];
        try {
            for (int i = 0; i < lines.size(); i++) {
                // Every cell starts as "". If an entry runs out of tokens, the rows not yet filled
                // hold empty strings instead of nulls, so getValueAt can still call equals on
                // column 0.
                rows[i][0] = "";
                rows[i][1] = "";
                rows[i][2] = "";
                rows[i][3] = "";
                rows[i][4] = "";
            }
            // newest entries first
            for (int i = 0; i < lines.size(); i++) {
                String elementAt = lines.elementAt(i);
                StringTokenizer stringTokenizer = new StringTokenizer(elementAt, "\t\n");

                // Entry i goes to row size-1-i: with three lines, lines[0] lands in row 2 and
                // lines[2] in row 0. The \n delimiter drops the leading newline that loadLog
                // leaves on each stored entry. A bad entry stops the loop, and the rows above it
                // stay blank.
                rows[lines.size() - 1 - i][0] = stringTokenizer.nextToken();
                rows[lines.size() - 1 - i][1] = stringTokenizer.nextToken();
                rows[lines.size() - 1 - i][2] = stringTokenizer.nextToken();
                rows[lines.size() - 1 - i][3] = stringTokenizer.nextToken();
                rows[lines.size() - 1 - i][4] = stringTokenizer.nextToken();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        table.setModel(new DefaultTableModel(rows, new String[]{
                    "+/-", ResourceBundle.getBundle("i18n/ManagerBundle").getString("gravity"), ResourceBundle.getBundle("i18n/ups").getString("Time"), ResourceBundle.getBundle("i18n/ups").getString("Device"), ResourceBundle.getBundle("i18n/ups").getString("Event")}) {

            public Object getValueAt(int row, int column) {
                String rowElement = (String) rows[row][column];
                if (column == 0) {
                    // Only an exact "+" gets the add icon. "-" and anything else, including a
                    // blank cell, get the forbidden icon.
                    if (rowElement.equals("+")) {
                        return addIcon;
                    } else {
                        return forbiddenIcon;
                    }
                } else {
                    return rowElement;
                }
            }

            public Class<?> getColumnClass(int columnIndex) {

                if (columnIndex == 0) {
                    return Image.class;
                } else {
                    return String.class;
                }
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        // A new model makes the table rebuild its columns, which discards earlier widths, so the
        // widths are set again on every call.
        table.getColumnModel().getColumn(0).setPreferredWidth(10);
        table.getColumnModel().getColumn(1).setPreferredWidth(35);
        table.getColumnModel().getColumn(2).setPreferredWidth(180);
        table.getColumnModel().getColumn(3).setPreferredWidth(100);
        table.getColumnModel().getColumn(4).setPreferredWidth(160);
    }
}
