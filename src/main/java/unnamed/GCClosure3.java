package unnamed;

/**
 * Plain record holding a row, column and length for the given engine.
 */
public class GCClosure3
{
    public int row;
    public int column;
    public int length;
    private final GoEngine engine;

    public GCClosure3(GoEngine engine, int row, int column, int length)
    {
        this.engine = engine;
        this.row = row;
        this.column = column;
        this.length = length;
    }
}
