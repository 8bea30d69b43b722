/*
 * A Set of Integer backed by its own chained hash table of IntSetEntry nodes, with int methods
 * that add, find and remove keys without boxing. The Object methods cast to Integer and delegate
 * to these. Capacities are always odd. A table grows to twice its length plus one once size
 * reaches three quarters of its capacity. Every structural change bumps modCount, and the iterator
 * compares it against its own copy to fail fast.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

public class SelectionSet extends AbstractSet {
    private IntSetEntry[] table;

    private int size;

    private int threshold;

    public transient volatile int modCount;

    public SelectionSet() {
        this(7);
    }

    public SelectionSet(int initialCapacity) {
        // Example: 7 gives 7 / 0.75 + 0.9999 = 10.33, which truncates to 10 and becomes 11 after
        // OR 1, so the threshold is 8. An argument of 0 gives capacity 1 and threshold 0, so the
        // first add rehashes to 3.
        int capacity = (int)((double)initialCapacity / 0.75 + 0.9999) | 1;
        this.table = new IntSetEntry[capacity];
        this.threshold = (int)((double)capacity * 0.75);
    }

    private boolean containsInt(int key) {
        // Masking the sign bit keeps the bucket index non-negative for negative keys. For example,
        // -1 becomes 2147483647, and 2147483647 % 11 is 1.
        for (IntSetEntry e = this.table[(key & 0x7FFFFFFF) % this.table.length]; e != null; e = e.next) {
            if (e.key == key)
                return true;
        }
        return false;
    }

    public boolean contains(Object o) {
        // A non-Integer argument throws ClassCastException, and null throws NullPointerException.
        return this.containsInt(((Integer)o).intValue());
    }

    public boolean add(Object o) {
        return this.addInt(((Integer)o).intValue());
    }

    public boolean addInt(int k) {
        int index = (k & 0x7FFFFFFF) % this.table.length;
        IntSetEntry e = this.table[index];
        while (e != null) {
            // A duplicate returns false before modCount changes, so open iterators stay valid.
            if (e.key == k)
                return false;
            e = e.next;
        }
        this.modCount++;
        if (this.size == this.threshold) {
            // Growth happens just before inserting the entry that would pass the threshold. The
            // index must then be recomputed because the table length has changed.
            this.rehash();
            index = (k & 0x7FFFFFFF) % this.table.length;
        }
        IntSetEntry f = new IntSetEntry(k);
        f.next = this.table[index];
        this.table[index] = f;
        this.size++;
        return true;
    }

    public boolean remove(Object obj) {
        return this.removeInt(((Integer)obj).intValue());
    }

    public boolean removeInt(int k) {
        int index = (k & 0x7FFFFFFF) % this.table.length;
        IntSetEntry e = this.table[index];
        IntSetEntry prev = null;
        while (e != null) {
            if (e.key == k) {
                if (prev == null) {
                    this.table[index] = e.next;
                }
                else {
                    prev.next = e.next;
                }
                // A missing key falls through to false and leaves size and modCount unchanged.
                this.size--;
                this.modCount++;
                return true;
            }
            prev = e;
            e = e.next;
        }
        return false;
    }

    public int size() {
        return this.size;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    /**
     * Buckets are emptied but the capacity and threshold are kept.
     */
    public void clear() {
        this.modCount++;
        for (int i = 0; i < this.table.length; i++) {
            this.table[i] = null;
        }
        this.size = 0;
    }

    private void rehash() {
        // Example: 11 buckets grow to 23 with threshold 17. The existing nodes are relinked, not
        // copied, and entries that land in the same bucket come out in reverse order.
        int newCapacity = this.table.length * 2 + 1;
        IntSetEntry[] newMap = new IntSetEntry[newCapacity];
        for (int i = 0; i < this.table.length; i++) {

            for (IntSetEntry e = this.table[i]; e != null;) {
                IntSetEntry next = e.next;
                int index = (e.key & 0x7FFFFFFF) % newMap.length;
                e.next = newMap[index];
                newMap[index] = e;
                e = next;
            }
        }
        this.table = newMap;
        this.threshold = (int)((double)newCapacity * 0.75);
    }

    public Iterator iterator() {
        return new Iterator() {
            public int index;

            public IntSetEntry lastReturned;

            public IntSetEntry nextEntry;

            // Captured when the iterator is made. Any add, remove or clear outside this iterator
            // makes the next call throw.
            public int expectedModCount = SelectionSet.this.modCount;
            {
                this.nextEntry = null;
                // The initializer finds the first non-empty bucket, so hasNext is correct before
                // next is ever called.
                for (this.index = 0; this.index < SelectionSet.this.table.length; this.index++) {
                    if (SelectionSet.this.table[this.index] != null) {
                        this.nextEntry = SelectionSet.this.table[this.index];
                        break;
                    }
                }
            }

            public boolean hasNext() {
                return this.nextEntry != null;
            }
            public int nextKey() {
                if (SelectionSet.this.modCount != this.expectedModCount)
                    throw new ConcurrentModificationException();
                this.lastReturned = this.nextEntry;
                if (this.nextEntry != null) {
                    this.nextEntry = this.nextEntry.next;
                    // This skips empty buckets so that nextEntry is either the next node or null
                    // at the end of the table.
                    while (this.nextEntry == null && ++this.index < SelectionSet.this.table.length) {
                        this.nextEntry = SelectionSet.this.table[this.index];
                    }
                }
                return this.lastReturned.key;
            }

            public Object next() {
                return new Integer(this.nextKey());
            }

            public void remove() {
                if (this.lastReturned == null)
                    throw new IllegalStateException();
                if (SelectionSet.this.modCount != this.expectedModCount)
                    throw new ConcurrentModificationException();
                // Only lastReturned is unlinked, and nextEntry was taken before that, so the walk
                // continues. Resyncing expectedModCount lets this iterator's own removal pass the
                // check. A second remove without next throws IllegalStateException.
                SelectionSet.this.removeInt(this.lastReturned.key);
                this.lastReturned = null;
                this.expectedModCount = SelectionSet.this.modCount;
            }
        };
    }


}
