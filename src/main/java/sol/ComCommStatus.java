/*
 * Implements CommStatus with connect and disconnect callbacks that do nothing, so connection
 * changes are ignored.
 */
package sol;

import com.galberio.nsio.CommStatus;

final class ComCommStatus
    implements CommStatus
{

    public final void onDisconnected() {}

    public final void onConnected() {}
}
