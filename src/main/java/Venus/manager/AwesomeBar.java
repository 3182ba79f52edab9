/*
 * Builds a search field whose popup lists the tree nodes whose text contains the query, and jumps
 * to a node when one is picked. Pressing Enter walks the shared tree model, filters it, fills the
 * list and shows the popup. Picking a result points the map at the node's parent, schedules a
 * poll, marks and selects the node, hides the popup and copies the node's text into the field.
 */
package Venus.manager;

import Venus.UPSnmp;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.JXSearchField;

public class AwesomeBar {

    static void awesomeBar(JPanel temppane, ManagerUI managerui) { //search field popup
        final JXList list = new JXList();
        final JPopupMenu popup = new JPopupMenu();
        popup.add(new JScrollPane(list));
        // A non-focusable popup leaves keyboard focus in the search field while the results are
        // shown.
        popup.setFocusable(false);

        final JXSearchField searchField = new JXSearchField();
        temppane.add(searchField);
        searchField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) { //get matching nodes and display them in the popup menu
                // Preorder walk starting at the root, so the root itself is also a candidate
                // match.
                Enumeration enumeration = ((SnmpTreeNode) ManagerUI.getTreeModel().getRoot()).preorderEnumeration();
                Vector<SnmpTreeNode> listnodes = new Vector<SnmpTreeNode>();
                while (enumeration.hasMoreElements()) {
                    SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
                    // Matching is a case-sensitive substring test on each node's toString text.
                    if (node.toString().contains(searchField.getText())) {
                        listnodes.add(node);
                    }
                }
                list.setListData(listnodes);
                // A y offset equal to the field's height places the popup just below it.
                popup.show(searchField, 0, searchField.getHeight());
            }
        });
        list.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) { //handle click of search results
                // The listener also fires when setListData clears the selection; then xnode is
                // null and the event is ignored.
                SnmpTreeNode xnode = (SnmpTreeNode) list.getSelectedValue();
                if (xnode == null) {
                    return;
                }
                // The map shows the area that contains the node, which is its parent.
                managerui.mapPane.setArea((SnmpTreeNode) xnode.getParent(), managerui.mapPane.treeModel);
                UPSnmp.schedulePoll(false, managerui.delay);
                managerui.mapPane.setMonitored(xnode);
                managerui.startLoading();
                UPSnmp.selectNode(xnode, true);
                popup.setVisible(false);
                searchField.setText(((SnmpTreeNode) list.getSelectedValue()).toString());
            }
        });
        searchField.setRecentSearchesSaveKey("powernetguard.awesome.search");

        // Rollover must be enabled for the ROLLOVER_ROW highlighter below to react.
        list.setRolloverEnabled(true); //configure rendering
        list.setCellRenderer(new DefaultListRenderer());
        list.addHighlighter(new ColorHighlighter(HighlightPredicate.ALWAYS, null, Color.GRAY));
        // Rows get a gray background, and the row under the mouse gets a black one.
        list.addHighlighter(new ColorHighlighter(HighlightPredicate.ROLLOVER_ROW, null, Color.BLACK));
        temppane.add(searchField);
    }
}
