package unnamed;

/**
 * A recent game of this user (-41): when it was played and against whom.
 */
public class GameRecord {
    public final long time;
    /** The opponent, shown in the recent-games menu. */
    public final Author opponent;

    /**
     * Both fields are final, so a record never changes after it is built.
     */
    public GameRecord(long time, Author opponent) {
        this.time = time;
        this.opponent = opponent;
    }
}
