package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A chain of connected stones of one color with its liberties. Groups are equal only to
 * themselves.
 */
public class Group {
    public final int color;
    private final ArrayList stones;
    private final HashSet liberties;

    public Group(int color, BoardPoint stone) {
        this.color = color;
        stones = new ArrayList();
        stones.add(stone);
        // Starts with one stone and no liberties; callers add them with addLiberty.
        liberties = new HashSet();
    }

    /** The merge of two groups of one color: their stones and liberties together. */
    public Group(Group a, Group b) {
        color = a.color;
        stones = new ArrayList(a.stones);
        stones.addAll(b.stones);
        liberties = new HashSet(a.liberties);
        liberties.addAll(b.liberties);
    }

    public void addLiberty(BoardPoint p) {
        liberties.add(p);
    }

    public void removeLiberty(BoardPoint p) {
        liberties.remove(p);
    }

    public void clearLiberties() {
        liberties.clear();
    }

    public int libertyCount() {
        return liberties.size();
    }

    public int liberties() {
        return libertyCount();
    }

    public int size() {
        return stones.size();
    }

    /**
     * Never fails: every group holds at least the stone it was created with.
     */
    public BoardPoint firstStone() {
        return (BoardPoint) stones.get(0);
    }

    /** Iterates over the stones. */
    public Iterator iterator() {
        return stones.iterator();
    }
}
