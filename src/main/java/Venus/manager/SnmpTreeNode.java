/*
 * A Swing tree node that doubles as the record for one monitored device or folder. It holds
 * connection settings, limits, the latest readings, alarm flags and chart time series. setStatus
 * and refresh route through updateIcons, which picks from static icons that loadIcons fills on
 * first construction. Recursive methods walk children() to count or describe faults and to emit
 * JavaScript array text for the web tree. pushToGui copies readings into a ManagerGui according to
 * nodeType. Folders are recognised by host "dummy" in isDummy and by nodeType 0 in the path and
 * tree builders.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.graph.StandardPane2;
import com.galberio.server.web.BaseServer;
import com.galberio.util.UpsApp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;

/**
 * SnmpTreeNode.java
 * 
 * Allows tree node and device class to be combined.
 * 
 */

public class SnmpTreeNode extends DefaultMutableTreeNode {
	/**
	 * Change it through setMonitored so alarm actions 62 or 63 run and the status is reset;
	 * assigning the field directly skips both.
	 */
	public boolean monitored = false;
	/**
	 * These icons are shared by every node; loadIcons fills them once, and updateIcons picks one
	 * large and one small icon according to status and isUpsNode.
	 */
	private static ImageIcon blankIcon, bigNormalIcon, bigWarningIcon,
			bigEmergencyIcon, unknownIcon, commLostIcon, normalIcon,
			warningIcon, emergencyIcon, infoIcon, irmsBlankIcon,
			irmsNormalIcon, irmsWarningIcon, irmsEmergencyIcon,
			unknownSmallIcon, commLostSmallIcon, normalSmallIcon,
			warningSmallIcon, emergencySmallIcon;
	/**
	 * Loaded by loadIcons along with the private icons, but never chosen by updateIcons.
	 */
	public static ImageIcon redMarkIcon, blueMarkIcon, yellowMarkIcon,
			worldIcon, folderIcon;
	public String host;
	public int port;
	/**
	 * Kept only so that serialize writes it back out.
	 */
	private int version;
	public int position;
	public boolean hidden;
	public int lowLimit;
	public int highLimit;
	public int warningLimit;
	public int emergencyLimit;
	public int multiplier;
	public int pollInterval;
	/**
	 * Set only when the constructor gets a non-null value, so otherwise serialize writes the text
	 * "null" in this position.
	 */
	public String oid;
	/**
	 * Recomputed by updateIcons on each setStatus or refresh; a status outside 0, 1, 2, 3 and 9
	 * leaves the previous icons in place.
	 */
	public ImageIcon icon;
	public ImageIcon smallIcon;
	/* map view: background image of a folder, icon position */
	public String img;
	public int x, y;
	/* 0 unknown, 1 normal, 2 warning, 3 emergency, 9 communication lost */
	public int status = 0;

	/**
	 * Resolved from host in the constructor and in applyAddress, and null when resolution fails;
	 * matchesHost and matchesAddress compare against it.
	 */
	private InetAddress address;
	public String model, serialNumber, deviceName, firmware;
	public String location;
	public String contact;
	public int capacity, load, runtime, temperature, frequency;
	public float batteryLevel;
	public int loadPercent, outputMin, outputNominal, outputMax;
	public float inputVoltage;
	/**
	 * Per-phase values, indexed 0 to 2.
	 */
	public int[] phaseRatings = new int[3];
	public float[] phaseLevels = new float[3];
	public int batteryStatus;
	public float batteryTemperature;
	public int inputMin, inputNominal, inputMax;
	public int bypassMin, bypassNominal, bypassMax;
	public int faultCode, warningCode, eventCode, testResult, selfTestCode,
			loadLevel, efficiency;
	public float batteryCharge;
	public StandardPane2.Type type;

	/**
	 * Twenty-five raw alarm flags; the accessors at the end read indices 1 to 20, and hasAnyAlarm
	 * scans all of them.
	 */
	public boolean alarms[] = new boolean[25];
	public Date lastUpdate;
	/**
	 * Each series is keyed by Second and created in the constructor with a name taken from the
	 * resource bundle.
	 */
	public TimeSeries voltageSeriesA, voltageSeriesB, voltageSeriesC,
			currentSeriesA, currentSeriesB, currentSeriesC, loadSeriesA,
			loadSeriesB, loadSeriesC, frequencySeriesA, frequencySeriesB,
			frequencySeriesC, powerSeriesA, powerSeriesB, powerSeriesC,
			batteryVoltageSeries, lineASeries, lineBSeries;
	/**
	 * Named "line1" through "line8" in the constructor, so the bundle needs all eight keys.
	 */
	public TimeSeries[] lineSeries = new TimeSeries[8];

	/* 0 folder, 1 root, 10 and 12 UPS devices */
	public int nodeType;
	/**
	 * The constructor always overwrites these defaults with its rco and wco arguments, even when
	 * they are null.
	 */
	public String readCommunity = "public", writeCommunity = "private";

	public SnmpMonitorable monitor;

	public int errorCount;
	/**
	 * pushToGui reads indices 0 to 7 of these three arrays for nodes of any type other than 10 and
	 * 12.
	 */
	public int[] channelValues = new int[8];
	public int[] channelLimits = new int[8];
	public String[] channelNames = new String[8];

	/**
	 * Package-private flags that nothing in this class reads or writes after they are initialised.
	 */
	boolean alarmRaised = false, alarmCleared = false, alarmAcked = false,
			alarmMuted = false, alarmLatched = false;

	/**
	 * Negative positions are clamped, so -3 is stored as 0.
	 */
	public final void setPosition(int i) {
		if (i < 0)
			position = 0;
		else
			position = i;
	}

	/**
	 * Decides whether updateIcons uses the UPS icon set or the other set.
	 */
	public final boolean isUpsNode() {
		if (nodeType == 10 || nodeType == 12) {
			return true;
		}
		return false;
	}

	/**
	 * The arguments follow the field order that serialize writes out. Every other node has already
	 * called loadIcons before updateIcons needs the icons.
	 */
	public SnmpTreeNode(Object ob, String host, int port, int ver,
			InetAddress address, String pass, int lowLimit, int highLimit,
			int warningLimit, int emergencyLimit, int multiplier,
			int pollInterval, String rco, String wco, int nodetype) {
		super(ob);
		this.host = host;
		this.port = port;
		this.version = ver;
		// Folders skip the lookup. A failed lookup prints the trace and leaves address null. host
		// must not be null, because equals is called on it.
		if (address == null && !host.equals("dummy")) {
			try {
				address = InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		this.address = address;
		if (pass != null) {
			this.oid = pass;
		}
		this.lowLimit = lowLimit;
		this.highLimit = highLimit;
		this.warningLimit = warningLimit;
		this.emergencyLimit = emergencyLimit;
		this.multiplier = multiplier;
		this.pollInterval = pollInterval;
		this.readCommunity = rco;
		this.writeCommunity = wco;
		this.nodeType = nodetype;

		monitor = new SnmpMonitorable(this);

		// the shared icons are loaded on first use
		if (normalIcon == null)
			loadIcons();
		// Runs after the lazy load, because updateIcons reads the static icons.
		updateIcons();

		// A bundle key that is missing raises MissingResourceException, and the node is not
		// constructed.
		voltageSeriesA = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line1"), "", "", Second.class);
		voltageSeriesB = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line2"), "", "", Second.class);
		voltageSeriesC = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line3"), "", "", Second.class);
		currentSeriesA = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line1"), "", "", Second.class);
		currentSeriesB = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line1"), "", "", Second.class);
		currentSeriesC = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line2"), "", "", Second.class);
		loadSeriesA = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line1"), "", "", Second.class);
		loadSeriesB = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line3"), "", "", Second.class);
		loadSeriesC = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line1"), "", "", Second.class);
		frequencySeriesA = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line2"), "", "", Second.class);
		frequencySeriesB = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line3"), "", "", Second.class);
		frequencySeriesC = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line1"), "", "", Second.class);
		powerSeriesA = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line1"), "", "", Second.class);
		powerSeriesB = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line2"), "", "", Second.class);
		powerSeriesC = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("line3"), "", "", Second.class);
		batteryVoltageSeries = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("batvolt"), "", "", Second.class);
		lineASeries = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("linea"), "", "", Second.class);
		lineBSeries = new TimeSeries(ResourceBundle.getBundle(
				"i18n/ManagerBundle").getString("lineb"), "", "", Second.class);
		for (int i = 0; i < lineSeries.length; i++) {
			lineSeries[i] = new TimeSeries(ResourceBundle.getBundle(
					"i18n/ManagerBundle").getString("line" + (i + 1)), "", "",
					Second.class);
		}
	}

	/**
	 * Writes fourteen comma-separated fields in the order user object, host, port, version, oid,
	 * the four limits, multiplier, pollInterval, both communities and nodeType.
	 */
	public final String serialize() {
		return (getUserObject().toString() + "," + host + "," + port + ","
				+ version + "," + oid + "," + lowLimit + "," + highLimit + ","
				+ warningLimit + "," + emergencyLimit + "," + multiplier + ","
				+ pollInterval + "," + readCommunity + "," + writeCommunity
				+ "," + nodeType);
	}

	/**
	 * Return a java array of all dummy (i.e. folder) children of this node. Not
	 * intended for recursive or deep search, just one level (look at other I/F
	 * [e.g. Enumeration] for that).
	 */
	public final SnmpTreeNode[] getDummyChildren() {
		// Looks one level deep only. Each child is cast to SnmpTreeNode, so a child of another
		// class throws ClassCastException.
		SnmpTreeNode child;
		Vector dummyChildren = new Vector();
		Enumeration e = children();
		while (e.hasMoreElements()) {
			child = (SnmpTreeNode) e.nextElement();
			if (child.isDummy()) {
				dummyChildren.add(child);
			}
		}
		return (SnmpTreeNode[]) dummyChildren.toArray(new SnmpTreeNode[0]);
	}

	/**
	 * Searches only the folder children and returns the first one whose user object text equals s,
	 * or null if none does.
	 */
	public final SnmpTreeNode findChild(String s) {
		Object[] children = getDummyChildren();
		SnmpTreeNode child;
		for (int i = 0; i < children.length; i++) {
			child = (SnmpTreeNode) children[i];
			if (child.getUserObject().toString().equals(s))
				return (SnmpTreeNode) children[i];
		}
		return null;
	}

	public final TreePath getTreePath() {
		TreeNode[] treeNodes = getPath();
		TreePath path = new TreePath(treeNodes);
		return path;
	}

	/**
	 * Joins the labels from the root down and appends a slash only after folders. For example,
	 * root "Root" (nodeType 1) › folder "Site" › device "UPS1" gives "RootSite/UPS1".
	 */
	public final String getPathString() {
		TreeNode[] treeNodes = getPath();
		String s = "";
		for (int i = 0; i < treeNodes.length; i++) {
			s += ((SnmpTreeNode) treeNodes[i]).getUserObject().toString();
			// only folder nodes get a trailing /
			if (((SnmpTreeNode) treeNodes[i]).nodeType == 0)
				s += "/";
		}
		return (s);
	}

	/**
	 * The complement of getDummyChildren: one level of children whose host is not "dummy".
	 */
	public final Vector<SnmpTreeNode> getRealChildren() {
		SnmpTreeNode child;
		Vector<SnmpTreeNode> realChildren = new Vector<SnmpTreeNode>();
		Enumeration e = children();
		while (e.hasMoreElements()) {
			child = (SnmpTreeNode) e.nextElement();
			if (!child.isDummy())
				realChildren.add(child);
		}
		return realChildren;
	}

	public final String buildJsTree() {
		String html = "";
		String server = null;
		try {
			server = InetAddress.getLocalHost().getHostName() + ":"
					+ BaseServer.port;
		} catch (UnknownHostException e1) {
		}

		if (nodeType == 1) {
			html = "var TREE_NODES = [";
			Enumeration enumeration = children();
			while (enumeration.hasMoreElements()) {
				SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
				html += node.buildJsTree();
			}
			html += "];";
		} else if (nodeType == 0) {
			html += "['" + getUserObject().toString() + "',null,null,";
			Enumeration enumeration = children();
			while (enumeration.hasMoreElements()) {
				SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
				html += node.buildJsTree();
			}
			html += "],";
		} else {
			html += "['" + getUserObject().toString() + "','http://" + server
					+ "/" + getPathString() + "?op=view','display'],";

		}
		return html;
	}

	/**
	 * Has the same nesting as buildJsTree, but each folder label carries a mark for the worst
	 * state below it. The checks run in this order: comm lost " [!!!]", then emergency " [X]",
	 * then warning " [!]". A folder with both a warning and a lost device gets only " [!!!]".
	 */
	public final String buildHtmlTree() {
		String html = "";
		if (nodeType == 1) {
			html = "var TREE_NODES = [";
			Enumeration enumeration = children();
			while (enumeration.hasMoreElements()) {
				SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
				html += node.buildHtmlTree();
			}
			html += "];";
		} else if (nodeType == 0) {
			html += "['" + getUserObject().toString()
					+ (hasCommLost() ? " [!!!]" : hasEmergency() ? " [X]"
							: hasWarning() ? " [!]" : "") + "',null,null,";
			Enumeration enumeration = children();
			while (enumeration.hasMoreElements()) {
				SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
				html += node.buildHtmlTree();
			}
			html += "],";
		} else {
			// Maps status codes 0, 1, 2, 3 and 9 to image files; any other code gives an empty
			// file name.
			String img;
			switch (status) {
			case 0:
				img = "unknown.png";
				break;
			case 1:
				img = "normal.png";
				break;
			case 2:
				img = "warning.png";
				break;
			case 3:
				img = "emergency.png";
				break;
			case 9:
				img = "commlost.png";
				break;
			default:
				img = "";
			}
			// The entry closes an anchor, adds the status image and host link, then opens a new
			// anchor; a null address puts "null" into the URL.
			html += "['</a><img src=\"img/" + img + "\"><a href=\"http://"
					+ (address == null ? null : address.getHostAddress())
					+ "/\">" + getUserObject().toString()
					+ "</a><a>', null, null],";

		}
		return html;
	}

	/**
	 * Describe every faulty node (warning, emergency or comm. lost) in the
	 * tree below and including this node.
	 * 
	 * @return one line for each faulty node.
	 */
	public final String describeFaults() {
		// A faulty node reports itself and does not descend into its children. A healthy folder
		// with one warning device and one emergency device returns two lines. address is appended
		// through its toString form.
		String descFault = "";
		if (status == 9 || status == 3 || status == 2) {
			descFault = getUserObject().toString() + address + "\r\n";
		} else {
			Enumeration enumeration = children();
			while (enumeration.hasMoreElements()) {
				SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
				descFault += node.describeFaults();
			}
		}
		return descFault;
	}

	/**
	 * Count Comm.lost alarms on all children of this folder, and recursively
	 * anywhere in the tree below this folder.
	 * 
	 * @return the number of nodes with lost communication.
	 */
	public final int countCommLost() {
		// A node in this state counts as 1 and its subtree is not searched. So a folder with
		// status 9 hides any lost devices beneath it.
		if (status == 9) {
			return 1;
		}
		int commlost = 0;
		Enumeration enumeration = children();
		while (enumeration.hasMoreElements()) {
			SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
			commlost += node.countCommLost();
		}
		return commlost;
	}

	/**
	 * Count Emergency alarms on all children of this folder, and recursively
	 * anywhere in the tree below this folder.
	 * 
	 * @return the number of nodes in emergency state.
	 */
	public final int countEmergency() {
		// Uses the same stop-at-match counting as countCommLost, for status 3.
		if (status == 3) {
			return 1;
		}
		int emergency = 0;
		Enumeration enumeration = children();
		while (enumeration.hasMoreElements()) {
			SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
			emergency += node.countEmergency();
		}
		return emergency;
	}

	/**
	 * Count Warning alarms on all children of this folder, and recursively
	 * anywhere in the tree below this folder.
	 * 
	 * @return the number of nodes in warning state.
	 */
	public final int countWarning() {
		// Uses the same stop-at-match counting, for status 2.
		if (status == 2) {
			return 1;
		}
		int warning = 0;
		Enumeration enumeration = children();
		while (enumeration.hasMoreElements()) {
			SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
			warning += node.countWarning();
		}
		return warning;
	}

	/**
	 * Puts the host and port edited in Properties into use for polling and for matching responses
	 * and traps, the way the constructor sets them for a new node.
	 */
	public final void applyAddress() {
		// Clearing address first ensures that a failed lookup leaves null rather than the old
		// address. The monitor then takes the new host and port.
		address = null;
		try {
			address = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		monitor.name = host;
		monitor.nodeId = port;
	}

	/**
	 * Resolves otherHost on every call. It returns false on a lookup failure or when this node's
	 * address is null.
	 */
	public final boolean matchesHost(String otherHost) {
		try {
			InetAddress thisAddress = InetAddress.getByName(otherHost);
			if (!thisAddress.equals(address)) {
				return false;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * otherAddress must not be null, because equals is called on it.
	 */
	public final boolean matchesAddress(InetAddress otherAddress) {
		if (otherAddress.equals(address)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns at the first match found in a depth-first walk; hasEmergency and hasWarning below
	 * work the same way for statuses 3 and 2.
	 */
	public final boolean hasCommLost() {
		if (status == 9) {
			return true;
		}
		Enumeration enumeration = children();
		while (enumeration.hasMoreElements()) {
			SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
			if (node.hasCommLost()) {
				return true;
			}
		}
		return false;
	}

	public final boolean hasEmergency() {
		if (status == 3) {
			return true;
		}
		Enumeration enumeration = children();
		while (enumeration.hasMoreElements()) {
			SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
			if (node.hasEmergency()) {
				return true;
			}
		}
		return false;
	}

	public final boolean hasWarning() {
		if (status == 2) {
			return true;
		}
		Enumeration enumeration = children();
		while (enumeration.hasMoreElements()) {
			SnmpTreeNode node = (SnmpTreeNode) enumeration.nextElement();
			if (node.hasWarning()) {
				return true;
			}
		}
		return false;
	}

	public final void refresh() {
		updateIcons();
	}

	/**
	 * Turning monitoring off fires action 63, and turning it on prints the serialized node and
	 * fires action 62. After either change, a monitored node gets status 9. An unmonitored one
	 * gets status 1 unless it is in warning or emergency, so a node at 3 stays at 3 while a node
	 * at 9 drops to 1.
	 */
	public final void setMonitored(boolean b) {
		if (monitored && !b) {
			UPSnmp.runAlarmAction(this, 63, true);
		}
		if (!monitored && b) {
			System.out.println(serialize());
			UPSnmp.runAlarmAction(this, 62, true);
		}
		monitored = b;
		if (monitored)
			setStatus(9);
		else if (status != 2 && status != 3)
			setStatus(1);
	}

	/**
	 * Icons are kept in step with status here; assigning status directly leaves stale icons until
	 * refresh is called.
	 */
	public final void setStatus(int i) {
		status = i;
		updateIcons();
	}

	/**
	 * For status 9 both branches use infoIcon as the large icon and differ only in the small one.
	 */
	private void updateIcons() {
		if (isUpsNode()) {
			switch (status) {
			case 0:
				icon = blankIcon;
				smallIcon = unknownIcon;
				break;
			case 1:
				icon = bigNormalIcon;
				smallIcon = normalIcon;
				break;
			case 2:
				icon = bigWarningIcon;
				smallIcon = warningIcon;
				break;
			case 3:
				icon = bigEmergencyIcon;
				smallIcon = emergencyIcon;
				break;
			case 9:
				icon = infoIcon;
				smallIcon = commLostIcon;
				break;
			}
		} else {
			switch (status) {
			case 0:
				icon = irmsBlankIcon;
				smallIcon = unknownSmallIcon;
				break;
			case 1:
				icon = irmsNormalIcon;
				smallIcon = normalSmallIcon;
				break;
			case 2:
				icon = irmsWarningIcon;
				smallIcon = warningSmallIcon;
				break;
			case 3:
				icon = irmsEmergencyIcon;
				smallIcon = emergencySmallIcon;
				break;
			case 9:
				icon = infoIcon;
				smallIcon = commLostSmallIcon;
				break;
			}

		}
	}

	/**
	 * Any exception is printed and stops the remaining assignments, so the icons after the failing
	 * one stay null.
	 */
	public static void loadIcons() {
		try {
			blankIcon = loadIcon("UPSblank.png");
			bigNormalIcon = loadIcon("bignormal.png");
			bigWarningIcon = loadIcon("bigwarning.png");
			bigEmergencyIcon = loadIcon("bigemergency.png");
			unknownIcon = loadIcon("unknown.png");
			commLostIcon = loadIcon("commlost.png");
			normalIcon = loadIcon("normal.png");
			warningIcon = loadIcon("warning.png");
			emergencyIcon = loadIcon("emergency.png");
			redMarkIcon = loadIcon("redmark.png");
			blueMarkIcon = loadIcon("bluemark.png");
			yellowMarkIcon = loadIcon("yellowmark.png");
			infoIcon = loadIcon("information.png");
			irmsBlankIcon = loadIcon("IRMSblank.png");
			irmsNormalIcon = loadIcon("irmsnormal.png");
			irmsWarningIcon = loadIcon("irmswarning.png");
			irmsEmergencyIcon = loadIcon("irmsemergency.png");
			unknownSmallIcon = loadIcon("unknownS.png");
			commLostSmallIcon = loadIcon("commlostS.png");
			normalSmallIcon = loadIcon("normalS.png");
			warningSmallIcon = loadIcon("warningS.png");
			emergencySmallIcon = loadIcon("emergencyS.png");
			worldIcon = loadIcon("experience/world.png");
			folderIcon = loadIcon("folder_blue.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The path has no leading slash, so Class.getResource resolves it under the img folder beside
	 * the UPSnmp class's package.
	 */
	private static ImageIcon loadIcon(String s) {
		final String IMG_LOCATION = "img/";
		ImageIcon i;
		String path = IMG_LOCATION + s;
		i = new ImageIcon(UPSnmp.class.getResource(path));
		return i;
	}

	/**
	 * Throws NullPointerException when host is null.
	 */
	public final boolean isDummy() {
		return host.equals("dummy");
	}

	/**
	 * Returns true when at least one of the 25 flags is set, and false when alarms is null.
	 */
	public final boolean hasAnyAlarm() {
		if (alarms == null)
			return false;
		for (int i = 0; i < alarms.length; i++) {
			if (alarms[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Type 10 receives the full set of readings, type 12 receives nothing, and every other type
	 * receives the channel view. When replaceFlags is true, a NullPointerException from setFlags
	 * resets position to 0, and the pane is shown either way.
	 */
	public final void pushToGui(ManagerGui gui, boolean replaceFlags) {
		if (nodeType == 10) {
			if (replaceFlags) {
				try {
					gui.setFlags(alarms);
				} catch (NullPointerException e) {
					this.setPosition(0);
				}
				gui.showPane(type);
			}
			gui.setDeviceName(model);
			gui.setLocation(serialNumber);
			gui.setContact(deviceName);
			gui.setModel(firmware);
			gui.setSerial(location);
			gui.setFirmware(contact);
			gui.setPollInterval(capacity);
			gui.setRetryCount(load);
			gui.setTimeout(runtime);
			gui.setPort(temperature);
			gui.setPriority(frequency);
			gui.setThreshold(batteryLevel);
			gui.setMode(loadPercent);
			gui.setVoltage(inputVoltage);
			gui.setVoltageAt(phaseLevels[0], 0);
			gui.setVoltageAt(phaseLevels[1], 1);
			gui.setVoltageAt(phaseLevels[2], 2);
			gui.setPair(phaseRatings[0], 0);
			gui.setPair(phaseRatings[1], 1);
			gui.setPair(phaseRatings[2], 2);
			gui.setLimit(batteryStatus);
			gui.setCurrent(batteryTemperature);
			gui.setColor(inputMin, inputNominal, inputMax);
			gui.setWindow(outputMin, outputNominal, outputMax);
			gui.setLevel(faultCode);
			gui.setGain(warningCode);
			gui.setOffset(eventCode);
			gui.setCount(testResult);
			gui.setFlag(selfTestCode);
			gui.setRange(bypassMin, bypassNominal, bypassMax);
			gui.setFrequency(batteryCharge);
			gui.setBank(loadLevel);
			gui.setChannel(efficiency);
		} else if (nodeType == 12) {
			// nothing is pushed for this node type
		} else {
			gui.setStatus(deviceName);
			// Pushes all eight channels; each limit is written straight into the matching outlet
			// of the component.
			for (int com = 0; com < 8; com++) {
				int value = channelValues[com];
				gui.setOutletLimit(com, value);
				gui.getIrmsComponent().outlets[com].limit = channelLimits[com];
				gui.setOutletName(com, channelNames[com]);
			}
			gui.selectOutlet(errorCount);
			gui.setEnabledAt(phaseRatings[0], 0, false);
			gui.setEnabledAt(phaseRatings[1], 1, false);
			/*
			 * try to unlock password protected pages
			 */
			try {
				// If deviceName lacks "Network card", the page is unlocked with the write
				// community as its password. Otherwise it is unlocked without a password only when
				// secureSnmp is off. A null deviceName or a missing pane ancestor ends in the
				// caught exception.
				if (deviceName.indexOf("Network card") == -1) {
					((IRMSStandardPane) gui.getIrmsComponent().getParent()
							.getParent()).unlockWithPassword(writeCommunity);
				} else {
					if (!UpsApp.secureSnmp)
						((IRMSStandardPane) gui.getIrmsComponent().getParent()
								.getParent()).unlock();
				}
			} catch (NullPointerException e) {
				// ignored
			}
		}
	}

	/*
	 * following methods provide access to the raw alarm bits
	 */

	/**
	 * Determine whether this device reports a NORMAL or NG state. Meant to be
	 * called on TreeNodes representing real UPS devices only (call on folders
	 * and other fake nodes will be meaningless).
	 * 
	 * @return boolean true if the device is reporting a normal state.
	 */
	public final boolean isOk() {
		// Any one of flags 11, 12, 14 or 15 makes the device not ok; with no flags array it counts
		// as ok.
		if (alarms == null)
			return true;
		if (alarms[11] || alarms[12] || alarms[14] || alarms[15])
			return false;
		else
			return true;
	}

	/**
	 * This accessor and the next four each return one fixed flag (2, 3, 9, 8, 5) and return false
	 * when alarms is null.
	 */
	public final boolean isInputFault() {
		if (alarms == null)
			return false;
		return alarms[2];
	}

	public final boolean isBypassActive() {
		if (alarms == null)
			return false;
		return alarms[3];
	}

	public final boolean isOnBattery() {
		if (alarms == null)
			return false;
		return alarms[9];
	}

	public final boolean isBatteryLow() {
		if (alarms == null)
			return false;
		return alarms[8];
	}

	/**
	 * A method to check for any output-related faults.
	 * 
	 * @return boolean true if an output fault is found.
	 */
	public final boolean isOutputFault() {
		if (alarms == null)
			return false;
		return alarms[5];
	}

	/**
	 * True when flag 1 or flag 4 is set.
	 */
	public final boolean hasMainsAlarm() {
		if (alarms == null)
			return false;
		if (alarms[1] || alarms[4]) {
			return true;
		}
		return false;
	}

	/**
	 * True when any of flags 6, 7, 10, 13 or 16 to 20 is set.
	 */
	public final boolean hasBatteryAlarm() {
		if (alarms == null)
			return false;
		if (alarms[6] || alarms[7] || alarms[10] || alarms[13] || alarms[16]
				|| alarms[17] || alarms[18] || alarms[19] || alarms[20])
			return true;
		else
			return false;
	}

}
