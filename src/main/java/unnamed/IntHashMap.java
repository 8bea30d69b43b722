package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

/**
 * Hash map with primitive int keys and separate chaining; Object keys must be Integer, or the
 * casts throw.
 */
public class IntHashMap extends AbstractMap
{

    public IntHashMap()
    {
        this(7);
    }

    public IntHashMap(int i)
    {
        // Odd capacity large enough to hold i entries at a 0.75 load factor
        i = (int)((double)i / 0.75D + 0.99989999999999998D) | 1;
        table = new IntHashMapEntry[i];
        threshold = (int)((double)i * 0.75D);
    }

    public boolean containsIntKey(int i)
    {
        // Masking the sign bit keeps the bucket index non-negative for negative keys.
        IntHashMapEntry entry = table[(i & 0x7fffffff) % table.length];
        for(; entry != null; entry = entry.next)
            if(entry.key == i)
                return true;

        return false;
    }

    public boolean containsKey(Object obj)
    {
        // A null or non-Integer key throws rather than returning false.
        return containsIntKey(((Integer)obj).intValue());
    }

    public Object get(Object obj)
    {
        return getByKey(((Integer)obj).intValue());
    }

    public Object getByKey(int i)
    {
        IntHashMapEntry entry = table[(i & 0x7fffffff) % table.length];
        for(; entry != null; entry = entry.next)
            if(entry.key == i)
                return entry.value;

        return null;
    }

    /**
     * Unboxes the key, so a null Integer throws NullPointerException.
     */
    public Object putIntKey(Integer integer, Object obj)
    {
        return putInternal(integer.intValue(), obj);
    }

    public Object putInternal(int i, Object obj)
    {
        // An existing key only has its value replaced; size and modCount stay unchanged.
        int j = (i & 0x7fffffff) % table.length;
        for(IntHashMapEntry entry = table[j]; entry != null; entry = entry.next)
            if(entry.key == i)
            {
                Object obj1 = entry.value;
                entry.value = obj;
                return obj1;
            }

        modCount++;
        // Growth is checked before insertion, so size never exceeds threshold.
        if(size == threshold)
        {
            rehash();
            // The bucket index must be recomputed because the table length changed.
            j = (i & 0x7fffffff) % table.length;
        }
        IntHashMapEntry newEntry = new IntHashMapEntry(i, obj);
        // New entries are pushed onto the head of their bucket chain.
        newEntry.next = table[j];
        table[j] = newEntry;
        size++;
        return null;
    }

    public Object remove(Object obj)
    {
        return removeKey(((Integer)obj).intValue());
    }

    /**
     * Returns null both for a missing key and for a key mapped to null.
     */
    public Object removeKey(int i)
    {
        int j = (i & 0x7fffffff) % table.length;
        IntHashMapEntry previous = null;
        for(IntHashMapEntry entry = table[j]; entry != null;)
        {
            if(entry.key == i)
            {
                if(previous == null)
                    table[j] = entry.next;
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
        // Keeps the current table length; clearing never shrinks the table.
        Arrays.fill(table, null);
        size = 0;
    }

    public Set entrySet()
    {
        // A live view over the map; clearing the set clears the map.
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
                        // Fails fast if the map changed other than through this iterator.
                        if(outer.modCount != expectedModCount)
                            throw new ConcurrentModificationException();
                        // Once exhausted, next returns null instead of throwing
                        // NoSuchElementException.
                        lastReturned = nextEntry;
                        if(nextEntry != null)
                        {
                            nextEntry = nextEntry.next;
                            // Advances to the next non-empty bucket, leaving nextEntry null after
                            // the last one.
                            for(; nextEntry == null && ++index < IntHashMap.tableOf(outer).length;)
                                nextEntry = IntHashMap.tableOf(outer)[index];

                        }
                        return lastReturned;
                    }

                    public void remove()
                    {
                        if(lastReturned == null)
                            throw new IllegalStateException();
                        if(outer.modCount != expectedModCount)
                        {
                            throw new ConcurrentModificationException();
                        } else
                        {
                            outer.removeKey(lastReturned.key);
                            lastReturned = null;
                            // Resyncs the expected count so later calls accept this iterator's own
                            // removal.
                            expectedModCount = outer.modCount;
                            return;
                        }
                    }

                    public IntHashMapEntry nextEntry;
                    public int index;
                    public IntHashMapEntry lastReturned;
                    public int expectedModCount;
                    private final IntHashMap outer;

                    {
                        outer = IntHashMap.this;
                        expectedModCount = IntHashMap.this.modCount;
                        nextEntry = null;
                        index = 0;
                        // Finds the first non-empty bucket so hasNext is correct before the first
                        // call to next.
                        for(; index < IntHashMap.tableOf(IntHashMap.this).length; index++)
                            if(IntHashMap.tableOf(IntHashMap.this)[index] != null)
                            {
                                nextEntry = IntHashMap.tableOf(IntHashMap.this)[index];
                                break;
                            }

                    }
                };
            }

            public int size()
            {
                return IntHashMap.sizeOf(IntHashMap.this);
            }

            public void clear()
            {
                IntHashMap.this.clear();
            }

        };
    }

    private void rehash()
    {
        // Example: 11 grows to 23; the length stays odd, and each key is rehashed against the new
        // length.
        int i = table.length * 2 + 1;
        IntHashMapEntry newTable[] = new IntHashMapEntry[i];
        for(int j = 0; j < table.length; j++)
        {
            for(IntHashMapEntry entry = table[j]; entry != null;)
            {
                IntHashMapEntry following = entry.next;
                int i1 = (entry.key & 0x7fffffff) % i;
                // Relinks the existing entries rather than copying them; chain order may reverse.
                entry.next = newTable[i1];
                newTable[i1] = entry;
                entry = following;
            }

        }

        table = newTable;
        threshold = (int)((double)i * 0.75D);
    }

    public static int sizeOf(IntHashMap hashmap)
    {
        return hashmap.size;
    }

    public static IntHashMapEntry[] tableOf(IntHashMap hashmap)
    {
        return hashmap.table;
    }

    /**
     * Counted on every structural change so iterators can detect concurrent modification.
     */
    public transient volatile int modCount;
    private int size;
    private int threshold;
    private IntHashMapEntry table[];
}
