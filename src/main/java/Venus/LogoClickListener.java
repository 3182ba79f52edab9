/*
 * Mouse listener for the logo label: each click walks the UPS vector held by the owning
 * UiStartTask and calls setPollMode(5) on every entry.
 */
package Venus;

import com.galberio.VirtualUps;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

class LogoClickListener extends MouseAdapter {

  private UiStartTask owner;

  LogoClickListener(UiStartTask imagePanel) {

    this.owner = imagePanel;
  }

  @Override
  public void mouseClicked(MouseEvent event) {

    Vector ups = owner.ups;
    for (Iterator i = ups.iterator(); i.hasNext();) {
      VirtualUps virtualUps = (VirtualUps) i.next();
      virtualUps.setPollMode(5);
    }
  }

}
