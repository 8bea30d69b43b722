package unnamed;

/**
 * Immutable history record holding a timestamp in milliseconds, an author and the text.
 */
public class HistoryEntry
{

    public HistoryEntry(long l, Author author, String s)
    {
        timestamp = l;
        this.author = author;
        text = s;
    }

    public final long timestamp;
    public final Author author;
    public final String text;
}
