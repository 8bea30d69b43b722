package unnamed;

/**
 * A seat of a proposal under the names the challenge dialog uses: the player and its role.
 */
public class MarkedPoint extends Property {
    public MarkedPoint(FieldKey role, Author player) {
        super(role, player);
    }

    public Author getPlayer() {
        return getAuthor();
    }

    public void setPlayer(Author a) {
        setAuthor(a);
    }

    /**
     * Player and user are the same stored author, so setting either changes both.
     */
    public Author getUser() {
        return getAuthor();
    }

    public void setUser(Author a) {
        setAuthor(a);
    }

    public FieldKey getRole() {
        return getKey();
    }

    public void setRole(FieldKey role) {
        setKey(role);
    }

    /** In pair games, the user and role a seat hands over to the seat that takes its player. */
    public Author getAssignedUser() {
        // The assigned user and role are the seat's own author and key, not separate values.
        return getAuthor();
    }

    public FieldKey getAssignedRole() {
        return getKey();
    }
}
