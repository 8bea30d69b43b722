package unnamed;

/**
 * The item types under the names the game-list renderer uses.
 */
public class Kind {
    /**
     * Each name is the same FieldSet object as its Constants entry, so identity comparisons
     * against either agree.
     */
    public static final FieldSet SIMPLE = Constants.NONE;
    public static final FieldSet SINGLE = Constants.ONE_VALUE;
    public static final FieldSet TRIPLE = Constants.THREE_VALUES;
    public static final FieldSet QUINTUPLE = Constants.SIX_VALUES;
    /** Simultaneous games are drawn highlighted. */
    public static final FieldSet SPECIAL = Constants.SIMUL;
}
