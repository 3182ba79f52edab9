/*
 * Wraps a TreePath so Swing drag-and-drop can carry it through a single JVM-local flavor.
 */
package Venus.manager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreePath;

class TransferableTreeNode implements Transferable {

	// A JVM-local flavor hands the drop target the dragged node itself, not a serialized copy.
	private static DataFlavor treePathFlavor = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=javax.swing.tree.TreePath", "Tree Path");
	private DataFlavor[] flavors = { treePathFlavor };
	private TreePath treePath;

	public TransferableTreeNode(TreePath tp) {
		treePath = tp;
	}

	public synchronized DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * Accepts any flavor whose representation class is TreePath, not only the one declared here.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor.getRepresentationClass() == TreePath.class) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the stored path itself, and throws for any flavor that isDataFlavorSupported
	 * rejects.
	 */
	public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (isDataFlavorSupported(flavor)) {
			return treePath;
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}

}
