package unnamed;

/**
 * The item lists a GameAction can show: rooms (Session) and global lists (Counter).
 */
public abstract class GameList extends Registry {
    /**
     * Adds nothing to Registry; it only groups the list types.
     */
    public GameList(Context context, int id) {
        super(context, id);
    }
}
