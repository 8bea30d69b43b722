package unnamed;

/**
 * The coordinates of a board point. Every instance is a Point2; the board views name points by
 * this type. The pass point is declared here so that it exists before Point2's own table.
 */
public class BoardPoint {
    /** The pass (no point); NONE and EMPTY are the same instance. */
    public static final Point2 PASS = new Point2(-1, -1), NONE = PASS, EMPTY = PASS;

    public final int x;
    public final int y;

    BoardPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
