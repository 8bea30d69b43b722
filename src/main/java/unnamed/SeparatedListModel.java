/*
 * Keeps authors sorted with registry members first, and shows a separator item only while both
 * groups are present.
 */
package unnamed;

public class SeparatedListModel extends SortedListModel
{

    private boolean separatorShown;
    private ItemRegistry selector;

    public SeparatedListModel(ItemRegistry registry)
    {
        super(new ListComparator(registry));
        separatorShown = false;
        selector = registry;
    }

    /**
     * After sorting, a separator that has reached the first or last position divides nothing, so
     * it is removed. If none is shown and the first author is listed while the last is not, one is
     * added. Either change is followed by a re-sort.
     */
    public void sortAndCompact()
    {
        super.sortAndCompact();
        if(separatorShown)
        {
            if(get(0) == ListItemRenderer.SEPARATOR)
            {
                remove(0);
                separatorShown = false;
                sortNow();
            } else
            if(get(size() - 1) == ListItemRenderer.SEPARATOR)
            {
                remove(size() - 1);
                separatorShown = false;
                sortNow();
            }
        } else
        if(size() > 1 && selector.contains((Author)get(0)) && !selector.contains((Author)get(size() - 1)))
        {
            add(ListItemRenderer.SEPARATOR);
            separatorShown = true;
            sortNow();
        }
    }

    public int getSortIndex()
    {
        return ((ListComparator)getComparator()).getMode();
    }

    public void setSortIndex(int i)
    {
        ((ListComparator)getComparator()).setMode(i);
        sortNow();
    }
}
