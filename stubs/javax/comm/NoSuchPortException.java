package javax.comm;

/** Stand-in for javax.comm.NoSuchPortException (Java Communications API, not served). */
public class NoSuchPortException extends Exception {
    public NoSuchPortException(String message) {
        super(message);
    }
}
