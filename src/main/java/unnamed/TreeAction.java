package unnamed;

/**
 * A tree change to send to a game: a SelectionEvent whose type and data are also read as
 * actionType and payload. A node id of -1 names the current node.
 */
public class TreeAction extends SelectionEvent {
    public final int actionType;
    public final Object payload;

    public TreeAction(int nodeId, int type) {
        this(nodeId, type, null);
    }

    public TreeAction(int nodeId, int type, Object payload) {
        super(nodeId, type, payload);
        // These two fields hold the same values that were passed to the superclass, under other
        // names.
        this.actionType = type;
        this.payload = payload;
    }
}
