package unnamed;

/**
 * Plain record for one row and column position; neighborChains always starts as a four-slot array
 * with captured, captureX and captureY at zero.
 */
public class MoveRecord
{
    public int previousChainIndex;
    public int x;
    public int y;
    public int color;
    public int captured;
    public int captureX;
    public int captureY;
    public int chainCount;
    public long hashKey;
    public int neighborChains[];
    private final GoEngine engine;

    /**
     * The hashKey and previousChainIndex fields are left at zero; callers set them after
     * construction.
     */
    public MoveRecord(GoEngine engine, int row, int column, int color, int chainCount)
    {
        this.engine = engine;
        // The row goes into x and the column into y, so readers must treat x as the row.
        this.x = row;
        this.y = column;
        this.color = color;
        this.chainCount = chainCount;
        // Each record gets its own array, so records never share neighbour slots.
        neighborChains = new int[4];
        captured = 0;
        captureX = 0;
        captureY = 0;
    }
}
