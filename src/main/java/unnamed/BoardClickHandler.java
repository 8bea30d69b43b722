package unnamed;

/**
 * A board click handler under the names the game window uses: getHoverColor classifies a point
 * (0/1 a stone of that color, 2 nothing, 3 a cursor) and onClick acts on it.
 */
public abstract class BoardClickHandler extends AbstractFilter {
    public abstract int getHoverColor(BoardPoint point, int flags, boolean pressed);

    public abstract void onClick(BoardPoint point, int flags, boolean pressed);

    public boolean isPassive() {
        return false;
    }

    public boolean allowsVariations() {
        return false;
    }

    /**
     * measure and render are the filter's names for these calls. They forward to getHoverColor and
     * onClick, so a subclass only implements the game window's names.
     */
    public int measure(BoardPoint point, int flags, boolean pressed) {
        return getHoverColor(point, flags, pressed);
    }

    public void render(BoardPoint point, int flags, boolean pressed) {
        onClick(point, flags, pressed);
    }

    /**
     * isEnabled maps to isPassive and isReversible maps to allowsVariations. Both are false unless
     * a subclass overrides them.
     */
    public boolean isEnabled() {
        return isPassive();
    }

    public boolean isReversible() {
        return allowsVariations();
    }

    /** The same filter as a BoardClickHandler. */
    public static BoardClickHandler wrap(final AbstractFilter filter) {
        // Forwards the other way, from the game window's names to the filter's methods.
        return new BoardClickHandler() {
            public int getHoverColor(BoardPoint point, int flags, boolean pressed) {
                return filter.measure(point, flags, pressed);
            }

            public void onClick(BoardPoint point, int flags, boolean pressed) {
                filter.render(point, flags, pressed);
            }

            public boolean isPassive() {
                return filter.isEnabled();
            }

            public boolean allowsVariations() {
                return filter.isReversible();
            }

            // Passed on, so the wrapped filter works on the board this handler is given.
            public void setBoard(Board board) {
                filter.setBoard(board);
            }
        };
    }
}
