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
    
    /* Returns the color opposing the given one.
     */
    public static Mode toPrimary(FieldKey color)
    {
        // Any color outside these four throws.
        if(color == TERTIARY || color == QUATERNARY)
            return PRIMARY;
        if(color == PRIMARY || color == SECONDARY)
            return TERTIARY;
        
        throw new IllegalArgumentException(color.toString());
    }
}
