package unnamed;

/**
 * One of the three global game lists the main window can show as a tab; count is its index
 * (0 to 2). The server opens it with -33 and fills it with -12/-13 like a room.
 */
public class Counter extends GameList {
    public final int count;

    public Counter(Context context, int id, int count) {
        super(context, id);
        this.count = count;
    }

    /** The list that shows the items. */
    public void setView(Command view) {
        register(view);
    }

    /** Closes the list: the server stops sending and the panel goes (event 16). */
    public void closeList() {
        // The server feed is stopped and the items are cleared before listeners hear event 16 and
        // remove the panel.
        close();
        reset();
        fireEvent(16);
    }
}
