/*
 * Modal dialog that lists preference panels by name in a split pane, with the chosen panel on the
 * right and OK and Cancel below. buildDialog fills the panels array that every other method loops
 * over, so it has to run before the dialog is shown, closed or refreshed. OK calls apply on each
 * panel, while Cancel and the close box call cancel on each, and all three then hide the dialog.
 * refreshPanels calls load on each panel.
 */
package com.galberio.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JPrefDialog extends javax.swing.JDialog {

	JList panelList = null;

	private JPrefPanel panels[];

	public JPrefDialog(java.awt.Frame owner, String title) {
		super(owner, title, true);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				for (int i = 0; i < panels.length; i++) {
					panels[i].cancel();
				}
				setVisible(false);
			}
		});
	}

	public final void refreshPanels() {
		for (int i = 0; i < panels.length; i++) {
			panels[i].load();
		}
	}

	public final void buildDialog(final Vector<JPrefPanel> prefPanels) {
		JButton okButton = new JButton(java.util.ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("OK"));
		JButton cancelButton = new JButton(java.util.ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("cancel"));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < panels.length; i++) {
					panels[i].apply();
				}
				setVisible(false);
			}
		});
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < panels.length; i++) {
					panels[i].cancel();
				}
				setVisible(false);
			}
		});
		final BorderTitlePanel titlePanel = new BorderTitlePanel();
		// Collect the panel names for the list
		String[] panelsNames = new String[prefPanels.size()];

		for (int i = 0; i < prefPanels.size(); i++) {
			// List positions match prefPanels positions, and the selection listener relies on this
			// to pick the panel to show.
			panelsNames[i] = (prefPanels.elementAt(i)).getName();
		}

		panelList = new JList(panelsNames);
		panelList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				titlePanel.titleLabel.setText("<html><font size=4>"
						+ ((String) panelList.getSelectedValue()) + "</B></html>");
				titlePanel.setCenter((JComponent) prefPanels.elementAt(panelList
						.getSelectedIndex()));
			}

		});

		panels = prefPanels.toArray(new JPrefPanel[] {});
		JScrollPane scrollPanelContainer = new JScrollPane(panelList);
		titlePanel.setPreferredSize(new Dimension(300, 450));

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				scrollPanelContainer, titlePanel);
		splitPane.setContinuousLayout(true);

		// The split pane spans all five columns of the single row. On the button row an empty
		// label fills the 460-pixel column, so OK and Cancel land in the two 90-pixel columns.
		FormLayout layout = new FormLayout("460, 10, 90, 10, 90", "");
		DefaultFormBuilder fb = new DefaultFormBuilder(layout);
		fb.setDefaultDialogBorder();
		fb.append(splitPane, 5);
		fb.appendSeparator();
		fb.append("");
		fb.append(okButton);
		fb.append(cancelButton);

		getContentPane().add(fb.getPanel());
		// Selecting the first entry fires the listener, so the first panel and its title are shown
		// from the start.
		panelList.setSelectedIndex(0);

	}

}
