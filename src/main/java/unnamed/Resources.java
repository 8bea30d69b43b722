package unnamed;

/**
 * The name most callers use for cD's image, help and text helpers.
 */
public abstract class Resources extends cD {
}
