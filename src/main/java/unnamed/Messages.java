package unnamed;

/**
 * Another name some callers use for Strings; the same messages.
 */
public abstract class Messages extends Strings {
}
