/*
 * Chain node and Map.Entry for IntHashMap, holding a primitive int key, its value and the next
 * node in the same bucket.
 */
package unnamed;

import java.util.Map;

public class IntHashMapEntry
    implements Map.Entry
{
    public boolean equals(Object o)
    {
        if(o == null || !(o instanceof Map.Entry))
        {
            return false;
        } else
        {
            Map.Entry entry = (Map.Entry)o;
            // Equal to any Map.Entry whose key equals the boxed key and whose value matches, with
            // null values included.
            return (new Integer(key)).equals(entry.getKey()) && (value == null ? entry.getValue() == null : value.equals(entry.getValue()));
        }
    }

    public int hashCode()
    {
        // As Map.Entry defines it: the key's hash (an Integer's is its value) xor the value's.
        return key ^ (value == null ? 0 : value.hashCode());
    }

    public Object getKey()
    {
        // Boxes the key anew on each call.
        return new Integer(key);
    }

    public Object getValue()
    {
        return value;
    }

    public Object setValue(Object newValue)
    {
        Object old = value;
        value = newValue;
        return old;
    }

    public int key;
    public Object value;
    public IntHashMapEntry next;

    public IntHashMapEntry(int key, Object value)
    {
        this.key = key;
        this.value = value;
    }

}
