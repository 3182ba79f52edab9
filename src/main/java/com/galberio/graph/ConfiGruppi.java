/*
 * Edits the shared groups vector in place through a combo box of group numbers and two lists bound
 * to the selected group's models. Each group is a Vector of two DefaultListModel objects: index 0
 * for UPS names and index 1 for actions. The Selups and ParAct dialogs receive the live model, so
 * what they add lands in the group directly. The enabled check box writes options.enabledGroups on
 * every click, not on OK; OK only closes the dialog.
 */
package com.galberio.graph;

import Venus.UPSetup;

import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Editor of the UPS groups of parallel operation. Each entry of groups is one group: a Vector of
 * two list models, the names of its UPS (picked with Selups) and its parallel actions (edited with
 * ParAct). Changes go straight into groups, which UPSetup saves to groups.ser.
 */
public class ConfiGruppi extends JDialog {

    /**
     * The caller's vector, not a copy; every add and delete here changes it directly.
     */
    private final Vector<Object> groups;
    /**
     * Items are the numbers 1..n and match positions in groups, so a selected index is also the
     * group index.
     */
    private final JComboBox groupCombo = new JComboBox();
    private final JList upsList = new JList();
    private final JList actionList = new JList();

    public ConfiGruppi(final Frame parent, boolean modal, final UpsTableModel upsModel, Vector<Object> groups,
            final UPSetup.ParallelBoolean options) {
        super(parent, modal);
        this.groups = groups;
        ResourceBundle bundle = ResourceBundle.getBundle("i18n/ups");
        // With no layout manager, every child is placed by the add helper below with fixed bounds.
        getContentPane().setLayout(null);

        final JCheckBox enabledCheck = new JCheckBox(bundle.getString("funzpar"), options.enabledGroups);
        enabledCheck.addActionListener(e -> options.enabledGroups = enabledCheck.isSelected());
        add(enabledCheck, 10, 10, 340, 25);

        for (int i = 0; i < groups.size(); i++)
            groupCombo.addItem(Integer.valueOf(i + 1));
        groupCombo.addActionListener(e -> showGroup());
        add(groupCombo, 10, 45, 120, 25);
        JButton newGroup = new JButton(bundle.getString("Add"));
        newGroup.addActionListener(e -> {
            Vector<DefaultListModel> group = new Vector<DefaultListModel>();
            group.add(new DefaultListModel());
            group.add(new DefaultListModel());
            this.groups.add(group);
            groupCombo.addItem(Integer.valueOf(this.groups.size()));
            // Selecting the new last item fires the combo's listener, which binds the lists to the
            // empty models.
            groupCombo.setSelectedIndex(this.groups.size() - 1);
        });
        add(newGroup, 140, 45, 100, 25);
        JButton deleteGroup = new JButton(bundle.getString("Delete"));
        deleteGroup.addActionListener(e -> {
            int i = groupCombo.getSelectedIndex();
            if (i >= 0) {
                // Only the last combo item is removed, since labels are positions: after deleting
                // group 2 of 3, the items read 1 and 2 and item 2 now stands for the former group
                // 3.
                this.groups.remove(i);
                groupCombo.removeItemAt(groupCombo.getItemCount() - 1);
                showGroup();
            }
        });
        add(deleteGroup, 250, 45, 100, 25);

        add(new JScrollPane(upsList), 10, 80, 165, 200);
        add(new JScrollPane(actionList), 185, 80, 165, 200);
        JButton addUps = new JButton(bundle.getString("Add"));
        addUps.addActionListener(e -> {
            // With no group selected there is no model to fill, so the dialog is not opened.
            if (model(0) != null)
                new Selups(parent, true, true, 0, model(0), upsModel).setVisible(true);
        });
        add(addUps, 10, 285, 80, 25);
        JButton deleteUps = new JButton(bundle.getString("Delete"));
        deleteUps.addActionListener(e -> removeSelected(upsList, 0));
        add(deleteUps, 95, 285, 80, 25);
        JButton addAction = new JButton(bundle.getString("Add"));
        addAction.addActionListener(e -> {
            if (model(1) != null)
                new ParAct(parent, true, false, 0, model(1)).setVisible(true);
        });
        add(addAction, 185, 285, 80, 25);
        JButton deleteAction = new JButton(bundle.getString("Delete"));
        deleteAction.addActionListener(e -> removeSelected(actionList, 1));
        add(deleteAction, 270, 285, 80, 25);

        JButton ok = new JButton(bundle.getString("OK"));
        ok.addActionListener(e -> dispose());
        add(ok, 135, 320, 90, 30);
        showGroup();
    }

    private void add(java.awt.Component c, int x, int y, int w, int h) {
        getContentPane().add(c);
        c.setBounds(x, y, w, h);
    }

    /** List model 0 (UPS names) or 1 (actions) of the selected group, null with no group. */
    private DefaultListModel model(int which) {
        int i = groupCombo.getSelectedIndex();
        // Each group element is cast to a Vector whose entries 0 and 1 must be DefaultListModel
        // objects.
        return i < 0 ? null : (DefaultListModel) ((Vector<?>) groups.elementAt(i)).elementAt(which);
    }

    private void removeSelected(JList list, int which) {
        int i = list.getSelectedIndex();
        // With no group, the list shows a throwaway empty model and setModel clears the selection,
        // so i stays -1 and the null model is not reached.
        if (i >= 0)
            model(which).remove(i);
    }

    private void showGroup() {
        // An empty unstored model stands in while there are no groups, so the lists show nothing
        // and keep no edits.
        upsList.setModel(model(0) == null ? new DefaultListModel() : model(0));
        actionList.setModel(model(1) == null ? new DefaultListModel() : model(1));
    }
}
