/*
 * Runnable that starts the WAPServer with a fixed argument list, bound to the first UPS in the
 * vector.
 */
package Venus;

import com.galberio.VirtualUps;

import java.util.Vector;

import uk.co.ixralin.tini.wap.WAPServer;

class WapStartTask implements Runnable {

  private Vector ups;

  WapStartTask(Vector ups) {
    this.ups = ups;
  }

  @Override
  public void run() {

    System.out.println("Starting wap server...");
    String[] args =  {"-p", "9200", "-d", "./wap/compilati", "-t", "0"};
    // elementAt(0) throws ArrayIndexOutOfBoundsException if the vector is empty.
    WAPServer.a(args, (VirtualUps) ups.elementAt(0));
  }

}
