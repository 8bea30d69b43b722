/*
 * Dispatches board events in two ways. primaryListener and the listener stored under key id << 1
 * run at once on the caller's thread. The listener under (id << 1) | 1 and secondaryListener are
 * wrapped in a PendingEvent and queued. The first event of a batch posts this object to a
 * TaskQueue, and run drains the queue and then nulls it so the next event posts again. The lock
 * guards the queue and listener fields, but listeners are called outside it.
 */
package unnamed;

import java.util.LinkedList;

/**
 * A BoardListener implementation which allows some listeners to be fired
 * on an event queue instead of synchronously.
 */
public class QueuedListener extends IntHashMap
    implements BoardListener, Runnable
{
    private BoardListener primaryListener;
    private BoardListener secondaryListener;

    private TaskQueue scheduler = new TaskQueue();

    private LinkedList pendingQueue;

    public void onEvent(Event event)
    {
	BoardListener first, second;
	synchronized (this)
	{
	    first = primaryListener;
	    // Even keys hold immediate listeners and odd keys deferred ones; for example event id 3
	    // looks up keys 6 and 7.
	    second = (BoardListener)getByKey(event.id << 1);
	    BoardListener secondary
		= (BoardListener)getByKey((event.id << 1) | 0x1);
	    if (secondary != null || secondaryListener != null)
	    {
		// A null queue means no run is pending, so each batch posts exactly once.
		if (pendingQueue == null)
		{
		    pendingQueue = new LinkedList();
		    scheduler.post(this);
		}
		pendingQueue.add(new PendingEvent(event, secondary,
		    secondaryListener));
	    }
	}
	if (first != null)
	    first.onEvent(event);
	if (second != null)
	    second.onEvent(event);
    }

    public void run()
    {
	while (true)
	{
	    PendingEvent pe;
	    synchronized (this)
	    {
		// Checking and nulling under the lock used by onEvent means an event queued after this
		// point starts a new batch instead of being stranded.
		if (pendingQueue.isEmpty())
		{
		    pendingQueue = null;
		    return;
		}
		pe = (PendingEvent) pendingQueue.removeFirst();
	    }
	    pe.fire();
	}
    }

    public static BoardListener combine(BoardListener base,
	BoardListener additional)
    {
	if (base == null)
	    return additional;
	// A QueuedListener takes the addition into its primary chain and is returned itself; any other
	// base is combined into a new chain.
	if (base instanceof QueuedListener)
	    ((QueuedListener)base).addListener(additional);
	else
	    return ListenerChain.combine(base, additional);
	return base;
    }

    /**
     * Adds a listener that is called synchronously for every event.
     */
    public synchronized void addListener(BoardListener listener)
    {
	primaryListener = ListenerChain.combine(primaryListener, listener);
    }

    public static BoardListener subtract(BoardListener toSubtract,
	BoardListener toRemove)
    {
	// Removing a listener from itself, or from nothing, leaves no listener.
	if (toSubtract == null || toSubtract == toRemove)
	    return null;
	if (toSubtract instanceof QueuedListener)
	    ((QueuedListener)toSubtract).removeListener(toRemove);
	else
	    return ListenerChain.subtract(toSubtract, toRemove);
	return toSubtract;
    }

    public synchronized void removeListener(BoardListener listener)
    {
	primaryListener = ListenerChain.subtract(primaryListener, listener);
    }
}
