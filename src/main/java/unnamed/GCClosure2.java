package unnamed;

/**
 * Plain record for one row and column position; counts always starts as a four-slot array with
 * hits, misses and total at zero.
 */
public class GCClosure2
{
    public int id;
    public int row;
    public int column;
    public int kind;
    public int hits;
    public int misses;
    public int total;
    public int limit;
    public long stamp;
    public int counts[];
    private final GoEngine engine;

    /**
     * The stamp and id fields are left at zero; callers set them after construction.
     */
    public GCClosure2(GoEngine engine, int row, int column, int kind, int limit)
    {
        this.engine = engine;
        this.row = row;
        this.column = column;
        this.kind = kind;
        this.limit = limit;
        counts = new int[4];
        hits = 0;
        misses = 0;
        total = 0;
    }
}
