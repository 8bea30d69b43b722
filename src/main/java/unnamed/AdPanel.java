package unnamed;

/**
 * The small ad shown in a game window's toolbar, filled when the server sends an image of its
 * type.
 */
public class AdPanel extends AdImage {
    private AdPanel(AppContext context) {
        super(context, (byte) 2, 88, 31, null, null);
    }

    /**
     * Returns the ad for a game of the session, or null without a session.
     */
    public static AdPanel create(AppContext context, ComplexRecord game) {
        // The game plays no part; only the presence of a context decides.
        return context == null ? null : new AdPanel(context);
    }
}
