/*
 * Holds a listener chain built with QueuedListener and fires StateEvents with itself as source.
 */
package unnamed;

public class StateEventSource {
    public volatile transient BoardListener listener = null;

    public void addListener(StateListener l) {
        listener = QueuedListener.combine(listener, l);
    }

    public void removeListener(StateListener l) {
        listener = QueuedListener.subtract(listener, l);
    }

    public final void fireSimple(int type) {
        fire(type, null);
    }

    public void fire(int type, Object value) {
        // The volatile field is read once, so a concurrent removal cannot null it between the
        // check and the call.
        BoardListener l = listener;
        if (l != null)
            l.onEvent(createEvent(type, value));
    }

    public StateEvent createEvent(int type, Object value) {
        return new StateEvent(this, type, value);
    }
}
