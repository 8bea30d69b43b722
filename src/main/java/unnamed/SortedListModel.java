package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * List model whose order is restored lazily: new items are added at once and removed ones leave
 * null slots until a deferred sort compacts the list.
 */
public class SortedListModel extends ArrayList implements ListModel {

  private Timer sortTimer = null;
  /**
   * Shared marker timer, never started; sortTimer holds it while an invokeLater sort is queued.
   */
  final private static Timer sortPending = new Timer(1000,
      new ActionListener()
  {public void actionPerformed(ActionEvent ae) {/*No op*/}});

  private Comparator comparator;
  private final ArrayList listeners = new ArrayList();
  /**
   * Count of non-null items, which can be below size() while null slots remain.
   */
  private int itemCount = 0;

  public SortedListModel(Comparator comparator)
  {    this.comparator = comparator;  }


  public void addListDataListener(ListDataListener l) { listeners.add(l); }
  public void removeListDataListener(ListDataListener l) {
    listeners.remove(l);
  }

  public Object getElementAt(int index) { return get(index); }
  public int getSize() { return size(); }

  public void replaceAll(Collection items) {

    this.clear();
    for(Iterator iterator = items.iterator(); iterator.hasNext();) {
      Object obj = iterator.next();
      super.add(obj);
    }
    this.itemCount = size();
    sortNow();
    fireEvent(ListDataEvent.CONTENTS_CHANGED, 0, itemCount - 1);
  }

  /** Adds an item, filling a vacant slot or appending it immediately; the
   * list is put in order later. */
  public boolean add(Object item) {
    // Nulls are reserved for vacant slots.
    if (item == null) {
      return false; // don't allow null items
    }

    // look for an equal item, remembering a vacant slot on the way
    int size = size();
    int vacant = -1;
    for (int i = 0; i < size; ++i) {
      Object next = get(i);
      if (next == null) {
        vacant = i; // fill null in here, if no overlap found
      }
      else if (item.equals(next)) {
        // replace the equal item in place and update this row only
        set(i, item);
        fireEvent(ListDataEvent.CONTENTS_CHANGED, i, i);
        return false; // already present
      }
    }
    // schedule a sort
    scheduleSort();
    // Counted before scheduleSort would matter only for the next call; a first item triggers an
    // immediate sort via itemCount.
    itemCount += 1;
    if (vacant >= 0) {
      // replace previously vacant spot w/ item
      set(vacant, item);
      fireEvent(ListDataEvent.CONTENTS_CHANGED, vacant, vacant);
    } else {
      // if the item is new, then append to end, immediately
      super.add(item);
      // tell listeners an item was appended
      this.fireEvent(ListDataEvent.INTERVAL_ADDED, size, size);
    }
    return true;
  }

  public boolean addAll(Collection c) {

    Iterator i = c.iterator();
    while (i.hasNext()) add(i.next());

    // reports a change whenever the collection is non-empty
    return !c.isEmpty();
  }

  /** Removes the object from the list, searching from the front. */
  public boolean remove(Object o) {
    // find the object in the list
    if (o != null) {
      for (int i = 0, n = size(); i < n; ++i) {
        Object next = get(i);
        if (o.equals(next)) {
          remove(i);
          return true;
        }
      }
    }
    return false; // nothing to remove; nulls are never found
  }

  /**
   * Leaves a null in place instead of shifting, so view indices stay valid until the next sort.
   */
  public Object remove(int index) {
    Object result = get(index);
    if(result != null) {
      // eliminate this destroyed reference and set it to null
      itemCount -= 1;
      set(index, null);
      // inform the view that it's changed
      fireEvent(ListDataEvent.CONTENTS_CHANGED, index, index);
      // in case the remove destroys order, an event is scheduled.
      scheduleSort();
    }
    return result;
  }

  public Comparator getComparator() { return comparator; }

  public void itemChanged(Object o) {

    // do nothing on null
    if(o == null) return;

    int size = size();
    for(int i = 0; i < size; ++i) {
      Object next = get(i);
      if(o.equals(next)) {
        this.fireEvent(ListDataEvent.CONTENTS_CHANGED, i, i);

        // if it's out of sorted order now, then fullsort soon, have events
        if((i > 0 && !inOrder(get(i - 1), o))
            || (i + 1 < size && !inOrder(o, get(i + 1)))) scheduleSort();

        // nothing more to do!!!
        return;
      }
    }
  }

  // comparison helper
  private boolean inOrder(Object o1, Object o2) {
    return o1 != null && o2 != null && comparator.compare(o1, o2) <= 0;
  }

  private void fireEvent(int type, int i0, int i1) {
    ListDataEvent evt = new ListDataEvent(this, type, i0, i1);
    for(Iterator lit = listeners.iterator(); lit.hasNext();) {
      ListDataListener ldl = (ListDataListener) lit.next();
      if (evt.getType() == ListDataEvent.CONTENTS_CHANGED)
        ldl.contentsChanged(evt);
      else if (evt.getType() == ListDataEvent.INTERVAL_ADDED)
        ldl.intervalAdded(evt);
      else
        ldl.intervalRemoved(evt);
    }
  }

  public void clear() {
    int size = size();
    super.clear();
    itemCount = 0;
    if (size > 0)
      fireEvent(ListDataEvent.INTERVAL_REMOVED, 0, size - 1);
  }

  public void scheduleSort() {

    // short lists are sorted right away
    if(itemCount <= 1) {
      sortNow();
      return;
    }

    // see if sort is already scheduled
    if(sortTimer != null) return;

    // schedule a hidden sort timer
    sortTimer = new Timer(2500, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sortAndCompact();
      }
    });
    sortTimer.setRepeats(false);
    sortTimer.start();
  }

  public void sortNow() {

    // a sort is already queued
    if(sortTimer == sortPending)
      return;

    // stop sort timer if active.
    if(sortTimer != null)
      sortTimer.stop();

    // sort on the event thread
    sortTimer = sortPending;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        sortAndCompact();
      }
    });
  }

  public void sortAndCompact() {

    sortTimer = null; // no sort pending any more

    int dirtyStart = Integer.MAX_VALUE, dirtyEnd = 0;

    // remove any empty entries from the list!!!
    for(int i = 0; i < size(); ++i) {
      if(get(i) == null) {
        if(dirtyStart > i) dirtyStart = i;
        // Everything from the first null to the old end shifts, so all those rows are marked
        // changed.
        if(size() - 1 > dirtyEnd) dirtyEnd = size() - 1;
        super.remove(i--);
      }
    }

    // if size is big enough, then sort and notice where it changed.
    if(itemCount > 1) {
      // Sorting a copy lets only rows whose objects moved be reported.
      ArrayList copy = new ArrayList(this);
      Collections.sort(copy, comparator);
      // Reference comparison: equal but distinct objects still count as moved.
      for(int i = 0; i < size(); ++i)
        if(copy.get(i) != get(i)) {
          set(i, copy.get(i));
          if(i < dirtyStart) dirtyStart = i;
          if(i > dirtyEnd) dirtyEnd = i;
        }
    }

    // cleaning is done, now update the dirty range of order
    if(dirtyStart < Integer.MAX_VALUE)
      fireEvent(ListDataEvent.CONTENTS_CHANGED, dirtyStart, dirtyEnd);
  }
}
