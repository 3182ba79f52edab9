package Venus.manager;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;

import javax.swing.JTree;

/** Provides an implementation of Autoscroll
 *  with a JTree. The wake-up distance is fairly large
 *  here (12 pixels).
 */

public class AutoScrollingJTree extends JTree implements Autoscroll {
    
	private int autoscrollMargin = 12;
    
	public AutoScrollingJTree() {
        super();
    }
    
	public AutoScrollingJTree(SnmpTreeNode n){
		super(n);
	}
    
    
    /** This method is required by the Autoscroll interface.
     *  It is called periodically when a node is being dragged
     *  within our component or when mouse is being dragged
     *  and mouse pointer is outside our component's
     *  bounding box.
     */
    
    public void autoscroll(Point cursorLocation) {
        int row = getRowForLocation(cursorLocation.x, cursorLocation.y);
        Rectangle outer = getBounds();
        // Scroll up when the cursor is within the margin of the top edge; otherwise move one row
        // down.
        if (outer.y + cursorLocation.y <= autoscrollMargin) {
            // Clamp at the first row; getRowForLocation returns -1 when no row is under the point.
            if (row <= 0)
                row = 0;
            else
                row--;
        } else {
            // Do not move past the last row.
            if (row < getRowCount()-1)
                row++;
        }
        scrollRowToVisible(row);
    }
    
    /** Returns a wake-up distance of 12 pixels for
     *  cursor positioned on each of 4 margins.
     */
    
    public Insets getAutoscrollInsets() {
        Rectangle outer = getBounds();
        Rectangle inner = getParent().getBounds();
        // Insets are measured from the visible parent area, so the 12-pixel wake-up band follows
        // the viewport edges rather than the full tree, which can be larger.
        return new Insets(inner.y - outer.y + autoscrollMargin,
                inner.x - outer.x + autoscrollMargin,
                outer.height - inner.height - inner.y
                + outer.y + autoscrollMargin,
                outer.width - inner.width - inner.x
                + outer.x + autoscrollMargin);
    }
}
