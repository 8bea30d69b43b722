package unnamed;

/**
 * A recent game of this user (-41): when it was played and against whom.
 */
public class GameRecord {
    public final long time;
    /** The opponent, shown in the recent-games menu. */
    public final Author description;

    public GameRecord(long time, Author description) {
        this.time = time;
        this.description = description;
    }
}
