package javax.comm;

/** Stand-in for javax.comm.PortInUseException (Java Communications API, not served). */
public class PortInUseException extends Exception {
    public PortInUseException(String message) {
        super(message);
    }
}
