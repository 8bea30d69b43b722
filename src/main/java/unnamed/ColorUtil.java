package unnamed;

/**
 * Helpers for the stone colours 0 and 1.
 */
public abstract class ColorUtil {
    /** Swaps 0 and 1; any other value is returned unchanged. */
    public static int opposite(int color) {
        // opposite(opposite(c)) == c for every int.
        return color == 0 ? 1 : color == 1 ? 0 : color;
    }
}
