/*
 * Wraps an SnmpTreeNode as a serializable monitoring entry, copying its host into name and its
 * port into nodeId; setTimestamp writes through to the node's lastUpdate.
 */
package com.galberio.SNMP;

import Venus.manager.SnmpTreeNode;

import java.io.Serializable;
import java.util.Date;

public class SnmpMonitorable implements Serializable {

    public String name;
    public SnmpTreeNode treeNode;
    public int nodeId;
    boolean flagged = false;
    public boolean enabled = false;
    public boolean active = false;

    public SnmpMonitorable(SnmpTreeNode t) {
        treeNode = t;
        name = t.host;
        nodeId = t.port;

    }

    public final void setTimestamp(Date date) {
        treeNode.lastUpdate = date;

    }
}
