package unnamed;

/**
 * Whether a game window's record may be saved to a file.
 */
public class SaveSupport {
    /** A board with moves (or a position being scored) is worth saving. */
    public static boolean canSave(Board board) {
        // A null board is never saved. A board at move 0 is saved only while it is being scored.
        return board != null && (board.getMoveNumber() > 0 || board.isScoring());
    }
}
