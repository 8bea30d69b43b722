package unnamed;

import java.io.DataInput;
import java.io.IOException;

/* A set of flags and color masks, registered under its type id.
 */
public class FieldSet
{
    public final int typeId;
    private final int allowMask;
    public final int passMask;
    private final int flags;
    private final int endMask;
    public final FieldKey defaultColor;
    /** The type id under the names callers read it by. */
    public final int id, index, ordinal;
    /** The mask of allowed roles, as the record readers take it. */
    public final int size, mask;
    /** The role that owns an item of this type. */
    public final FieldKey owner;
    /**
     * Indexed by typeId. It grows to fit the highest id registered, and unused slots stay null.
     */
    private static FieldSet[] registry = new FieldSet[0];

    public FieldSet(int typeId, int flags, int allowMask, int passMask,
                    int endMask, FieldKey defaultColor)
    {
        this.typeId = typeId;
        this.flags = flags;
        this.allowMask = allowMask;
        this.passMask = passMask;
        this.endMask = endMask;
        this.defaultColor = defaultColor;
        this.id = this.index = this.ordinal = typeId;
        this.size = this.mask = allowMask;
        this.owner = defaultColor;

        if(typeId >= registry.length)
        {
            // Registering id 5 into a registry of length 2 gives length 6, with slots 2 to 4 still
            // null.
            FieldSet[] tmp = new FieldSet[typeId + 1];
            System.arraycopy(registry, 0, tmp, 0, registry.length);
            registry = tmp;
        }
        // Each id can be registered only once; a second set with the same id throws.
        if(registry[typeId] != null)
            throw new IllegalArgumentException();
        registry[typeId] = this;
    }
    
    public static final FieldSet byId(int id)
    {
        return registry[id];
    }
    
    public static final FieldSet forCode(int id)
    {
        return byId(id);
    }

    public final boolean contains(FieldKey c)
    {
        return allowsColor(c);
    }

    public final boolean supports(FieldKey c)
    {
        return allowsColor(c);
    }

    /** Sync modes above 0 need a type with flag 1 (the review types). */
    public final boolean supports(int syncMode)
    {
        return syncMode == 0 || hasFlagOne();
    }

    /** Flag 2: only one such item per user at a time. */
    public final boolean isRestricted()
    {
        return hasFlagTwo();
    }

    /** Flag 4: the result counts for rank. */
    public final boolean isRated()
    {
        return hasFlagFour();
    }

    /** Types that are never rated: a rated box must be cleared for them. */
    public final boolean disablesRated()
    {
        return !isRated();
    }

    /** The type to use instead of one that disables rating. */
    public FieldSet getFallback()
    {
        return disablesRated() ? Constants.RANKED : this;
    }

    /** A seat that plays: a coloured role this type allows. */
    public final boolean isPlayer(FieldKey role)
    {
        return role != null && role.color != -1 && allowsColor(role);
    }

    /** Types without clocks. */
    public final boolean isFree()
    {
        return passMask == 0;
    }

    /** Only the owner role controls an item. */
    public final boolean canControl(FieldKey role)
    {
        return role != null && role == owner;
    }

    public static final FieldSet readFrom(DataInput data)
        throws IOException
    {
        try
        {
            // readByte is signed, so negative and too-large ids both become an IOException. An id
            // with an empty slot returns null.
            return registry[data.readByte()];
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            throw new IOException();
        }
    }
    
    public final boolean hasFlagOne()
    {
        return (flags & 1) != 0;
    }
    
    public final boolean hasFlagTwo()
    {
        return (flags & 2) != 0;
    }
    
    public final boolean hasFlagFour()
    {
        return (flags & 4) != 0;
    }

    public final boolean allowsColor(FieldKey c)
    {
        // A null color is never allowed or passed.
        return c != null && ((allowMask & (1 << c.bit)) != 0);
    }

    public final boolean passesColor(FieldKey c)
    {
        return c != null && ((passMask & (1 << c.bit)) != 0);
    }

    public final boolean endsOnColor(FieldKey c)
    {
        return (endMask & (1 << c.bit)) != 0;
    }
    
    public final boolean isDefaultFor(FieldKey color)
    {
        return defaultColor != null && defaultColor == color;
    }
    
    public static int count()
    {
        return registry.length;
    }

    public FieldSet parent()
    {
        return null;
    }

    public boolean hasFlagSixtyFour()
    {
        return (flags & 0x40) != 0;
    }

    /**
     * NONE claims id 0 when the class is initialised.
     */
    public static final FieldSet NONE =
        new FieldSet(0, 32, 1, 1, 0, FieldKey.EMPTY);

    /** Challenges are NONE under the name NodeTree reads. */
    public static final FieldSet NODES = NONE;
}
