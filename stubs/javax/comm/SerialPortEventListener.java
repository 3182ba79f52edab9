package javax.comm;

import java.util.EventListener;

/** Stand-in for javax.comm.SerialPortEventListener (Java Communications API, not served). */
public interface SerialPortEventListener extends EventListener {
    void serialEvent(SerialPortEvent event);
}
