package unnamed;

import java.util.Arrays;

import org.garbefen.go.Rules;

/* A hashable key for a board position.
 */
public class PositionKey
{
    private final int[] cells;
    private final int size;
    private final int captureDiff;
    private final int boardHash;
    private final int turn;
    
    public PositionKey(GroupBoard b, Rules rules, int turn)
    {
        this.size = b.size;
        cells = b.packColors();
        boardHash = b.hashCode();
        // Ko type 1 always uses a turn of 2 (no color), whatever was passed.
        this.turn = rules.getKoType() == 1 ? 2 : turn;
        // The capture difference counts only under scoring type 0; otherwise it is 0.
        captureDiff = rules.getScoringType() == 0
            ? b.captureCount(1) - b.captureCount(0)
            : 0;
    }

    /* Standard hash code.
     */
    public int hashCode()
    {
        // captureDiff is shifted 8 bits. turn 2 and captureDiff 3 add 770 to boardHash.
        return boardHash + turn + (captureDiff << 8);
    }
    
    /* Standard equality.
     */
    public boolean equals(Object o)
    {
        if(o == this)
            return true;
        // The classes must match exactly, so a subclass instance is never equal.
        if(o == null || !o.getClass().equals(getClass()))
            return false;
        PositionKey that = (PositionKey)o;
        return turn == that.turn && captureDiff == that.captureDiff
            && Arrays.equals(cells, that.cells);
    }
}
