package unnamed;

/**
 * One chat line of a room or a conversation (event 17). An event without author separates
 * blocks of lines.
 */
public class RoomEvent {
    public final Author author;
    /** The author under the name the chat views read. */
    public final Author user;
    public final String text;
    /** Lines sent flagged ('!') are shown in bold. */
    public final boolean highlighted;
    public final boolean visible;
    /** Lines the console must not show. */
    public final boolean hidden;

    public RoomEvent(Author author, boolean highlighted, boolean visible, String text) {
        // This constructor always makes user the same object as author.
        this.author = this.user = author;
        this.highlighted = highlighted;
        this.visible = visible;
        // Lines built here are never hidden.
        this.hidden = false;
        this.text = text;
    }
}
