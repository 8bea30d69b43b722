package unnamed;

/**
 * Plain record holding a row, column and the colour to try there, for the given engine.
 */
public class CandidateMove
{
    public int row;
    public int column;
    public int color;
    private final GoEngine engine;

    /**
     * The values are stored as given; nothing here checks them against the board.
     */
    public CandidateMove(GoEngine engine, int row, int column, int color)
    {
        this.engine = engine;
        this.row = row;
        this.column = column;
        this.color = color;
    }
}
