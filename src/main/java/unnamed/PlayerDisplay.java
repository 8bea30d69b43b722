package unnamed;

/**
 * The panel of one player in a game window.
 */
public interface PlayerDisplay {
    /** Active panels warn when their time runs short. */
    void setActive(boolean active);

    /**
     * The clock whose time this panel displays.
     */
    TimedClock getClockLabel();
}
