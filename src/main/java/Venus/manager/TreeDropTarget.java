/*
 * Accepts drops of device-tree nodes and moves each dropped node under the target. dragEnter and
 * dragOver give live feedback, and drop repeats the same test: the node nearest the pointer must
 * be a dummy node outside the dragged subtree, which is read from TreeDragSource.draggedNode. A
 * move goes through the DefaultTreeModel and is reported to ManagerUI as a modification.
 */
package Venus.manager;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class TreeDropTarget implements DropTargetListener {

	private JTree tree;
	private ManagerUI managerUi;

	public TreeDropTarget(JTree tree,ManagerUI managerUi) {
		super();
		this.tree = tree;
		this.managerUi = managerUi;
		// The DropTarget attaches itself to the tree; this class keeps no reference to it.
		new DropTarget(this.tree, this);
	}

	private static TreeNode getTargetNode(DropTargetDragEvent dtde) {
		Point location;
		DropTargetContext dtc;
		JTree tree;
		TreePath path;
		Object lastPathComponent;

		dtc = dtde.getDropTargetContext();
		tree = (JTree) dtc.getComponent();
		location = dtde.getLocation();
		// Takes the nearest row, not only a row under the pointer, so pointing below the last row
		// targets that last row.
		path = tree.getClosestPathForLocation(location.x, location.y);
		lastPathComponent = path.getLastPathComponent();

		return (TreeNode) lastPathComponent;
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		// only allow drops onto a dummy node
		SnmpTreeNode n = (SnmpTreeNode) getTargetNode(dtde);
		// isNodeDescendant also counts the node itself, so dropping a dummy node onto itself or
		// onto one of its own descendants is refused. Allowing it would make the node its own
		// ancestor.
		if (!n.isDummy() || TreeDragSource.draggedNode.isNodeDescendant(n)) {
			dtde.rejectDrag();
		} else {
			dtde.acceptDrag(dtde.getDropAction());
		}
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
		SnmpTreeNode n = (SnmpTreeNode) getTargetNode(dtde);
		if (!n.isDummy() || TreeDragSource.draggedNode.isNodeDescendant(n)) {
			dtde.rejectDrag();
		} else {
			dtde.acceptDrag(dtde.getDropAction());
		}

	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void drop(DropTargetDropEvent dtde) {
		Point location;
		DropTargetContext dtc;
		JTree tree;
		TreePath path;
		SnmpTreeNode n;

		dtc = dtde.getDropTargetContext();
		tree = (JTree) dtc.getComponent();
		location = dtde.getLocation();
		path = tree.getClosestPathForLocation(location.x, location.y);
		n = (SnmpTreeNode) path.getLastPathComponent();

		// only allow drops onto a dummy node
		if (!n.isDummy() || TreeDragSource.draggedNode.isNodeDescendant(n)) {
			dtde.rejectDrop();
			return;
		}

		// get the dropped node
		try {
			Transferable transferable = dtde.getTransferable();
			DataFlavor[] flavors = transferable.getTransferDataFlavors();

			// The first supported flavor is used, and its data must be a TreePath. Any exception,
			// such as a failed cast, is printed and the drop is rejected.
			for (int i = 0; i < flavors.length; i++) {

				if (transferable.isDataFlavorSupported(flavors[i])) {

					// accept the drop
					dtde.acceptDrop(dtde.getDropAction());

					// move the node
					TreePath p = (TreePath) transferable
							.getTransferData(flavors[i]);
					DefaultMutableTreeNode m = (DefaultMutableTreeNode) p
							.getLastPathComponent();
					DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
					// Moves the node: out of its old parent, in as the first child of the dummy node.
					model.removeNodeFromParent(m);
					model.insertNodeInto(m, n, 0);
					dtde.dropComplete(true);

					// Tells the UI that the tree layout changed.
					this.managerUi.markModified();

					// return to prevent rejectDrop (below)
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		dtde.rejectDrop();
	}
}
