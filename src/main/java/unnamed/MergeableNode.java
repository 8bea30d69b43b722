/*
 * Extends a board state with turn, move and pass counts and the last move. It also holds an
 * optional list of position keys, created only on the first add and combined when two nodes merge.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class MergeableNode extends BoardState {
    public final int turn;
    public final int moveCount;
    public final BoardPoint lastMove;
    private ArrayList entries = null;
    public final int lastTurn;
    public final int passCount;
    private static final Iterator EMPTY_ITERATOR = new ArrayList().iterator();

    public MergeableNode(int[] captures, BoardPoint koPoint, int koColor, int turn, int moveCount, int passCount, BoardPoint lastMove, int lastTurn) {
        super(captures, koPoint, koColor);
        this.turn = turn;
        this.moveCount = moveCount;
        this.passCount = passCount;
        this.lastTurn = lastTurn;
        this.lastMove = lastMove;
    }

    public Iterator iterator() {
        return this.entries == null ? EMPTY_ITERATOR : this.entries.iterator();
    }

    public void add(PositionKey key) {
        if (this.entries == null) {
            this.entries = new ArrayList(1);
        }
        this.entries.add(key);
    }

    /**
     * Narrows the argument, so a BoardState that is not a MergeableNode throws ClassCastException.
     */
    public void mergeFrom(BoardState other) {
        mergeFrom((MergeableNode) other);
    }

    public void mergeFrom(MergeableNode other) {
        super.mergeFrom(other);
        if (this.entries == null) {
            // Adopts the other node's list itself, not a copy. Both nodes then share one list, and
            // later adds to either appear in both.
            this.entries = other.entries;
        } else if (other.entries != null) {
            this.entries.addAll(other.entries);
        }
    }
}
