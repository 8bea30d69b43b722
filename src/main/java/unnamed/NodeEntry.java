package unnamed;

/**
 * One entry of a challenge: a user and the proposal that user made.
 */
public class NodeEntry {
    public final Author author;
    public final Node node;

    public NodeEntry(Author author, Node node) {
        this.author = author;
        this.node = node;
    }

    /**
     * Returns the same node as the public field, kept for callers that ask for a position.
     */
    public Node getPosition() {
        return node;
    }
}
