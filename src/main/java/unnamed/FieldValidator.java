package unnamed;

/**
 * Checks the value of a FormField; the object that owns the fields implements it.
 */
public interface FieldValidator {
}
