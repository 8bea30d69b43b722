package unnamed;

/**
 * The kind of an online game, looked up from the FieldSet the game was created with. It says who
 * plays, who may take control of the board and whether the game is a real contest.
 */
public class GameType {
    /** Game kinds, one per FieldSet of Constants; other sets count as FREE. */
    public static final GameType REVIEW = new GameType(false, true, true);
    public static final GameType RENGO = new GameType(true, false, false);
    public static final GameType TEACHING = new GameType(true, false, false);
    public static final GameType DEMONSTRATION = new GameType(false, true, true);
    public static final GameType RENGO_REVIEW = new GameType(false, true, true);
    public static final GameType FREE = new GameType(true, false, false);
    public static final GameType RANKED = new GameType(true, false, false);
    public static final GameType SIMUL = new GameType(true, false, false);

    private final boolean adjourn;
    private final boolean free;
    private final boolean review;

    /**
     * The role whose user names the game; the owner in reviews, White otherwise.
     */
    public final FieldKey mainRole;

    /**
     * Private, so only the constants above exist. canControl tells DEMONSTRATION from REVIEW by
     * identity because their flags are equal. Review kinds name the game by NEUTRAL, all others by
     * WHITE.
     */
    private GameType(boolean adjourn, boolean free, boolean review) {
        this.adjourn = adjourn;
        this.free = free;
        this.review = review;
        this.mainRole = review ? Mode.NEUTRAL : Mode.WHITE;
    }

    /**
     * Returns the game kind of a FieldSet.
     */
    public static GameType of(FieldSet fs) {
        // Compared by identity, so only the Constants instances themselves match. Any other set
        // falls through to FREE.
        if (fs == Constants.ONE_VALUE)
            return DEMONSTRATION;
        if (fs == Constants.THREE_VALUES)
            return REVIEW;
        if (fs == Constants.SIX_VALUES)
            return RENGO_REVIEW;
        if (fs == Constants.RENGO)
            return RENGO;
        if (fs == Constants.TEACHING)
            return TEACHING;
        if (fs == Constants.RANKED)
            return RANKED;
        if (fs == Constants.SIMUL)
            return SIMUL;
        return FREE;
    }

    /** True if the players may stop the game and finish it later. */
    public boolean canAdjourn() {
        return adjourn;
    }

    /** True for boards without turns, clocks or result (reviews and demonstrations). */
    public boolean isFree() {
        return free;
    }

    /** True if one editor drives a shared board. */
    public boolean isReview() {
        return review;
    }

    /** True if a user in the given role may hand out control of a review. */
    public boolean canControl(FieldKey role) {
        // In a review, mainRole may always hand out control. Any coloured seat may too, except in
        // DEMONSTRATION, where only mainRole can. A null role or a non-review kind never can.
        return review && role != null && (role == mainRole || this != DEMONSTRATION && role.color != -1);
    }

    /** True if the role is a seat that plays moves. */
    public boolean isPlayer(FieldKey role) {
        // Review kinds have no players, and a role with color -1 is never a seat.
        return !review && role != null && role.color != -1;
    }
}
