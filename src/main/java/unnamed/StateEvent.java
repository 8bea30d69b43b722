package unnamed;

/** An event fired by an StateEventSource to its StateListeners. */
public class StateEvent extends Event {
    /**
     * The source is the object that fired the event. StateEventSource.createEvent passes itself.
     */
    public StateEvent(Object source, int type) {
        super(source, type);
    }

    public StateEvent(Object source, int type, Object value) {
        super(source, type, value);
    }
}
