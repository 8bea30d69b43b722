package unnamed;

import java.awt.Toolkit;

/**
 * A player's clock panel in a game window, showing that player's name (and rank).
 */
public class PlayerInfoPanel extends ClockPanel implements PlayerDisplay {
    private boolean reviewMode;

    /** A seat without a player name (a review) shows an empty name. */
    public PlayerInfoPanel(int color, Board board, TimedClock clock, String name, int count) {
        // A null name becomes empty so the clock panel always has text to show.
        super(color, board, clock, name == null ? "" : name, count);
    }

    /** In reviews the panel shows the score rather than the captures. */
    public void setReviewMode(boolean review) {
        reviewMode = review;
        // The move number is hidden in reviews and shown again outside them.
        setShowMoveNumber(!review);
    }

    /** Names the panel after a user and asks for the user's picture. */
    public void setUser(Author author, ItemAction action) {
        setName(author.getDisplayName(LocalizedBase.current()));
        if (action != null)
            action.loadImage(author, Toolkit.getDefaultToolkit(), new BoardListener() {
                public void onEvent(Event e) {
                }
            });
    }

    public void setActive(boolean active) {
        // Only the warning follows activity; the clock itself is not touched here.
        setWarnEnabled(active);
    }

    public TimedClock getClockLabel() {
        return getClock();
    }
}
