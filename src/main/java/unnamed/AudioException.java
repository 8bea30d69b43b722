package unnamed;

/**
 * An error while reading, writing or coding audio, such as a stream that ends inside a frame.
 */
public class AudioException extends RuntimeException {
    /**
     * Unchecked, so coding calls need not declare it.
     */
    public AudioException(String message) {
        super(message);
    }
}
