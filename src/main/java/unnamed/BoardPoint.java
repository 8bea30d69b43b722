package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A point on the board. Points are interned: get returns the same instance for the same
 * coordinates, so they may be compared with ==. Coordinates run from -1 to 51 (the 52 SGF
 * letters); (-1,-1) is PASS.
 */
public final class BoardPoint {
    /** The pass (no point). */
    public static final BoardPoint PASS = new BoardPoint(-1, -1);

    public final int x;
    public final int y;

    /** Column letters for coordinates such as "K10"; the letter I is skipped. */
    private static final String COLUMNS = "ABCDEFGHJKLMNOPQRSTUVWXYZ";

    /**
     * 53 values per axis (-1 to 51), so 53 * 53 slots.
     */
    private static final BoardPoint[] table = new BoardPoint[53 * 53];

    BoardPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Returns the point at x, y; both must lie in -1..51. */
    public static BoardPoint get(int x, int y) {
        // The pass is answered before the table is used, so PASS stays the only pass instance.
        if (x == -1 && y == -1)
            return PASS;
        if (x < -1 || x > 51 || y < -1 || y > 51)
            throw new IllegalArgumentException(x + "," + y);
        // Both coordinates are shifted by 1 so that -1 maps to 0. (0,0) goes to slot 54 and
        // (51,51) to slot 2808, the last one.
        int i = (x + 1) * 53 + y + 1;
        // Locked so that two threads asking for the same new point get one instance, which keeps
        // comparison with == valid.
        synchronized (table) {
            if (table[i] == null)
                table[i] = new BoardPoint(x, y);
            return table[i];
        }
    }

    /** Iterates over the neighbors of this point that lie on a board of the given size. */
    public Iterator neighbors(int size) {
        ArrayList list = new ArrayList(4);
        if (x > 0)
            list.add(get(x - 1, y));
        // Points on the edge of the board of the given size get fewer than four neighbors.
        if (x < size - 1)
            list.add(get(x + 1, y));
        if (y > 0)
            list.add(get(x, y - 1));
        if (y < size - 1)
            list.add(get(x, y + 1));
        return list.iterator();
    }

    /**
     * Formats the point as a column letter and a row counted from the bottom, such as "K10" on a
     * 19x19 board. The pass gives an empty string.
     */
    public String format(int size) {
        if (this == PASS)
            return "";
        // Past the 25 letters, two letters are used: x = 25 gives "AA" and x = 51 gives "BB".
        String col = x < COLUMNS.length() ? "" + COLUMNS.charAt(x)
            : "" + COLUMNS.charAt(x / COLUMNS.length() - 1) + COLUMNS.charAt(x % COLUMNS.length());
        // Rows count from the bottom, so y = 0 on a 19-line board is row 19.
        return col + (size - y);
    }

    public boolean equals(Object o) {
        return o instanceof BoardPoint && ((BoardPoint) o).x == x && ((BoardPoint) o).y == y;
    }

    public int hashCode() {
        // The same number as the slot index in the table.
        return (x + 1) * 53 + y + 1;
    }

    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
