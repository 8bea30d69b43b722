package unnamed;

public class ListComparator extends OwnerComparator
{

    private ItemRegistry filter;

    public ListComparator(ItemRegistry itemregistry)
    {
        filter = itemregistry;
    }

    /**
     * Registry members sort ahead of non-members. Within a group the separator comes first, and
     * everything else falls back to the parent order. Null goes straight to the parent.
     */
    public int compare(Object obj, Object obj1)
    {
        if(obj == null || obj1 == null)
            return super.compare(obj, obj1);
        boolean flag = filter.contains((Author)obj);
        if(flag != filter.contains((Author)obj1))
            return !flag ? 1 : -1;
        if(obj == ListItemRenderer.SEPARATOR)
            return -1;
        if(obj1 == ListItemRenderer.SEPARATOR)
            return 1;
        else
            return super.compare(obj, obj1);
    }
}
