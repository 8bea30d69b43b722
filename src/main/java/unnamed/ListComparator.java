/*
 * Orders authors so that those the registry contains come before those it does not. Within one
 * group the separator comes first, and nulls and all other pairs fall back to the inherited
 * comparison.
 */
package unnamed;

public class ListComparator extends OwnerComparator
{

    private ItemRegistry filter;

    public ListComparator(ItemRegistry registry)
    {
        filter = registry;
    }

    public int compare(Object o1, Object o2)
    {
        if(o1 == null || o2 == null)
            return super.compare(o1, o2);
        boolean firstListed = filter.contains((Author)o1);
        if(firstListed != filter.contains((Author)o2))
            return !firstListed ? 1 : -1;
        if(o1 == ListItemRenderer.SEPARATOR)
            return -1;
        if(o2 == ListItemRenderer.SEPARATOR)
            return 1;
        else
            return super.compare(o1, o2);
    }
}
