package unnamed;

/**
 * One seat of a proposal: the role it plays and the user in it (null while empty).
 */
public class Property {
    /**
     * The key is the seat's role. The author is null while the seat is empty.
     */
    private FieldKey key;
    private Author author;

    public Property(FieldKey key, Author author) {
        this.key = key;
        this.author = author;
    }

    public FieldKey getKey() {
        return key;
    }

    public void setKey(FieldKey key) {
        this.key = key;
    }

    public Author getAuthor() {
        return author;
    }

    /**
     * Passing null empties the seat.
     */
    public void setAuthor(Author author) {
        this.author = author;
    }
}
