package unnamed;

import java.util.Arrays;

import org.garbefen.go.Rules;

/* A hashable key for a board position.
 */
public class PositionKey
{
    private final int[] cells;
    private final int turn;
    private final int captureDiff;
    private final int boardHash;
    private final int koLimit;
    
    public PositionKey(GroupBoard b, Rules rules, int koLimit)
    {
        this.turn = b.size;
        cells = b.packColors();
        boardHash = b.hashCode();
        // Ko type 1 always uses a limit of 2, whatever was passed.
        this.koLimit = rules.getKoType() == 1 ? 2 : koLimit;
        // The capture difference counts only under scoring type 0; otherwise it is 0.
        captureDiff = rules.getScoringType() == 0
            ? b.captureCount(1) - b.captureCount(0)
            : 0;
    }

    /* Standard hash code.
     */
    public int hashCode()
    {
        // captureDiff is shifted 8 bits. koLimit 2 and captureDiff 3 add 770 to boardHash.
        return boardHash + koLimit + (captureDiff << 8);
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
        return koLimit == that.koLimit && captureDiff == that.captureDiff
            && Arrays.equals(cells, that.cells);
    }
}
