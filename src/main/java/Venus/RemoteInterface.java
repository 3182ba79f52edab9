/*
 * RMI contract the applet looks up by name. It supplies the device tree model, login users and
 * loading status, and it takes the selected tree row; each call may throw RemoteException.
 */
package Venus;

import Venus.manager.SnmpTreeNode;

import com.galberio.swing.LoginUser;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

interface RemoteInterface extends Remote {

  public SnmpTreeNode getSnmpTreeNode(int index) throws RemoteException;

  public DefaultTreeModel getTreeModel() throws RemoteException;

  public Vector<LoginUser> getLoginUsers() throws RemoteException;


  public void select(int row) throws RemoteException;

  public boolean getCommlost() throws RemoteException;
  public int getLoadingProgress() throws RemoteException;
  public int getTimeout() throws RemoteException;

}
