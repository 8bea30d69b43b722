package unnamed;

/**
 * A value the user typed is not valid; the message is shown to the user.
 */
public class ValueException extends Exception {
    /**
     * Only a message is kept; no cause is attached.
     */
    public ValueException(String message) {
        super(message);
    }
}
