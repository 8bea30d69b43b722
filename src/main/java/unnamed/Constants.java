package unnamed;

/**
 * The item types (game types) the server knows, by wire id. Flags: 1 review (sync modes), 2 one
 * per user, 4 rated, 32 challenge. Masks are of FieldKey bits: 1 poster, 2 owner, 4 white,
 * 8 white partner, 16 black, 32 black partner.
 */
public class Constants {
    public static final FieldSet NONE = FieldSet.NONE;
    /**
     * CHALLENGE and DEFAULT are the same object as NONE, so == cannot tell them apart.
     */
    public static final FieldSet CHALLENGE = NONE;
    public static final FieldSet DEFAULT = NONE;
    /** Demonstration: one owner. */
    public static final FieldSet ONE_VALUE = new FieldSet(1, 1, 2, 0, 0, FieldKey.ROOT);
    /** Review of a two-player game: owner, white, black. */
    public static final FieldSet THREE_VALUES = new FieldSet(2, 1, 22, 0, 0, FieldKey.ROOT);
    /** Review of a pair game: owner and four players. */
    public static final FieldSet SIX_VALUES = new FieldSet(3, 1, 62, 0, 0, FieldKey.ROOT);
    /**
     * Flags 6 = 2 + 4: one per user and rated. Mask 20 = 4 + 16: white and black.
     */
    public static final FieldSet RANKED = new FieldSet(4, 6, 20, 20, 20, Mode.PRIMARY);
    /**
     * Flags 4: rated only, so a user may be in several at once.
     */
    public static final FieldSet SIMUL = new FieldSet(5, 4, 20, 20, 20, Mode.PRIMARY);
    /** Pair game: four players, one clock per side. */
    public static final FieldSet FOUR_VALUES = new FieldSet(6, 0, 60, 20, 20, Mode.PRIMARY);
    public static final FieldSet FREE = Mode.FREE;
    /**
     * Flags 0: neither rated nor limited to one per user.
     */
    public static final FieldSet TEACHING = new FieldSet(8, 0, 20, 20, 20, Mode.PRIMARY);
    /** Games the server pairs by itself (automatic matching); not offered in challenges. */
    public static final FieldSet AUTOMATCH = new FieldSet(9, 6, 20, 20, 20, Mode.PRIMARY);
    /** Tournament games the server sets up; not offered in challenges. */
    public static final FieldSet TOURNAMENT = new FieldSet(10, 6, 20, 20, 20, Mode.PRIMARY);

    /**
     * These aliases share the instances above, so a comparison with == holds whichever name is
     * used.
     */
    public static final FieldSet SINGLE = ONE_VALUE;
    public static final FieldSet TRIPLE = THREE_VALUES;
    public static final FieldSet FIVE = SIX_VALUES;
    public static final FieldSet WIDE = FOUR_VALUES, EXTENDED = FOUR_VALUES, RENGO = FOUR_VALUES;
    /** Games of this type that the user plays go into the shared tabs frame. */
    public static final FieldSet ROOM_TYPE = RANKED;
    /** Touched by RecordReader so these types exist before any record is read. */
    public static final FieldSet HEADER = ONE_VALUE;
}
