/*
 * Map from int keys to objects using separate chaining: an odd-length array of singly linked
 * IntHashMapEntry chains, indexed by the key with its sign bit cleared, modulo the length. The
 * Object methods inherited from AbstractMap unbox an Integer key and delegate to the int versions.
 * Insertion goes through putIntKey or putInternal, since put is not overridden and AbstractMap's
 * put throws UnsupportedOperationException. modCount counts structural changes so the entrySet
 * iterator can detect them, and the table grows to 2n + 1 when an insert finds size equal to
 * threshold.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

public class IntHashMap extends AbstractMap
{

    public IntHashMap()
    {
        this(7);
    }

    public IntHashMap(int capacity)
    {
        // Odd capacity large enough to hold capacity entries at a 0.75 load factor
        capacity = (int)((double)capacity / 0.75D + 0.9999D) | 1;
        // E.g. 7 gives 7 / 0.75 + 0.9999 = 10.33, truncated to 10, and | 1 makes 11; threshold is
        // then 8.
        table = new IntHashMapEntry[capacity];
        threshold = (int)((double)capacity * 0.75D);
    }

    public boolean containsIntKey(int key)
    {
        // Masking keeps the index non-negative for negative keys: -1 maps to 0x7fffffff % length.
        IntHashMapEntry entry = table[(key & 0x7fffffff) % table.length];
        for(; entry != null; entry = entry.next)
            if(entry.key == key)
                return true;

        return false;
    }

    public boolean containsKey(Object key)
    {
        // A null key throws NullPointerException and a non-Integer key throws ClassCastException.
        return containsIntKey(((Integer)key).intValue());
    }

    public Object get(Object key)
    {
        return getByKey(((Integer)key).intValue());
    }

    public Object getByKey(int key)
    {
        IntHashMapEntry entry = table[(key & 0x7fffffff) % table.length];
        for(; entry != null; entry = entry.next)
            if(entry.key == key)
                return entry.value;

        return null;
    }

    public Object putIntKey(Integer key, Object value)
    {
        return putInternal(key.intValue(), value);
    }

    public Object putInternal(int key, Object value)
    {
        int bucket = (key & 0x7fffffff) % table.length;
        // An existing key keeps its place and modCount is not bumped; only the value is swapped
        // and the old one returned.
        for(IntHashMapEntry entry = table[bucket]; entry != null; entry = entry.next)
            if(entry.key == key)
            {
                Object old = entry.value;
                entry.value = value;
                return old;
            }

        modCount++;
        // Grows before inserting; the bucket is recomputed because it depends on the new length.
        if(size == threshold)
        {
            rehash();
            bucket = (key & 0x7fffffff) % table.length;
        }
        IntHashMapEntry newEntry = new IntHashMapEntry(key, value);
        // New entries go at the head of their chain.
        newEntry.next = table[bucket];
        table[bucket] = newEntry;
        size++;
        return null;
    }

    public Object remove(Object key)
    {
        return removeKey(((Integer)key).intValue());
    }

    /**
     * Returns null both for an absent key and for a key mapped to null.
     */
    public Object removeKey(int key)
    {
        int bucket = (key & 0x7fffffff) % table.length;
        IntHashMapEntry previous = null;
        for(IntHashMapEntry entry = table[bucket]; entry != null;)
        {
            if(entry.key == key)
            {
                if(previous == null)
                    table[bucket] = entry.next;
                else
                    previous.next = entry.next;
                size--;
                modCount++;
                return entry.value;
            }
            previous = entry;
            entry = entry.next;
        }

        return null;
    }

    public int size()
    {
        return size;
    }

    public boolean isEmpty()
    {
        return size == 0;
    }

    public void clear()
    {
        modCount++;
        // Keeps the current array length; only the chains are dropped.
        Arrays.fill(table, null);
        size = 0;
    }

    public Set entrySet()
    {
        return new AbstractSet() {
            public Iterator iterator()
            {
                return new Iterator() {
                    public boolean hasNext()
                    {
                        return nextEntry != null;
                    }

                    public Object next()
                    {
                        if(modCount != expectedModCount)
                            throw new ConcurrentModificationException();
                        lastReturned = nextEntry;
                        if(nextEntry != null)
                        {
                            // Steps along the current chain, then scans forward for the next
                            // non-empty bucket; index ends at table.length when none is left.
                            nextEntry = nextEntry.next;
                            for(; nextEntry == null && ++index < table.length;)
                                nextEntry = table[index];

                        }
                        return lastReturned;
                    }

                    public void remove()
                    {
                        if(lastReturned == null)
                            throw new IllegalStateException();
                        if(modCount != expectedModCount)
                        {
                            throw new ConcurrentModificationException();
                        } else
                        {
                            // Unlinking lastReturned leaves the iteration intact because nextEntry
                            // has already moved past it; expectedModCount is then resynced to this
                            // change.
                            removeKey(lastReturned.key);
                            lastReturned = null;
                            expectedModCount = modCount;
                            return;
                        }
                    }

                    public IntHashMapEntry nextEntry;
                    public int index;
                    public IntHashMapEntry lastReturned;
                    public int expectedModCount;

                    {
                        // Captures modCount and finds the first non-empty bucket when the iterator
                        // is created.
                        expectedModCount = modCount;
                        nextEntry = null;
                        index = 0;
                        for(; index < table.length; index++)
                            if(table[index] != null)
                            {
                                nextEntry = table[index];
                                break;
                            }

                    }
                };
            }

            public int size()
            {
                return IntHashMap.this.size;
            }

            public void clear()
            {
                IntHashMap.this.clear();
            }

        };
    }

    private void rehash()
    {
        // Doubling plus one keeps the length odd: 11 becomes 23, with threshold 17.
        int length = table.length * 2 + 1;
        IntHashMapEntry newTable[] = new IntHashMapEntry[length];
        for(int i = 0; i < table.length; i++)
        {
            // Entries are moved rather than copied, each pushed onto the head of its new chain, so
            // chain order can change.
            for(IntHashMapEntry entry = table[i]; entry != null;)
            {
                IntHashMapEntry following = entry.next;
                int bucket = (entry.key & 0x7fffffff) % length;
                entry.next = newTable[bucket];
                newTable[bucket] = entry;
                entry = following;
            }

        }

        table = newTable;
        threshold = (int)((double)length * 0.75D);
    }

    /**
     * Read by the entrySet iterator to detect structural changes; replacing the value of an
     * existing key does not bump it.
     */
    public transient volatile int modCount;
    private int size;
    private int threshold;
    private IntHashMapEntry table[];
}
