/*
 * Renders device-tree rows from SnmpTreeNode state. The closed-folder icon reflects the node's
 * worst condition, leaves show their own icon, and text and selection colors are reread from the
 * current look and feel on every call.
 */
package Venus.manager;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer.
 * Purpose of this class is to render the device tree (instruments, devices, ect.)
 *
 */

public class TreeCellRend extends DefaultTreeCellRenderer {
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		
		// Every node in the tree must be an SnmpTreeNode, or this cast throws.
		SnmpTreeNode node = (SnmpTreeNode)value;
		
		setLeafIcon(UIManager.getIcon("Tree.leafIcon"));
		
		// The closed icon follows a priority: lost communication first, then emergency, then
		// warning; only the first that holds sets it.
		if(node.hasCommLost()) {
			setClosedIcon(SnmpTreeNode.blueMarkIcon);
		}
		else if(node.hasEmergency()) {
			setClosedIcon(SnmpTreeNode.redMarkIcon);
		}
		else if(node.hasWarning()) {
			setClosedIcon(SnmpTreeNode.yellowMarkIcon);
		}
		else {
			setClosedIcon(SnmpTreeNode.folderIcon);
		}
		setOpenIcon(SnmpTreeNode.folderIcon);
		
		setTextSelectionColor(UIManager.getColor("Tree.selectionForeground"));
	    setTextNonSelectionColor(UIManager.getColor("Tree.textForeground"));
	    setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
	    setBackgroundNonSelectionColor(UIManager.getColor("Tree.textBackground"));
	    setBorderSelectionColor(UIManager.getColor("Tree.selectionBorderColor"));
	
		
	    // Called after the setters because the superclass picks the folder or leaf icon and the
	    // colors from them. The overrides below must come after it to take effect.
	    super.getTreeCellRendererComponent(
	            tree, value, sel,
	            expanded, leaf, row,
	            hasFocus);
	
	    if (leaf) {
	    	if(node.isDummy())
	    		setIcon(getOpenIcon());
	    	else
	    		setIcon(node.smallIcon);
	    }
	    
	    // Applied last, so it replaces even a leaf's icon.
	    if(node.nodeType == 1)
	    	setIcon(SnmpTreeNode.worldIcon);
	    	    
	    return this;
	}
}
