/*
 * Starts a drag of the selected device-tree node and hands its path to the drop side as a
 * TransferableTreeNode. The node is also stored in the static draggedNode, so TreeDropTarget can
 * refuse drops into the dragged subtree. The source-side drag events do nothing.
 */
package Venus.manager;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeDragSource implements DragGestureListener, DragSourceListener {

	private DragSource dragSource;
	private TransferableTreeNode transferable;
	/**
	 * Static and package-visible, so TreeDropTarget can read it while the drag is in progress.
	 */
	static DefaultMutableTreeNode draggedNode;
	private JTree tree;

	public TreeDragSource(JTree tree, int actions) {

		this.tree = tree;

		dragSource = new DragSource();
		// Registers this object as the gesture listener for copy or move drags on the tree.
		dragSource.createDefaultDragGestureRecognizer(this.tree,
				DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	// Drag Gesture Handler
	public void dragGestureRecognized(DragGestureEvent dge) {

		TreePath local_path;
		if ((local_path = tree.getSelectionPath()) == null) {
			return;
		} else {
			// A path of one element is the root alone, which is never dragged.
			if (local_path.getPathCount() <= 1) {
				return; // root is selected
			} else {
				draggedNode = (DefaultMutableTreeNode) local_path
						.getLastPathComponent();
				transferable = new TransferableTreeNode(local_path);
				dragSource.startDrag(dge, null, transferable, this);

				return;
			}
		}

	}

	// Drag Event Handlers
	public void dragEnter(DragSourceDragEvent dsde) {
	};

	public void dragExit(DragSourceEvent dse) {
	};

	public void dragOver(DragSourceDragEvent dsde) {
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	/**
	 * The drop target has already moved the node into its new folder.
	 */
	public void dragDropEnd(DragSourceDropEvent dsde) {
	}
}
