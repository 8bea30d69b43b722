/*
 * Holds an event with two listeners so that fire() can deliver it later. Each listener is
 * flattened by ListenerChain and kept as a single listener when that gives null. fire calls the
 * first group before the second, each array from its last entry to its first.
 */
package unnamed;

public class PendingEvent
{
    public final Event event;
    public final BoardListener [] firstListeners;
    public final BoardListener firstSingle;
    public final BoardListener [] secondListeners;
    public final BoardListener secondSingle;

    public PendingEvent(Event event, BoardListener first, BoardListener second)
    {
	super();
	this.event = event;
	firstListeners = ListenerChain.flatten(first);
	firstSingle = (firstListeners == null) ? first : null;
	secondListeners = ListenerChain.flatten(second);
	secondSingle = (secondListeners == null) ? second : null;
    }

    public void fire()
    {
	if (firstListeners != null)
	{
	    for (int i = firstListeners.length - 1; i >= 0; i--)
		firstListeners[i].onEvent(event);
	}
	if (firstSingle != null)
	    firstSingle.onEvent(event);
	if (secondListeners != null)
	{
	    for (int i = secondListeners.length - 1; i >= 0; i--)
		secondListeners[i].onEvent(event);
	}
	if (secondSingle != null)
	    secondSingle.onEvent(event);
    }
}
