package unnamed;

/**
 * Plain record for one row and column position; neighborChains always starts as a four-slot array
 * with phase, score and depth at zero.
 */
public class GCClosure2
{
    public int flags;
    public int x;
    public int y;
    public int kind;
    public int phase;
    public int score;
    public int depth;
    public int height;
    public long timestamp;
    public int neighborChains[];
    private final GoEngine engine;

    /**
     * The timestamp and flags fields are left at zero; callers set them after construction.
     */
    public GCClosure2(GoEngine engine, int row, int column, int kind, int limit)
    {
        this.engine = engine;
        this.x = row;
        this.y = column;
        this.kind = kind;
        this.height = limit;
        neighborChains = new int[4];
        phase = 0;
        score = 0;
        depth = 0;
    }
}
