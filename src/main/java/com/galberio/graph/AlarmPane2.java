/*
 * Shows four alarm categories as top-level nodes of a JTree whose root is hidden, inside a scroll
 * pane. Each AlarmTreeNode picks a mark icon from its color code when built, and AlarmCellRend
 * draws nodes with children in bold with a child count and leaf nodes in plain text.
 */
package com.galberio.graph;

import Venus.manager.SnmpTreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * <p>
 * Title: AlarmPane
 * </p>
 * <p>
 * Description: Alarm display table control
 * </p>
 */
public class AlarmPane2 extends JPanel
{

	/**
	 * Constructor
	 */
	public AlarmPane2()
	{
		root.add(commLost);
		root.add(critical);
		root.add(major);
		root.add(minor);
		tree = new JTree(root);
		tree.setCellRenderer(new AlarmCellRend());
		tree.setRootVisible(false);
		// With the root hidden, row 2 is the Major node (rows: Comm lost, Critical, Major, Minor).
		tree.collapseRow(2);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(tree);
		
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
	}

	private JTree tree;
	private AlarmTreeNode root = new AlarmTreeNode("",0,0);
	private AlarmTreeNode commLost = new AlarmTreeNode("Comm lost",0,9);
	private AlarmTreeNode critical = new AlarmTreeNode("Critical",0,3);
	private AlarmTreeNode major = new AlarmTreeNode("Major",1,3);
	private AlarmTreeNode minor = new AlarmTreeNode("Minor",2,2);
	
	class AlarmTreeNode extends DefaultMutableTreeNode
	{
		String text;
		ImageIcon icon;
		AlarmTreeNode(String str, int iconId, int color)
		{
			super();
			text = str;
		// Color code 3 gives the red mark, 9 the blue one, and 2 or any other value the yellow
		// one, so the root built with 0 gets yellow.
		switch(color)
		{
			case 2 :
				icon = SnmpTreeNode.yellowMarkIcon;
				break;
			case 3:
				icon = SnmpTreeNode.redMarkIcon;
				break;
			case 9 :
				icon = SnmpTreeNode.blueMarkIcon;
				break;
			default:
				icon = SnmpTreeNode.yellowMarkIcon;
				
		}
		 
		}
		
	}
	
	class AlarmCellRend extends DefaultTreeCellRenderer
	{
	  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                    boolean sel, boolean b,
                                                    boolean leaf, int row,
                                                    boolean hasFocus)
	  {
		AlarmTreeNode node = (AlarmTreeNode)value;
	    // Colors are set from the current look and feel before the superclass call so that call
	    // paints selection and background with them.
	    setTextSelectionColor(UIManager.getColor("Tree.selectionForeground"));
	    setTextNonSelectionColor(UIManager.getColor("Tree.textForeground"));
	    setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
	    setBackgroundNonSelectionColor(UIManager.getColor( "Tree.textBackground"));
	    setBorderSelectionColor(UIManager.getColor("Tree.selectionBorderColor"));
	    super.getTreeCellRendererComponent( tree, value, sel, b, leaf,row, hasFocus);
	    // Done after the superclass call, which sets its own text and icon, so these values
	    // replace them; the node's text field is used because its user object is left unset. A
	    // node with 3 children shows as, for example, Major (3).
	    if (node.isLeaf())
		{
		  setFont(getFont().deriveFont(Font.PLAIN));
		  setText(node.text);
		}
		else
		{
		  setFont(getFont().deriveFont(Font.BOLD));
		  setText(node.text+ " ("+node.getChildCount()+")" );
		}
		setIcon(node.icon);
		    return this;
	  }
	}

}
