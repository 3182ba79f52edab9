package javax.comm;

/** Stand-in for javax.comm.UnsupportedCommOperationException (Java Communications API, not served). */
public class UnsupportedCommOperationException extends Exception {
    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
