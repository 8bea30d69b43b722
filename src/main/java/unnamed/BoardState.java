package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/* Records the groups added to and removed from the board, together with the
 * capture counts, the ko point and the ko color.
 */
public class BoardState
{
    public final BoardPoint koPoint;
    public final int koColor;
    /**
     * Both sets are created on first use; null means empty.
     */
    private HashSet added = null;
    private HashSet removed = null;
    private final int captures[] = new int[2];
    private static final Iterator EMPTY_ITERATOR =
        new ArrayList().iterator();
        
    public BoardState(int[] captures, BoardPoint koPoint, int koColor)
    {
        this.koPoint = koPoint;
        this.koColor = koColor;
        // The first two counts are copied, so captures needs at least two entries and later
        // changes to it are not seen here.
        this.captures[0] = captures[0];
        this.captures[1] = captures[1];
    }

    public final int captureCount(int color)
    {
        return captures[color];
    }
    
    /* Adds a group to the board state.  If the group was recorded as
     * removed, that removal is cancelled instead.
     */
    public void recordAdd(Group g)
    {
        // An add and a remove of the same group cancel out, so no group is ever in both sets.
        if(removed == null || !removed.remove(g))
        {
            if(added == null)
                added = new HashSet();
            added.add(g);
        }
    }
    
    public void groupAdded(Group g)
    {
        recordAdd(g);
    }

    /* Removes a group from the board state.  If the group was recorded as
     * added, that addition is cancelled instead.
     */
    public void recordRemove(Group g)
    {
        if(added == null || !added.remove(g))
        {
            if(removed == null)
                removed = new HashSet();
            removed.add(g);
        }
    }
    
    public void groupRemoved(Group g)
    {
        recordRemove(g);
    }

    /* Returns an iterator over the removed groups.
     */
    public Iterator removedIterator()
    {
        return iteratorOf(removed);
    }
    
    /* Returns an iterator over the added groups.
     */
    public Iterator addedIterator()
    {
        return iteratorOf(added);
    }
    
    public Iterator addedGroups()
    {
        return addedIterator();
    }

    public Iterator removedGroups()
    {
        return removedIterator();
    }

    private final Iterator iteratorOf(Collection c)
    {
        // One shared empty iterator stands for a set that was never created.
        return c == null ? EMPTY_ITERATOR : c.iterator();
    }

    /* Merges this with another board state.
     */
    public void mergeFrom(BoardState other)
    {
        // Other's changes are applied after this one's. A group removed here and added in other
        // ends up in neither set.
        if(added == null)
            added = new HashSet();
        if(removed == null)
            removed = new HashSet();
        if(other.added != null)
        {
            Iterator iter = other.added.iterator();
            while(iter.hasNext())
            {
                Group g = (Group)iter.next();
                if(!removed.remove(g))
                    added.add(g);
            }
        }
        if(other.removed != null)
        {
            Iterator iter = other.removed.iterator();
            while(iter.hasNext())
            {
                Group g = (Group)iter.next();
                if(!added.remove(g))
                    removed.add(g);
            }
        }
    }
}
