package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders the items of a game list. The mode is 0 (arrival order, by id), 1 (by the name of the
 * item's main user), 2 (grouped by kind) or 3 (strongest user first). A list made with a
 * preference key keeps its mode there.
 */
public class EventSet implements Comparator {
    private final Collator collator = Collator.getInstance();
    private final String prefKey;
    private int index;

    public EventSet() {
        this(null, 0);
    }

    public EventSet(String prefKey, int defaultIndex) {
        this.prefKey = prefKey;
        // With a key, the stored mode wins over defaultIndex. Without one, nothing is read or
        // written.
        index = prefKey == null ? defaultIndex : Prefs.getInt(prefKey, defaultIndex);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        // The new mode is stored so the next list made with this key starts with it.
        if (prefKey != null)
            Prefs.putInt(prefKey, index);
    }

    public int compare(Object o1, Object o2) {
        Item a = (Item)o1;
        Item b = (Item)o2;
        int result = 0;
        // A mode other than 1, 2 or 3 leaves result at 0, so the list falls back to id order.
        switch (index) {
        case 1:
            result = collator.compare(nameOf(a), nameOf(b));
            break;
        case 2:
            result = a.kind.index - b.kind.index;
            break;
        case 3:
            // Subtracting a from b gives the descending order. An item with no ranked user counts
            // as -1 and goes last.
            result = bestRank(b) - bestRank(a);
            break;
        }
        // Ties are broken by id, so two items compare equal only when their ids match.
        return result != 0 ? result : a.id - b.id;
    }

    private static String nameOf(Item item) {
        Author author = item.getValue(item.kind.owner);
        // An item without a main user compares as an empty name.
        return author == null ? "" : author.name;
    }

    /** The highest rank among the item's users, or -1 when none is ranked. */
    private static int bestRank(Item item) {
        int best = -1;
        for (int i = 0; i < FieldKey.count(); i++) {
            FieldKey key = FieldKey.get(i);
            if (item.kind.supports(key)) {
                Author author = item.getValue(key);
                if (author != null && author.hasRank() && author.getRank() > best)
                    best = author.getRank();
            }
        }
        return best;
    }
}
