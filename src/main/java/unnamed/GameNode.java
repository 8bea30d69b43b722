package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

/**
 * A node of a game tree: its attributes, its children and the child on the remembered line.
 * Changes are sent as SelectionEvents (source this node, nodeId its id) into the listener chain of
 * the tree, when one is attached:
 * 0 attribute added, 1 removed, 2 text appended (data: the attribute);
 * 3 deselected; 4 children reordered (data: the child ids); 5 child added (data: {id, index});
 * 6 unlinked from its parent; 7 selected (data: the id of the node selected before).
 * Views added with addView are told of every change of the node, and of its selection and
 * line changes.
 */
public class GameNode {
    public final int id;
    public GameNode parent;

    private final ArrayList children = new ArrayList();
    private final ArrayList attributes = new ArrayList();
    /** The child on the remembered line; the first child when null. */
    private GameNode activeChild = null;
    private ListenerChain listeners = null;
    private BoardListener views = null;
    private boolean selected = false;
    /**
     * Taken when the node is constructed; getStamp returns it unchanged.
     */
    private final long stamp = System.currentTimeMillis();

    /**
     * Creates a node and links it into the children of parent at index (-1 appends).
     */
    public GameNode(GameNode parent, int index, int id) {
        this.id = id;
        this.parent = parent;
        if (parent != null) {
            // An index out of range, -1 included, appends instead of throwing.
            if (index < 0 || index > parent.children.size())
                parent.children.add(this);
            else
                parent.children.add(index, this);
        }
    }

    // ========== Events ==========

    private void fire(int type, Object data) {
        ListenerChain chain = listeners;
        if (chain != null)
            chain.onEvent(new SelectionEvent(this, id, type, data));
        // Views are refreshed on every change, even with no listener chain attached.
        refreshViews();
    }

    private void refreshViews() {
        BoardListener v = views;
        // Views get type 3 with no data, whatever the change was.
        if (v != null)
            v.onEvent(new Event(this, 3));
    }

    public void attachListeners(ListenerChain chain) {
        listeners = chain;
    }

    public void detachListeners(ListenerChain chain) {
        // Only the chain still attached is dropped, so a late detach of an old chain leaves a
        // newer one in place.
        if (listeners == chain)
            listeners = null;
    }

    public void addView(BoardListener view) {
        views = ListenerChain.add(views, view);
    }

    public void removeView(BoardListener view) {
        views = ListenerChain.remove(views, view);
    }

    public void fireChildAdded(int[] idAndIndex) {
        fire(5, idAndIndex);
    }

    // ========== Attributes ==========

    /** Iterates over the attributes; remove() takes one out and fires event 1. */
    public Iterator attributes() {
        final Iterator it = attributes.iterator();
        return new Iterator() {
            private Attribute last;

            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() {
                return last = (Attribute) it.next();
            }

            // As with any Iterator, call only after next(). Event 1 carries the attribute next()
            // returned.
            public void remove() {
                it.remove();
                fire(1, last);
            }
        };
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    /** The first attribute of the given type, or null. */
    public Attribute getAttribute(int type) {
        for (int i = 0; i < attributes.size(); i++) {
            Attribute a = (Attribute) attributes.get(i);
            if (a.type == type)
                return a;
        }
        return null;
    }

    /** The first attribute of the given type at the given point, or null. */
    public Attribute findAttribute(int type, BoardPoint p) {
        for (int i = 0; i < attributes.size(); i++) {
            Attribute a = (Attribute) attributes.get(i);
            if (a.type == type && p.equals(a.getPoint()))
                return a;
        }
        return null;
    }

    /** The first attribute of the given type with the given argument (color), or null. */
    public Attribute findAttribute(int type, int argument) {
        for (int i = 0; i < attributes.size(); i++) {
            Attribute a = (Attribute) attributes.get(i);
            if (a.type == type && a.getArgument() == argument)
                return a;
        }
        return null;
    }

    public boolean contains(Attribute a) {
        return attributes.contains(a);
    }

    /** Adds the attribute, unless an equal one is already there. */
    public void addAttribute(Attribute a) {
        // Compared with equals; a duplicate is dropped silently, with no event.
        if (attributes.contains(a))
            return;
        attributes.add(a);
        fire(0, a);
    }

    /**
     * Adds an attribute read from a file.
     *
     * @param refuseClashes refuse (return false) an attribute that clashes with one already here
     * @param rootOnly throw for the rules and game information when this node is not the root
     * @return false if the attribute was refused
     */
    public boolean addAttributeChecked(Attribute a, boolean refuseClashes, boolean rootOnly)
            throws InvalidNodeException {
        // Types 0..13 and 25 are root-only. The check is skipped on the root and when rootOnly is
        // false.
        if (rootOnly && parent != null && (a.type >= 0 && a.type <= 13 || a.type == 25))
            throw new InvalidNodeException();
        // The check runs before adding, so a refused attribute fires nothing.
        if (refuseClashes)
            for (int i = 0; i < attributes.size(); i++)
                if (((Attribute) attributes.get(i)).clashesWith(a))
                    return false;
        addAttribute(a);
        return true;
    }

    /**
     * Sets an attribute. With append, text is appended to the text of the same kind already
     * here (event 2, data the appended part); otherwise the attribute replaces the one it clashes
     * with (see Attribute.clashesWith).
     *
     * @return false if nothing changed
     */
    public boolean setAttribute(Attribute a, boolean append) {
        // Only the first clashing attribute is replaced or appended to; later clashes stay.
        for (int i = 0; i < attributes.size(); i++) {
            Attribute old = (Attribute) attributes.get(i);
            if (!old.clashesWith(a))
                continue;
            // The joined attribute takes the old one's place in the list; event 2 carries only the
            // new part.
            if (append && old.getText() != null) {
                attributes.set(i, old.append(a));
                fire(2, a);
                return true;
            }
            // An equal attribute means no change and no event.
            if (old.equals(a))
                return false;
            // Event 1 for the old attribute fires before event 0 for the new one.
            attributes.remove(i);
            fire(1, old);
            break;
        }
        // With no clash, the attribute is simply added.
        attributes.add(a);
        fire(0, a);
        return true;
    }

    public boolean setAttribute(Attribute a) {
        return setAttribute(a, false);
    }

    public boolean removeAttribute(Attribute a) {
        int i = attributes.indexOf(a);
        if (i < 0)
            return false;
        Attribute old = (Attribute) attributes.remove(i);
        fire(1, old);
        return true;
    }

    /** Removes every attribute of the given type. */
    public void removeAttribute(int type) {
        // Each pass removes the first one left and fires event 1.
        for (Attribute a; (a = getAttribute(type)) != null;)
            removeAttribute(a);
    }

    /**
     * Scores the board with this node's dead-stone marks (type 23), changed by added and removed
     * (which are not stored here), and replaces the territory marks (type 22) by the result.
     */
    public void applyChanges(Board board, ArrayList added, ArrayList removed) {
        HashSet dead = new HashSet();
        for (int i = 0; i < attributes.size(); i++) {
            Attribute a = (Attribute) attributes.get(i);
            if (a.type == 23)
                dead.add(a.getPoint());
        }
        // Removed is applied after added, so a point in both lists ends up not dead.
        for (Iterator it = added.iterator(); it.hasNext();)
            dead.add(((Attribute) it.next()).getPoint());
        for (Iterator it = removed.iterator(); it.hasNext();)
            dead.remove(((Attribute) it.next()).getPoint());
        TerritoryScorer scorer = new TerritoryScorer(board, dead);
        // The old territory marks go first, each firing event 1. Then one mark is added per region
        // point for colors 0 and 1.
        removeAttribute(22);
        for (int c = 0; c <= 1; c++)
            for (Iterator it = scorer.getRegions(c).iterator(); it.hasNext();)
                addAttribute(new Attribute(22, c, (BoardPoint) it.next()));
    }

    // ========== Children ==========

    public int childCount() {
        return children.size();
    }

    public GameNode getChild(int i) {
        return (GameNode) children.get(i);
    }

    public GameNode child(int i) {
        return getChild(i);
    }

    public GameNode firstChild() {
        return children.isEmpty() ? null : getChild(0);
    }

    /** The child on the remembered line (the first child if none was selected), or null. */
    public GameNode child() {
        return activeChild != null ? activeChild : firstChild();
    }

    public GameNode getActiveChild() {
        return child();
    }

    /** A copy of the list of children. */
    public ArrayList getChildren() {
        // Changing the copy does not change the node.
        return new ArrayList(children);
    }

    /** Puts the children in the given order (event 4). */
    public void setChildren(ArrayList newOrder) {
        // Only the order list is replaced. The nodes' parent fields are left as they are, and
        // nothing checks that the new list holds the same children.
        children.clear();
        children.addAll(newOrder);
        fireOrder();
    }

    /** Moves the child on the remembered line by offset places, if it stays in the list. */
    public void shiftChild(int offset) {
        GameNode c = child();
        int from = children.indexOf(c);
        int to = from + offset;
        // With no children, c is null and nothing moves. With three children, the active one at 0
        // and offset -1, to is -1 and nothing moves.
        if (c == null || to < 0 || to >= children.size())
            return;
        children.remove(from);
        children.add(to, c);
        fireOrder();
    }

    private void fireOrder() {
        int[] ids = new int[children.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = getChild(i).id;
        fire(4, ids);
    }

    /** Takes this node out of its parent's children (event 6). The parent link stays. */
    public void unlink() {
        if (parent == null)
            return;
        parent.children.remove(this);
        // Clearing it makes the parent's line fall back to its first child.
        if (parent.activeChild == this)
            parent.activeChild = null;
        fire(6, null);
    }

    // ========== Selection ==========

    /**
     * Selects (event 7, data the id of prev) or deselects (event 3) this node. Selecting makes
     * the line from the root to this node the remembered line; the line below stays.
     */
    public void setSelected(boolean selected, GameNode prev) {
        this.selected = selected;
        if (!selected) {
            fire(3, null);
            return;
        }
        // The old line is taken before it changes and the new one after, so nodes leaving the line
        // and nodes joining it are both refreshed.
        ArrayList line = lineNodes();
        // Each ancestor's remembered child is pointed toward this node; the nodes below keep
        // theirs.
        for (GameNode n = this; n.parent != null; n = n.parent)
            n.parent.activeChild = n;
        // With no previous node, the event carries this node's own id.
        fire(7, new Integer(prev == null ? id : prev.id));
        line.addAll(lineNodes());
        for (Iterator it = line.iterator(); it.hasNext();)
            ((GameNode) it.next()).refreshViews();
    }

    /** The nodes of the remembered line through the root of this node. */
    private ArrayList lineNodes() {
        GameNode n = this;
        while (n.parent != null)
            n = n.parent;
        ArrayList line = new ArrayList();
        // Follows child() down to a node with no children.
        for (; n != null; n = n.child())
            line.add(n);
        return line;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Whether the node lies on the remembered line from the root. */
    public boolean isLive() {
        // The root is always live.
        for (GameNode n = this; n.parent != null; n = n.parent)
            if (n.parent.child() != n)
                return false;
        return true;
    }

    /** Whether the node has a comment. */
    public boolean isFlagged() {
        return getAttribute(24) != null;
    }

    /**
     * The number of the move in this node: the moves from the root, counted from the last move
     * number (MN) set on the way.
     */
    public int getMoveNumber() {
        int n = 0;
        for (GameNode g = this; g != null; g = g.parent) {
            boolean move = g.getAttribute(14) != null;
            Attribute mn = g.getAttribute(27);
            // With MN 10 on a node holding a move, that move is 10. With MN 10 on a node without a
            // move, its child's move is counted 1 and gets 1 + 10 - 1 = 10.
            if (mn != null)
                return n + mn.getInt() - (move ? 0 : 1);
            if (move)
                n++;
        }
        // With no MN, every move from the root through this node is counted, this one included.
        return n;
    }

    /** The number of variations that start here. */
    public int getMarkCount() {
        return childCount();
    }

    /** When the node was made (milliseconds). */
    public long getStamp() {
        return stamp;
    }

    /**
     * Iterates over a node and its descendants, parents before children and children in order.
     */
    public static class NodeIterator implements Iterator {
        private final Stack stack = new Stack();

        public NodeIterator(GameNode start) {
            stack.push(start);
        }

        public boolean hasNext() {
            return !stack.isEmpty();
        }

        public GameNode nextNode() {
            GameNode n = (GameNode) stack.pop();
            // Children are pushed last-first so the first child comes out next: the node, its
            // first child's subtree, then the second child's.
            for (int i = n.children.size() - 1; i >= 0; i--)
                stack.push(n.children.get(i));
            return n;
        }

        public GameNode next() {
            return nextNode();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /** Thrown when an attribute cannot be stored in a node other than the root. */
    public static class InvalidNodeException extends Exception {
    }
}
