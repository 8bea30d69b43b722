/*
 * Delivers events to one listener slot that may hold a chain built by ListenerChain. fireEvent
 * builds an Event through createEvent with this object as source; forwardEvent passes an existing
 * Event on unchanged.
 */
package unnamed;

/** Broadcasts events to its listener. */
public class EventSource {

	/**
	 * Volatile so a listener swapped in on one thread is seen by threads firing events.
	 */
	private transient volatile BoardListener listener = null;

	public void addListener (BoardListener newListener) {
		listener = ListenerChain.add (listener, newListener);
	}

	public void removeListener (BoardListener oldListener) {
		listener = ListenerChain.remove (listener, oldListener);
	}

	public final void fireEvent (int code) {
		fireEvent (code, null);
	}
	
	public void fireEvent (int code, Object data) {
		// Reading the field once into a local means a removal between the null check and the call
		// cannot cause a NullPointerException.
		BoardListener theListener = listener;
		if (theListener != null)
			theListener.onEvent (createEvent (code, data));
	}

	public void forwardEvent (Event event) {
		BoardListener theListener = listener;
		if (theListener != null)
			theListener.onEvent (event);
	}

	public Event createEvent (int code, Object data) {
		return new Event (this, code, data);
	}

	public boolean hasListener() {
		return listener != null;
	}

	public BoardListener getListener() {
		return listener;
	}
}
