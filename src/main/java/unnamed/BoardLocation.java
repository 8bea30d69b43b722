package unnamed;

/**
 * Looks up board points by column and row for the printer.
 */
public class BoardLocation {
    public static Point2 of(int x, int y) {
        return Point2.of(x, y);
    }
}
