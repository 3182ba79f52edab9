/*
 * Edits a working copy of the user list, taken from UserAdmin the first time rows are built, and
 * writes it back together with the default-user index only in apply. The table is rebuilt from
 * that list after every change, and its first column, a checkbox, marks the default user. New and
 * Edit record in editIndex where the edit dialog's result belongs, and saveUser puts it there.
 * Delete removes the selected row and shifts the default index.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.galberio.swing.LoginUser;
import com.galberio.swing.UserAdmin;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class PrefUsers extends JPrefPanel implements TableModelListener {
    JTable userTable = new JTable();
    /**
     * Working copy; it stays null until the first buildRows call, which the constructor triggers
     * through refreshTable.
     */
    private Vector<LoginUser> users;
    private int defaultUserIndex;

    // -1 means a new user is being added
    int editIndex = -1;

    public PrefUsers() {
        JScrollPane scroller = new JScrollPane();

        JButton newButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("addnew"));
        JButton editButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("edit"));
        JButton deleteButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("Delete"));

        scroller.getViewport().add(userTable);
        scroller.setPreferredSize(new Dimension(100, 380));
        refreshTable();

        newButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                editIndex = -1;

                new EditUser(null, null, PrefUsers.this, true).setVisible(true);
            }
        });

        editButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                // Needs a selected row: with none the index is -1 and elementAt throws.
                editIndex = userTable.getSelectedRow();

                new EditUser(null, users.elementAt(editIndex), PrefUsers.this, true).setVisible(true);
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                // Needs a selected row; -1 throws. The default index follows its user (the one
                // before it when the default user itself is deleted).
                int row = userTable.getSelectedRow();
                users.removeElementAt(row);
                // With users A, B and C and C the default (2), deleting B (row 1) gives 1, still
                // C; deleting C itself also gives 1, now B.
                if (defaultUserIndex >= row && defaultUserIndex > 0)
                    defaultUserIndex--;
                refreshTable();
            }
        });

        FormLayout layout = new FormLayout(
                "200,10,90,10,90,10,90");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();

        builder.append(scroller, 7);
        builder.append("");
        builder.append(newButton, editButton, deleteButton);

        add(builder.getPanel());
    }

    public final void refreshTable() {
        // Each refresh builds a new model, so the listener at the end has to be added again every
        // time.
        userTable.setModel(new DefaultTableModel(
                buildRows(),
                new String[]{ResourceBundle.getBundle("i18n/ManagerBundle").getString("defuser"), ResourceBundle.getBundle("i18n/ups").getString("username"), ResourceBundle.getBundle("i18n/ups").getString("Description")}
        ) {

            private boolean[] editableColumns = new boolean[]{
                    true, false, false
            };

            @Override
			public Class getColumnClass(int column) {
                // The type is taken from row 0, so column 0 reports Boolean and is drawn as a
                // checkbox.
                return getValueAt(0, column).getClass();
            }

            @Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
                return editableColumns[columnIndex];
            }
        });

        userTable.getModel().addTableModelListener(this);
    }

    private Object[][] buildRows() {
        if (users == null) {
            users = UserAdmin.cloneUser();
            defaultUserIndex = UserAdmin.defaultUserI;
        }

        Object[][] rows = new Object[users.size()][3];
        for (int i = 0; i < users.size(); i++) {
            // Only the row at defaultUserIndex holds true, so at most one box is ticked.
            rows[i][0] = (i == defaultUserIndex);
            rows[i][1] = users.elementAt(i).name;
            rows[i][2] = users.elementAt(i).description;
        }
        return rows;
    }

    public final void saveUser(LoginUser loginUser) {
        // -1, set by New, appends; any other value replaces the row Edit opened.
        if (editIndex == -1)
            users.add(loginUser);
        else
            users.setElementAt(loginUser, editIndex);
        refreshTable();
    }

    @Override
	public String getName() {
        return "Users";
    }

    @Override
	public final void apply() {
        // The only step that changes UserAdmin; cancel and load leave the working copy as it is.
        UserAdmin.saveUsers(users, defaultUserIndex);
    }

    @Override
	public final void cancel() {
    }

    @Override
	public final void load() {
    }

    public void tableChanged(TableModelEvent tableModelEvent) {
        // The clicked checkbox belongs to the selected row, so ticking or unticking it makes that
        // row the default; the rebuild then shows one tick, e.g. with default 0, ticking row 3
        // leaves only row 3 ticked.
        defaultUserIndex = userTable.getSelectedRow();
        refreshTable();
    }
}
