/*
 * Immutable record of one history item: a millisecond timestamp, its author and its text.
 */
package unnamed;

public class HistoryEntry
{

    public HistoryEntry(long timestamp, Author author, String text)
    {
        this.timestamp = timestamp;
        this.author = author;
        this.text = text;
    }

    public final long timestamp;
    public final Author author;
    public final String text;
}
