package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
* A cache that holds its values by soft or weak references.
* Entries whose values were collected are removed on the next put.
*/
public class ReferenceCache {
  private final boolean useWeakRefs; // or soft refs
  private final HashMap entries = new HashMap();
  /**
   * Every collected value's entry is queued here, so the key stored in each entry is all that is
   * needed to drop it.
   */
  private final ReferenceQueue staleQueue = new ReferenceQueue();
  
  private static class WeakEntry extends WeakReference {
    public final Object key;

    WeakEntry(Object object, ReferenceQueue q, Object key) {
      super(object, q);
      this.key = key;
    }
  }

  private static class SoftEntry extends SoftReference {
    public final Object key;

    SoftEntry(Object object, ReferenceQueue q, Object key) {
      super(object, q);
      this.key = key;
    }
  }

  /** Creates a new cache using soft references. */
  public ReferenceCache() {
    this.useWeakRefs = false;
  }
  
  /** Creates a new cache.
   * 
   * @param noSoft if weak references should be used
   *        instead of soft references.
   */
  public ReferenceCache(boolean noSoft) {
    this.useWeakRefs = noSoft;
  }
  
  public Object get(Object key) {
    Reference r = (Reference) entries.get(key);
  
    if (r == null)
      return null;
    // An entry whose value has been collected but not yet expunged returns null here, as a missing
    // key does.
    return r.get();
  }
  
  public Object put(Object key, Object value) {
    expungeStale();
    Reference entry;
    if (useWeakRefs)
      entry = new WeakEntry(value, staleQueue, key);
    else
      entry = new SoftEntry(value, staleQueue, key);
    Reference old = (Reference) entries.put(key, entry);
    // A replaced value that was already collected is returned as null.
    return old == null ? null : old.get();
  }
  
  private void expungeStale() {
    for (;;) {
      Reference entry = staleQueue.poll();
      if (entry == null)
        return;
      Object key;
      if (useWeakRefs)
        key = ((WeakEntry) entry).key;
      else
        key = ((SoftEntry) entry).key;
      // The entry is removed only if it is still the current one for its key, so a newer put under
      // the same key survives.
      if (entries.get(key) == entry)
        entries.remove(key);
    }
  }
}
