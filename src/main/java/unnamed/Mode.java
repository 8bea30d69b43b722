package unnamed;

public class Mode extends FieldKey
{
    /**
     * bit selects the mask bit tested by FieldSet. index is 1 for PRIMARY and SECONDARY and 0 for
     * TERTIARY and QUATERNARY.
     */
    public static final Mode PRIMARY = new Mode(2, 1);
    public static final Mode SECONDARY = new Mode(3, 1);
    public static final Mode TERTIARY = new Mode(4, 0);
    public static final Mode QUATERNARY = new Mode(5, 0);

    /** Names the callers use for the same seats and roles. */
    public static final Mode WHITE = PRIMARY, FIRST = PRIMARY, FALLBACK_WHITE = PRIMARY;
    public static final Mode WHITE_PARTNER = SECONDARY, SECOND = SECONDARY;
    public static final Mode BLACK = TERTIARY, THIRD = TERTIARY, ALTERNATE = TERTIARY;
    public static final Mode BLACK_PARTNER = QUATERNARY, FOURTH = QUATERNARY;
    public static final FieldKey NEUTRAL = FieldKey.ROOT, SINGLE = FieldKey.ROOT;
    /**
     * The type of free (unrated) games, as GameBuilder.setMode takes it; made here so that it
     * exists whichever of Mode and Constants is loaded first. Constants.FREE is the same object.
     */
    public static final FieldSet FREE = new FieldSet(7, 0, 20, 20, 20, PRIMARY);

    private Mode(int bit, int index)
    {
        super(bit, index);
    }
    
    /**
     * Only 0 and 1 are valid; any other index throws.
     */
    public static FieldKey fromIndex(int index)
    {
        if(index == 0)
            return TERTIARY;
        if(index == 1)
            return PRIMARY;
        throw new IllegalArgumentException();
    }
    
    public static FieldKey forColor(int index)
    {
        return fromIndex(index);
    }

    /* Returns the color opposing the given one.
     */
    public static Mode opposite(FieldKey color)
    {
        // Any color outside these four throws.
        if(color == TERTIARY || color == QUATERNARY)
            return PRIMARY;
        if(color == PRIMARY || color == SECONDARY)
            return TERTIARY;
        
        throw new IllegalArgumentException(color.toString());
    }
}
