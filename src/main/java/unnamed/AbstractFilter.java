package unnamed;

/**
 * Base for filters; subclasses must supply measure and render, while the other members default to
 * off or unsupported.
 */
public abstract class AbstractFilter
{

    public AbstractFilter()
    {
    }

    public abstract int measure(BoardPoint point, int flags, boolean pressed);

    public boolean isReversible()
    {
        return false;
    }

    public abstract void render(BoardPoint point, int flags, boolean pressed);

    public boolean isEnabled()
    {
        return false;
    }

    /**
     * Throws unless a subclass overrides it.
     */
    public void attachTo(Board board)
    {
        throw new UnsupportedOperationException();
    }

    /** Tells the filter which board it works on; filters that need none ignore it. */
    public void setBoard(Board board)
    {
    }

    /** Applies the filter at a point, as render does. */
    public void move(BoardPoint point, int flags, boolean pressed)
    {
        render(point, flags, pressed);
    }

    /** Classifies a point, as measure does. */
    public int check(BoardPoint point, int flags, boolean pressed)
    {
        return measure(point, flags, pressed);
    }
}
