package unnamed;

/**
 * Judges a small eye space from the shape codes of its cells (GoEngine.evaluateScoreAt). Each code
 * holds: bit 8 a stone of the other colour on the cell; bits 0..1 how many of its four neighbours
 * belong to the space (a cell with all four reads 4, that is bits 0..3 = 4); bits 2..3 how many
 * neighbours are open (neither the owner's stones nor the space); bits 4..7 how firm its diagonals
 * are, 0 (false) to 4 (sound).
 * <p>
 * The answer is kind * 10 + value, the value counting eyes in quarters: 8 two eyes, 6 one eye and
 * a half (the side to play there decides), 4 one eye, 2 half an eye, 0 none. Only kind 0 is given.
 * A space with an open cell is not a closed eye space and is not judged (-1), nor is an empty key.
 */
public class SequenceSearcher
{
    private int status;

    /**
     * Counts the cells, their links (pairs of neighbouring cells) and the most links one cell has.
     * Closed spaces of one or two cells are one eye at most, as firm as the diagonals allow. Of
     * three to six cells, the shapes a stone on the key point (the most-linked cell) kills are:
     * any three, four with a cell linked to the other three, five with a cell linked to the other
     * four, five holding a square and one end cell (bulky five), and six holding a square, a cell
     * of four links and two end cells (rabbity six). They are one eye and a half, or one eye when
     * a stone of the other side is already on the key point. The square of four is one eye. Every
     * other closed shape, and any space of seven or more cells, makes two eyes. The order of the
     * codes (symmetric or not) does not change the answer.
     */
    public int search(boolean symmetric, int count, short[] codes)
    {
        // No path below sets status, so lastStatus stays 0.
        status = 0;
        if(count <= 0)
            return -1;
        int[] degree = new int[count];
        int links = 0;
        int most = 0;
        int key = 0;
        int firm = 0;
        for(int i = 0; i < count; i++)
        {
            // Only the low 8 bits describe the shape. Bit 8 is checked on the key cell alone, at
            // the end.
            int c = codes[i] & 0xff;
            int inside = c & 3;
            int open = (c >> 2) & 3;
            // A single cell cannot have four neighbours in the space, so for it "0 inside, 1 open"
            // is read as it stands and means an open cell.
            if(count > 1 && inside == 0 && open == 1)
            {
                // Only a cell with four neighbours in the space can have none counted in bits 0..1.
                inside = 4;
                open = 0;
            }
            if(open > 0)
                return -1;
            degree[i] = inside;
            links += inside;
            // c >> 4 can reach 15. Only one- and two-cell spaces use firm, and they cap it at 4.
            firm = Math.max(firm, c >> 4);
            if(inside > most)
            {
                most = inside;
                key = i;
            }
        }
        // Each link is counted from both of its cells. For a straight three, the degrees 1, 2 and
        // 1 sum to 4, which makes 2 links.
        links /= 2;
        int value;
        if(count <= 2)
            value = Math.min(firm, 4);
        else
        if(count >= 7)
            value = 8;
        else
        {
            int ones = 0;
            int twos = 0;
            for(int j = 0; j < count; j++)
            {
                if(degree[j] == 1)
                    ones++;
                if(degree[j] == 2)
                    twos++;
            }
            // A tree of n cells has n - 1 links. One link more means exactly one cycle, and in six
            // or fewer grid cells that cycle can only be a square.
            boolean square = links == count;
            // The square of four is one eye whether or not the key point is taken.
            if(count == 4 && square)
                return 4;
            // Rabbity six has degrees 4, 2, 2, 2, 1 and 1. They sum to 12, which makes six links.
            boolean killable = count == 3
                || count == 4 && most == 3
                || count == 5 && (most == 4 || square && ones == 1)
                || count == 6 && most == 4 && square && ones == 2 && twos == 3;
            if(!killable)
                value = 8;
            else
            // A stone of the other side already on the key point leaves one eye.
            if((codes[key] & 0x100) != 0)
                value = 4;
            else
                value = 6;
        }
        // Kind is 0, so the answer is the value itself.
        return value;
    }

    /**
     * No closed space needs a remark, so this is always 0 (no special status).
     */
    public int lastStatus()
    {
        return status;
    }
}
