package unnamed;

/**
 * This class makes a Selection object which can capture itself.  As long as
 * it is captured, it will maintain its selection even when the underlying
 * source changes.
 */
public class CapturingSelection extends EditorHost implements BoardListener {
    private EditorHost source;
    private GameNode captured;
    private boolean dispatching;

    public CapturingSelection(EditorHost source){
        super(source);
        this.source = source;
        captured = null;
        source.addListener(this);
        // The flag is set only after registering, so outside event handling setCurrent throws
        // unless captured.
        dispatching = true;
    }

    /**
     * Capturing records the source's current node once. Releasing moves this selection to the node
     * with the same id here and ends the capture. Repeating the current state does nothing.
     */
    public void setCapturing(boolean capturing) {
        if (capturing) {
            if (captured == null) {
                captured = source.getCurrent();
            }
        } else {
            if (captured != null) {
                super.setCurrent(getNodeById(captured.id));
                captured = null;
            }
        }
    }

    public void setCurrent(GameNode g) {
        // Outside of event handling, the selection may only be moved while
        // captured.
        if (captured == null && dispatching) {
            throw new IllegalStateException();
        }
        super.setCurrent(g);
    }

    /**
     * Every event except a type 7 event received while captured is cast to SelectionEvent.
     */
    public void onEvent(Event e) {
        // While captured, a selection change (type 7) in the source only
        // refreshes the captured node; everything else is applied as a
        // normal edit.
        dispatching = false;
        if (e.type == 7 && captured != null) {
            captured = source.getCurrent();
        } else {
            applyRecord((SelectionEvent) e);
        }
        dispatching = true;
    }
}
