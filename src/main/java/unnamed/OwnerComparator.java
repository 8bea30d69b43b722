package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders users. Mode 0 sorts by name; mode 1 puts ranked users first, the strongest first, and
 * sorts equal ranks by name. Nulls go last.
 */
public class OwnerComparator implements Comparator {
    /**
     * Names follow the default locale's collation at construction time.
     */
    private final Collator collator = Collator.getInstance();
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int compare(Object o1, Object o2) {
        // A null on either side sorts after any user; two nulls compare equal.
        if (o1 == null || o2 == null)
            return o1 == null ? (o2 == null ? 0 : 1) : -1;
        Author a = (Author)o1;
        Author b = (Author)o2;
        // Any mode other than 1 sorts by name alone.
        if (mode == 1) {
            // Ranked before unranked, then higher rank first.
            if (a.hasRank() != b.hasRank())
                return a.hasRank() ? -1 : 1;
            // Equal ranks, or two unranked users, fall through to the name.
            if (a.hasRank() && a.getRank() != b.getRank())
                return a.getRank() > b.getRank() ? -1 : 1;
        }
        return collator.compare(a.name, b.name);
    }
}
