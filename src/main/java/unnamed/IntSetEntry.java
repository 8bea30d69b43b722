package unnamed;

/**
 * An entry of SelectionSet: a key and the next entry of its bucket.
 */
public class IntSetEntry {
    public final int key;
    public IntSetEntry next;

    /**
     * next starts null; the set links the entry into its bucket.
     */
    public IntSetEntry(int key) {
        this.key = key;
    }
}
