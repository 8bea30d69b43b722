package unnamed;

/**
 * An event sent to a BoardListener: who sent it, what kind it is and what it carries.
 * The kind is read as type, id or code, and the payload as data, value or arg; each pair holds one value.
 */
public class Event {
    public final Object source;
    public final int type;
    public final int id;
    public final int code;
    public final Object data;
    public final Object value;
    public final Object arg;

    /**
     * A payload-less event: data, value and arg are all null.
     */
    public Event(Object source, int type) {
        this(source, type, null);
    }

    public Event(Object source, int type, Object data) {
        this.source = source;
        // Each alias is set from the same argument, so they can never differ.
        this.type = this.id = this.code = type;
        this.data = this.value = this.arg = data;
    }

    public String toString() {
        return getClass().getName() + "[type=" + type + ", data=" + data + "]";
    }
}
