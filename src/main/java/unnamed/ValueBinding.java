package unnamed;

/**
 * Connects a ValueEditPanel to the value it edits: stepping to the next or previous value and
 * applying the typed text.
 */
public abstract class ValueBinding {
    /** The text of the value after the panel's current one. */
    public abstract String next(ValueEditPanel panel) throws ValueException;

    /** The text of the value before the panel's current one. */
    public abstract String previous(ValueEditPanel panel) throws ValueException;

    /**
     * Panels can ask hasNext and hasPrevious before stepping, so that they offer only the moves
     * that exist.
     */
    public abstract boolean hasNext(ValueEditPanel panel);

    public abstract boolean hasPrevious(ValueEditPanel panel);

    /** Checks and applies the panel's current text. */
    public abstract void apply(ValueEditPanel panel) throws ValueException;
}
