package unnamed;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A copy of a board's stones with flag bits per point, for TerritoryScorer. Flag 0 marks a
 * removed (dead) stone: it keeps its color in colorAt, but ownerOf and reachable treat it as an
 * empty point. flagFor(color) is the territory flag of a color; the scorer uses flags 4 to 9 for
 * its own marks.
 */
public class ScoringBoard extends GroupBoard {
    private final int[][] flags;
    /** The points with flag 0. */
    private final HashSet removed = new HashSet();

    public ScoringBoard(Board board) {
        super(board.size);
        flags = new int[size][size];
        // Stones are put back one by one; a legal position has no group without liberties, so
        // nothing is captured on the way.
        for (Iterator it = board.cellIterator(); it.hasNext();) {
            BoardPoint p = (BoardPoint) it.next();
            // Colour 2 is an empty point, so only stones are placed.
            if (board.colorAt(p) != 2)
                play(p, board.colorAt(p), false, false, null);
        }
    }

    /** The territory flag of a color. */
    public static int flagFor(int color) {
        // Colours 0 and 1 give flags 1 and 2. These stay clear of flag 0 (removed) and of the
        // scorer's flags 4 to 9.
        return 1 + color;
    }

    /** 2 for an empty point or a removed stone, otherwise the stone's color. */
    public int ownerOf(BoardPoint p) {
        return hasFlag(p, 0) ? 2 : colorAt(p);
    }

    public boolean hasFlag(BoardPoint p, int flag) {
        // Flag n is bit n of the point's int. For example, flag 3 is mask 8.
        return (flags[p.x][p.y] & 1 << flag) != 0;
    }

    public void setFlag(BoardPoint p, int flag, boolean on) {
        if (on)
            flags[p.x][p.y] |= 1 << flag;
        else
            flags[p.x][p.y] &= ~(1 << flag);
        // Only flag 0 is mirrored in the removed set. Flag 0 must therefore be changed through
        // this method, or reachable's default set falls out of step with hasFlag(p, 0).
        if (flag == 0) {
            if (on)
                removed.add(p);
            else
                removed.remove(p);
        }
    }

    public void setAllFlags(int flag, boolean on) {
        for (Iterator it = cellIterator(); it.hasNext();)
            setFlag((BoardPoint) it.next(), flag, on);
    }

    /** As GroupBoard.reachable, with the removed stones as empty points when no set is given. */
    public HashSet reachable(BoardPoint pos, int colorMask, HashSet coloredPointMap) {
        // A set passed in by the caller replaces the removed stones entirely.
        return super.reachable(pos, colorMask, coloredPointMap == null ? removed : coloredPointMap);
    }
}
