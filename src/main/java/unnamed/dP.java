package unnamed;

/**
 * The item lists a GameAction can show: rooms (Session) and global lists (Counter).
 */
public abstract class dP extends Registry {
    public dP(Context context, int id) {
        super(context, id);
    }
}
