/*
 * Keeps an ordered list of listeners and passes each event to every one of them in turn. Adding or
 * removing a member swaps in a new array under the lock, so dispatch reads a snapshot without
 * locking. The static helpers build new chains from copies, and null, single listeners and nested
 * chains pass through as needed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A listener that forwards each event to all of its members, in the order they were added.
 * The statics build chains without changing the ones passed in; null stands for no listener.
 */
public class ListenerChain implements StateListener {
    /**
     * Copy-on-write: the array is replaced, never changed in place, so a listener added or removed
     * during onEvent affects only later events.
     */
    private volatile BoardListener[] members = new BoardListener[0];

    public ListenerChain(BoardListener first) {
        if (first != null)
            addListener(first);
    }

    public synchronized void addListener(BoardListener l) {
        BoardListener[] m = Arrays.copyOf(members, members.length + 1);
        m[members.length] = l;
        members = m;
    }

    public synchronized void removeListener(BoardListener l) {
        ArrayList<BoardListener> m = new ArrayList<>(Arrays.asList(members));
        if (m.remove(l))
            members = m.toArray(new BoardListener[0]);
    }

    public boolean isEmpty() {
        return members.length == 0;
    }

    public void onEvent(Event e) {
        for (BoardListener l : members)
            l.onEvent(e);
    }

    public void onEvent(StateEvent e) {
        onEvent((Event) e);
    }

    /**
     * A chain argument is copied through flatten, so it stays unchanged; for example, a chain [x,
     * y] plus z gives a new chain [x, y, z].
     */
    public static BoardListener add(BoardListener a, BoardListener b) {
        if (a == null)
            return b;
        if (b == null)
            return a;
        ListenerChain chain = new ListenerChain(null);
        BoardListener[] old = flatten(a);
        chain.members = old == null ? new BoardListener[] { a } : old;
        chain.addListener(b);
        return chain;
    }

    public static BoardListener combine(BoardListener a, BoardListener b) {
        return add(a, b);
    }

    public static StateListener combine(StateListener a, StateListener b) {
        // The cast holds because add returns a, b or a new ListenerChain, all of which are
        // StateListeners.
        return (StateListener) add(a, b);
    }

    /**
     * Only the first equal member is dropped. If one member is left, it is returned alone, and a
     * listener that is not a chain is returned unchanged unless it is b.
     */
    public static BoardListener remove(BoardListener a, BoardListener b) {
        if (a == null || a == b)
            return null;
        BoardListener[] old = flatten(a);
        if (old == null)
            return a;
        ListenerChain chain = new ListenerChain(null);
        chain.members = old;
        chain.removeListener(b);
        BoardListener[] left = chain.members;
        return left.length == 0 ? null : left.length == 1 ? left[0] : chain;
    }

    public static BoardListener subtract(BoardListener a, BoardListener b) {
        return remove(a, b);
    }

    /** The members of a chain, or null when the listener is not a chain. */
    public static BoardListener[] flatten(BoardListener l) {
        return l instanceof ListenerChain ? ((ListenerChain) l).members.clone() : null;
    }
}
