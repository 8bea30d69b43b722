package unnamed;

/**
 * Receives StateEvents. A StateListener is also a BoardListener, so it can be chained with
 * ListenerChain and QueuedListener; a plain Event handed to it arrives as a StateEvent.
 */
public interface StateListener extends BoardListener {
    void onEvent(StateEvent e);

    default void onEvent(Event e) {
        // A StateEvent passes through unchanged. Any other event is copied with the same source,
        // type and data.
        onEvent(e instanceof StateEvent ? (StateEvent) e : new StateEvent(e.source, e.type, e.data));
    }
}
