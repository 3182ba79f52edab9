/*
 * Draws one folder of an SNMP node tree as a desktop map: a scaled background image, the folder's
 * real children as draggable device icons, and its dummy children as folder icons tinted by alarm
 * state. setArea must run before any paint or mouse event, because it stores the tree model and
 * fills the icon array that select, move and paint read. The first setArea call, while the shared
 * image cache is still empty, preloads every node's image and installs the mouse handling. Presses
 * pick a node through select, drags move it through move, and double-clicks open a sub-folder
 * through checkPortal. Popup menus act on the selected node or the current folder and call back
 * into the ManagerUI that owns the root pane.
 */
package com.galberio.graph;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import com.galberio.server.web.DesktopLoader;
import com.galberio.util.ExampleFileFilter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

@SuppressWarnings("serial")
public class MapPane extends JPanel {
	public static final boolean PAINT_NEW = true;

	Image folder = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/experience/folder.png")).getImage();;
	Image folder_blue = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/information.png")).getImage(); 
	Image folder_warning = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/warning_folder.png")).getImage(); 
	Image folder_emergency = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/error_folder.png")).getImage(); 

	
	/**
	 * Static and keyed by path, so every MapPane shares it; setArea treats an empty cache as the
	 * sign that preloading has not happened yet.
	 */
	private static Hashtable<String,Image> imgcache =new Hashtable<String,Image>();
	
	Image img;
	Image imgfly;
	
	int anim=0;
	boolean paintAnim = false;
	boolean prePaintAnim = false;
	boolean drawActiveRectangle = false;
	
	SnmpTreeNode flying2;
	boolean resizating = false;
	SnmpTreeNode resizated;
	
	public DefaultTreeModel treeModel;
	/**
	 * Snapshot of the current folder's real children, rebuilt by each setArea call; select and
	 * paint index it directly, so it must not be null.
	 */
	SnmpTreeNode[] icon; 
	SnmpTreeNode folderView;

	SnmpTreeNode monitored;
	SnmpTreeNode selected;
	SnmpTreeNode flying;
	
	JPopupMenu jpop = new JPopupMenu();
	JPopupMenu jpopdesk  = new JPopupMenu();
	JMenuItem upone;
	  
	int currentX;
	int currentY;
	
	/**
	 * Offset from a node's top-left corner to the grab point, set by select and applied by move so
	 * the icon does not jump: an icon at (100,50) pressed at (110,62) gives (10,12), and dragging
	 * to (200,200) places it at (190,188).
	 */
	int gainX;
	int gainY;
	
	UPSnmp m;
	  

	/**
	 * Walks the whole tree in preorder so every node's image is in the cache before drawing; the
	 * first loadImage call also builds both popup menus. The mouse listener is only added when the
	 * panel has none yet.
	 */
	private  void preloadImages() {
	    Enumeration<TreeNode> e = ((SnmpTreeNode)treeModel.getRoot() ).preorderEnumeration();
	    while(e.hasMoreElements()){
	       SnmpTreeNode n = (SnmpTreeNode) e.nextElement();
	       loadImage(n.img);
	    }
	    if(getMouseListeners().length==0){
	    	addMouseListener(new MouseListener(){
			
				public void mousePressed(MouseEvent me) {
					// The popup trigger is checked on both press and release because platforms
					// differ in which event carries it; "up one" is disabled at the tree root.
					if(me.isPopupTrigger()){
						upone.setEnabled(folderView!=treeModel.getRoot());
						
						if(select(me.getX(), me.getY())!=null)
						  jpop.show(MapPane.this, me.getX(), me.getY());
						else
						  jpopdesk.show(MapPane.this, me.getX(), me.getY());
					  }
					// Reassigned on every press, so menu actions use the node under the pointer,
					// and a press on empty space yields null, which makes later drags move
					// nothing.
					selected = select(me.getX(), me.getY());
				}
				
				public void mouseReleased(MouseEvent me) {
					if(me.isPopupTrigger()){
						upone.setEnabled(folderView!=treeModel.getRoot());
						if(select(me.getX(), me.getY())!=null)
						  jpop.show(MapPane.this, me.getX(), me.getY());
						else
						  jpopdesk.show(MapPane.this, me.getX(), me.getY());
					}
					else if(me.getClickCount() == 2)
					{
						// Only a non-popup double-click release reaches here, opening the
						// sub-folder under the pointer if there is one.
						checkPortal(me.getX(),me.getY());
					}
				}

				public void mouseEntered(MouseEvent arg0) {
				}

				public void mouseExited(MouseEvent arg0) {
				}

				public void mouseClicked(MouseEvent arg0) {
				
				}
	    	});
	    }
	    addMouseMotionListener(new MouseMotionListener(){
			public void mouseMoved(MouseEvent arg0) {
			}

			public void mouseDragged(MouseEvent arg0) {
				move(arg0.getX(),arg0.getY());
				repaint();
			}

	    });

	  }

	  
	  /**
	   * The first call, while jpop is empty, builds the node menu and the desktop menu; later
	   * calls only go through getImage.
	   */
	  private Image loadImage(String name){
		if(jpop.getComponentCount() == 0){
			JMenuItem mi;
			jpop.add(mi = new JMenuItem( ResourceBundle.getBundle("i18n/ManagerBundle").getString("connect")));
			mi.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// Marking the node as monitored makes paint draw the frame and percentage bar
					// around it.
					monitored = selected;
					UPSnmp.selectNode(selected,true);
					repaint();
				}
			});
			
			jpop.add(mi = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("pop5")));
			mi.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					((ManagerUI)getRootPane().getParent()).deleteNode(selected);
					// Rebuilds the icon array from the same folder so the deleted node disappears
					// from the map.
					setArea(folderView,treeModel);
				}
			});
			
					
			jpopdesk.add(upone = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upone")));
			upone.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ev) {
					// Records the folder being left and loads the parent's background, then hands
					// the actual navigation to ManagerUI's path selection on a separate thread.
					flying2 = folderView;
					img = getImage(((SnmpTreeNode)folderView.getParent()).img);
					imgfly = getImage(flying2.img);
					Thread t = new Thread(new Runnable(){
						public void run(){
							/** set treeNav Path **/
							
							SnmpTreeNode ft = (SnmpTreeNode)folderView.getParent();
							((ManagerUI)getRootPane().getParent()).selectPath(ft.getPathString());
							((ManagerUI)getRootPane().getParent()).tree.getSelectionModel().setSelectionPath(
									ft.getTreePath());
						}
					});
					t.start();
				}
			});
			
			jpopdesk.add(mi = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("newfolder")));
			mi.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					((ManagerUI)getRootPane().getParent()).newFolder(folderView);
				}
			});

			jpopdesk.add(mi = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("new")));
			mi.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					((ManagerUI)getRootPane().getParent()).addUps(MapPane.this);
				}
			});

			jpopdesk.add(mi = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("changebackground")));
			mi.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
					chooser.setCurrentDirectory(new File("img"));
					ExampleFileFilter filter = new ExampleFileFilter();
					filter.addExtension("gif");
					filter.addExtension("jpg");
					filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("images"));
					chooser.setFileFilter(filter);
			
					int returnVal = chooser.showOpenDialog(MapPane.this);
				
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						// The chosen path becomes the folder's background, and setArea reloads it
						// through the image cache.
						folderView.img = chooser.getSelectedFile().getPath();
						setArea(folderView,treeModel);
					}
				}
			});
		}
		return getImage(name); 		
	  }
	  
	  /**
	   * A null name falls back to the blank background. The image is cached before the
	   * MediaTracker wait, so later requests reuse it even if waiting fails, and waitForAll blocks
	   * the caller until loading ends.
	   */
	  public Image getImage(String name){
		if(name == null)
			name = "img/UPSnmpblank.jpg";
		
		if(imgcache.containsKey(name))
			return imgcache.get(name);
		      
		MediaTracker mt = new MediaTracker(this);
		Toolkit t = Toolkit.getDefaultToolkit();
		Image img = t.getImage(name);
		mt.addImage(img,0);
		imgcache.put(name,img);
		DesktopLoader.loadImage(name);
		try{
			mt.waitForAll();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return img;
	  }
	  
	  public void setMonitored(SnmpTreeNode monitored){
		this.monitored = monitored;
	  }

	  public void setManager(UPSnmp m){
		this.m = m;
	  }


	  public void setArea(SnmpTreeNode area, DefaultTreeModel treeModel){
		this.treeModel = treeModel;
  
		if(imgcache.isEmpty()){
			preloadImages();
		}

		img = loadImage(area.img);
		folderView = area;
		
		// flying is cleared so paint draws every folder icon of the new area.
		removeAll();    
		flying = null;        
		
	
		
		Vector<SnmpTreeNode> nodes = area.getRealChildren();
		Enumeration<SnmpTreeNode> e = nodes.elements();
		
		icon = new SnmpTreeNode[nodes.size()];
		int count = 0;
		while(e.hasMoreElements()){
			SnmpTreeNode u = e.nextElement();
			icon[count++] = u;
		}
		repaint();
	  }

	  /** opens the sub folder whose icon contains the given point **/
	  void checkPortal(int x,int y){
		Object[] o = folderView.getDummyChildren();
	    for(int i=0; i<o.length; i++){
			flying2 = (SnmpTreeNode)o[i];
			imgfly = getImage(flying2.img);
			if(flying2.x<x && flying2.y<y && x<flying2.x+48 && y<flying2.y+48){
				setArea(flying2,treeModel);
				repaint();
				return;
			}
	    }
	  }
	  
	  /**
	   * Same 48-pixel test, but it returns the folder without navigating; ox is not read.
	   */
	  SnmpTreeNode checkPortal(int x, int y, Object ox){
		Object[] o = folderView.getDummyChildren();
		for(int i=0; i<o.length; i++){
			SnmpTreeNode f = (SnmpTreeNode)o[i];
			if(f.x<x && f.y<y && x<f.x+48 && y<f.y+48){
				return f;
			}
		}
		return null;
	  }
	  
	  /**
	   * Device icons are tested first, then folders, each in a 40-pixel square with strict bounds.
	   * Lower indexes win, which matches paint drawing index 0 last, on top.
	   */
	  public SnmpTreeNode select(int x, int y){
		for(int i=0; i<icon.length; i++)
	    	if(icon[i].x<x && icon[i].y<y && x<icon[i].x+40 && y<icon[i].y+40){
	    		gainX = x-icon[i].x;
	    		gainY = y-icon[i].y;
	    		return icon[i];
	    	}
		for(SnmpTreeNode fold : folderView.getDummyChildren()){
    		if(fold.x<x && fold.y<y && x<fold.x+40 && y<fold.y+40){
    			gainX = x-fold.x;
	    		gainY = y-fold.y;
    			return fold;
    		}
		}
	    return null;
	  }

  	  /**
  	   * The pointer position is always recorded, but a node moves only if a press selected one.
  	   */
  	  public void move(int x, int y) {
		currentX = x;
		currentY = y;
		
		if(selected == null)
			return;
	
		selected.x = x-gainX;
		selected.y = y-gainY;
		repaint();
	  }
	  
	 /**
	  * Scales by the larger of the width and height ratios so the image fits inside the panel,
	  * centred on the other axis. An 800x400 image in a 400x400 panel gives rw=2 and rh=1, so it
	  * is drawn 400x200 at y=100.
	  */
	 public void paintBackground(Graphics g){
		 double rw = 1.*img.getWidth(this)/getWidth();
		 double rh = 1.*img.getHeight(this)/getHeight();
	     if(rw>=rh)
	    	g.drawImage(img, 0, (int)(getHeight()-img.getHeight(null)/rw)/2,(int)(img.getWidth(this)/rw),(int)(img.getHeight(this)/rw),this);
	     if(rw<rh)
	    	g.drawImage(img, (int)(getWidth()-img.getWidth(null)/rh)/2, 0,(int)(img.getWidth(this)/rh),(int)(img.getHeight(this)/rh),null);
	 }
	
	 Font smallFont = new Font("Dialog",Font.PLAIN,9);
	 Font defFont;
  
	  public void paint(Graphics g){
		Graphics2D gx = (Graphics2D)g;
		gx.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		gx.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		gx.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
	   	if(defFont==null)
	   		defFont = g.getFont();
	    g.setColor(Color.white);
		g.fillRect(0,0,getWidth(),getHeight());
		paintBackground(g);

		g.setFont(smallFont);
		// Drawn from the last index down so that index 0, the one select prefers, ends up on top.
		for(int i=icon.length-1; i>=0; i--){
			// Half the label width minus 20 centres the label under a 40-pixel icon: a 60-pixel
			// label gives 10, so it spans x-10 to x+50, centred on x+20.
			int width = (int)( g.getFontMetrics().getStringBounds(icon[i].toString(),g).getWidth()/2 )-20; 
			g.drawImage(icon[i].icon.getImage(), icon[i].x,icon[i].y,this);
	    	g.setColor(Color.white);
			// The white copy sits one pixel right and down, as a shadow behind the black text.
			g.drawString(icon[i].toString(),icon[i].x+1-width
	    		                          ,icon[i].y+41); 
			g.setColor(Color.black);
			g.drawString(icon[i].toString(),icon[i].x-width
		    		                          ,icon[i].y+40); 
			
		    // The bar fill is position/2 pixels wide, so 100 % fills 50 pixels inside the 54-pixel
		    // white box.
		    if(monitored == icon[i]){
				g.drawRoundRect(icon[i].x-2-width, icon[i].y-2,44+(width*2),50,5,5);  
				g.setColor(Color.white);
				g.fillRect(icon[i].x-9, icon[i].y-17,54,12);
				g.setColor(Color.green);
				g.fillRect(icon[i].x-7, icon[i].y-15,icon[i].position/2,8);
				g.setColor(Color.black);
				g.drawString(icon[i].position+" %", icon[i].x-7, icon[i].y-8);  
		    }
		}
		g.setFont(defFont);
    
		// Folder labels are centred on x+16. The icon's colour follows a fixed priority:
		// communication lost, then emergency, then warning, then plain.
		for(SnmpTreeNode fing : folderView.getDummyChildren()) {
			if(fing != flying){
				g.setColor(Color.WHITE);
				int width = (int)( g.getFontMetrics().getStringBounds(fing.toString(),g).getWidth()/2 );
				g.drawString(fing.toString(),fing.x+16-width+1
		    		                          ,fing.y+43); 
				g.setColor(Color.BLACK);
				g.drawString(fing.toString(),fing.x+16-width
		    		                          ,fing.y+42); 
				if(fing.hasCommLost()){
					g.drawImage( folder_blue,fing.x,fing.y,this);
				} else
				if(fing.hasEmergency()){
					g.drawImage( folder_emergency,fing.x,fing.y,this);
				} else
				if(fing.hasWarning()){
					g.drawImage( folder_warning,fing.x,fing.y,this);
				} else
					g.drawImage(folder,fing.x,fing.y,this);
	    	}
		}
	  }
  
  	  /**
  	   * Inserts r as the first child of the current folder when it is a dummy node, otherwise at
  	   * the current folder's own index in its parent. With no current folder, r is appended under
  	   * the root. The view is then rebuilt.
  	   */
  	  public void addRielloTreeNode(SnmpTreeNode r){
		SnmpTreeNode lastItem = folderView;
		SnmpTreeNode parent = null;
		int newIndex;
		if( lastItem != null ){
			if (lastItem.isDummy()) {
				parent = lastItem;
				newIndex = 0;
			}
			else {
				parent = (SnmpTreeNode) lastItem.getParent();
				newIndex = parent.getIndex( lastItem );
			}
			if (parent==null) {
				parent = (SnmpTreeNode)treeModel.getRoot();
				lastItem = null;
			}
		}
		else {
			parent = (SnmpTreeNode)treeModel.getRoot();
			newIndex = treeModel.getChildCount(parent);
		}
		treeModel.insertNodeInto( r, parent, newIndex);
		
		setArea(folderView,treeModel);
	  }
  
}
