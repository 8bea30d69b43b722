package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A game tree with a current node, an id lookup table and a listener chain.
 */
public class EditorHost
{
    /** The root of the tree */
    public final GameNode root;

    /** The currently selected node */
    private GameNode current;

    /** The last used id */
    private int lastId;

    /** The map from id to node */
    private IntHashMap nodes;

    /** The listener chain for this tree */
    private final ListenerChain listeners;


    /**
     * Constructor
     */
    public EditorHost()
    {
        // The chain starts empty. Nodes get it attached only once a first listener is registered
        // in addListener.
        this.listeners = new ListenerChain(null)
        {
        };

        // The root has no parent, color -1 and id 0, and is the first current node.
        this.current = this.root = new GameNode(null, -1, 0);
        this.nodes = new IntHashMap();
        // The root is registered under id 0, so addNode's free-id search skips 0 while the root is
        // in the map.
        this.nodes.putIntKey(new Integer(0), this.root);
    }


    /**
     * Copy another tree by replaying its records
     */
    public EditorHost(EditorHost host)
    {
        // The copy replays the source's records in order: node creation, then attributes, then the
        // selection. addNodeWithId keeps every id the same as in the source.
        this();
        for (Iterator it = host.toRecords().iterator(); it.hasNext(); )
            this.applyRecord((SelectionEvent)it.next());
    }


    /**
     * Set the current node
     */
    public void setCurrent(GameNode current)
    {
        // Selecting the node that is already current does nothing and fires nothing. Otherwise the
        // old node is deselected before the new one is selected, and the new one is told which
        // node it replaced.
        if (current != this.current)
        {
            GameNode oldCurrent = this.current;
            this.current = current;
            oldCurrent.setSelected(false, null);
            current.setSelected(true, oldCurrent);
        }
    }

    /**
     * Get an iterator over the root and all its descendants
     */
    public final GameNode.NodeIterator nodeIterator()
    {
        return new GameNode.NodeIterator(this.root);
    }

    /**
     * Append an empty node to the current node
     */
    public GameNode appendNode()
    {
        GameNode ret = this.addChild(this.current);
        this.setCurrent(ret);
        return ret;
    }


    /**
     * Add a child node
     */
    public GameNode addChild(GameNode parent)
    {
        return this.addNode(parent, -1);
    }


    /**
     * "Add" a node with a constant id.  This is used for
     * file loading to ensure that the same node tree is
     * recreated as when it was saved
     */
    public GameNode addNodeWithId(GameNode parent, int color, int id)
    {
        // The id must be non-negative and unused, or IllegalArgumentException is thrown.
        if (id < 0 || nodes.containsKey(new Integer(id)))
            throw new IllegalArgumentException();
        // Setting lastId to id - 1 makes addNode pick exactly this id; for example id 7 sets
        // lastId to 6 and yields 7. Later plain adds continue from id + 1.
        this.lastId = id - 1;
        return this.addNode(parent, color);
    }


    /**
     * The internal routine to add a node
     */
    public GameNode addNode(GameNode parent, int color)
    {
        // The mask wraps lastId = Integer.MAX_VALUE around to 0 instead of a negative id. The loop
        // then steps past ids already taken, such as the root's 0 or ids loaded from a file.
        int id = (lastId + 1) & 0x7FFFFFFF;
        while (nodes.containsKey(new Integer(id)))
            id++;
        this.lastId = id;
        GameNode ret = new GameNode(parent, color, id);
        // Nodes carry the chain only while it has listeners. This matches addListener and
        // removeListener, which attach and detach all nodes when the chain becomes non-empty or
        // empty.
        if (!this.listeners.isEmpty())
            ret.attachListeners(this.listeners);
        // The node is registered before the event fires, so a listener can look it up by id.
        this.nodes.putInternal(id, ret);
        // The event data is the new id and the node's position among the parent's children.
        parent.fireChildAdded(new int[] { id, parent.getChildren().indexOf(ret) });
        return ret;
    }

    /**
     * Get the current node
     */
    public GameNode getCurrent()
    {
        return this.current;
    }


    /**
     * Get the node with a particular id
     */
    public GameNode getNodeById(int i)
    {
        return (GameNode)this.nodes.get(new Integer(i));
    }


    /**
     * Get a node by point
     */
    public GameNode findNodeByPoint(BoardPoint point, boolean back)
    {
        // With back set, the search first runs along active children from the current node, then
        // falls back to walking up through the ancestors. Both walks start at the current node.
        GameNode ret = null;
        if (back)
            ret = this.searchNode(point, true);
        if (ret == null)
            ret = this.searchNode(point, false);
        return ret;
    }


    /**
     * Search for a node in a given direction
     */
    private GameNode searchNode(BoardPoint point,
            boolean back)
    {
        GameNode n = this.current;
        while (n != null)
        {
            // The first node on the walk whose attribute 14 has this point wins.
            Attribute attr = n.getAttribute(14);
            if (attr != null && attr.getPoint().equals(point))
                return n;
            n = back ? n.getActiveChild() : n.parent;
        }
        return null;
    }


    /**
     * Set a prop on the current node
     */
    public final boolean applyAttribute(Attribute attr)
    {
        return this.current.setAttribute(attr, false);
    }


    /**
     * Set a prop on the current node, with move option
     */
    public final boolean applyAttribute(Attribute attr,
            boolean isMove)
    {
        return this.current.setAttribute(attr, isMove);
    }


    /**
     * Remove a node
     */
    public void removeNode(GameNode remove)
    {
        // If the removed node is the current node or one of its ancestors, selection moves to its
        // parent first. This keeps the current node out of the detached subtree.
        GameNode walk = this.current;
        while (walk != null && walk != remove)
            walk = walk.parent;
        if (walk == remove)
            this.setCurrent(walk.parent);

        // Ids are dropped while the subtree is still linked.
        GameNode.NodeIterator it = new GameNode.NodeIterator(remove);
        while (it.hasNext())
            this.nodes.remove(new Integer(it.nextNode().id));

        remove.unlink();

        // Listeners are detached only after unlink, so the nodes keep the chain for the whole
        // unlink.
        it = new GameNode.NodeIterator(remove);
        while (it.hasNext())
        {
            GameNode n = it.nextNode();
            n.detachListeners(this.listeners);
        }
    }


    /**
     * Duplicate a node and switch to it.
     * @returns the new node
     */
    public GameNode duplicate(GameNode node)
    {
        // The copy is placed under the current node, not beside the source, and then becomes
        // current. It is read from a copy of the tree, so a source that holds the current node
        // is copied as it was, without the copy growing inside it.
        GameNode ret = this.copyTree(new EditorHost(this).getNodeById(node.id), this.current);
        this.setCurrent(ret);
        return ret;
    }


    /**
     * Copy a subtree with its properties below another node
     * @return the copy of src
     */
    public GameNode copyTree(GameNode src,
            GameNode dest)
    {
        // The copy gets fresh ids through addChild. Children are copied in order, so sibling order
        // is kept, and recursion depth equals the subtree depth.
        dest = this.addChild(dest);

        for (Iterator it = src.attributes(); it.hasNext(); )
            dest.addAttribute((Attribute)it.next());

        for (Iterator it = src.getChildren().iterator(); it.hasNext(); )
            copyTree((GameNode)it.next(), dest);

        return dest;
    }


    /**
     * Register a listener
     */
    public void addListener(BoardListener listener)
    {
        // Only the first listener triggers attaching the shared chain to every node. Later
        // listeners reach all nodes through that same chain.
        if (this.listeners.isEmpty())
        {
            GameNode.NodeIterator it = this.nodeIterator();
            while (it.hasNext())
                it.nextNode().attachListeners(this.listeners);
        }

        this.listeners.addListener(listener);
    }


    /**
     * Remove a listener
     */
    public void removeListener(BoardListener listener)
    {
        this.listeners.removeListener(listener);

        // Nodes are detached only once the last listener is gone.
        if (this.listeners.isEmpty())
        {
            GameNode.NodeIterator it = this.nodeIterator();
            while (it.hasNext())
                it.nextNode().detachListeners(this.listeners);
        }
    }


    /**
     * Apply a single record
     */
    public void applyRecord(SelectionEvent rec)
    {
        // The record's node id names the node acted on; for type 5 that node is the parent. Types
        // not listed, such as 3, are ignored.
        GameNode node = this.getNodeById(rec.nodeId);
        switch (rec.type)
        {
        case 0:
            node.addAttribute((Attribute)rec.data);
            break;
        case 1:
            node.removeAttribute((Attribute)rec.data);
            break;
        case 2:
            node.setAttribute((Attribute)rec.data, true);
            break;
        case 4:
            // Type 4 replaces the child order with the nodes named by this id list.
            int[] arr = (int[])rec.data;
            ArrayList sel = new ArrayList();
            for (int i = 0; i < arr.length; i++)
                sel.add(this.getNodeById(arr[i]));
            node.setChildren(sel);
            break;
        case 5:
            arr = (int[])rec.data;
            // arr[0] becomes the new node's id.
            this.addNodeWithId(node, arr[1], arr[0]);
            break;
        case 6:
            this.removeNode(node);
            break;
        case 7:
            this.setCurrent(node);
            break;
        case 8:
            Iterator it = ((Collection)rec.data).iterator();
            while (it.hasNext())
                node.addAttribute((Attribute)it.next());
            break;
        case 9:
            Iterator itr =
                ((Collection) rec.data).iterator();
            while (itr.hasNext())
            {
                node.removeAttribute((Attribute)itr.next());
            }
        }
    }


    /**
     * Transform the current tree structure into a list of records
     */
    public ArrayList toRecords()
    {
        // Compile the tree into records that we can write out
        ArrayList ret = new ArrayList();
        // Replaying needs each parent created before its children. The iterator starts at the
        // root, and the root itself gets no creation record.
        GameNode.NodeIterator it = this.nodeIterator();
        while (it.hasNext())
        {
            GameNode n = it.nextNode();

            // Create w/ every node but the root
            if (n.parent != null)
            {
                // Append the node
                ret.add(new SelectionEvent(n.parent, n.parent.id, 5,
                        new int[] { n.id, n.parent.getChildren().indexOf(n) }));
            }

            // Add all attributes
            if (n.getAttributeCount() > 0)
            {
                // All of a node's attributes go into one type-8 record instead of one record per
                // attribute.
                ArrayList a = new ArrayList(n.getAttributeCount());
                for (Iterator attrIt = n.attributes(); attrIt.hasNext(); )
                    a.add(attrIt.next());
                ret.add(new SelectionEvent(n, n.id, 8, a));
            }
        }

        // Set the selection
        ret.add(new SelectionEvent(this.getCurrent(), this.getCurrent().id,
                7, new Integer(0)));
        // The final type-7 record restores the selection; its Integer data is never read by
        // applyRecord.
        return ret;
    }
    
    /**
     * Places up to nine attribute-17 points on the current node. per is capped at boardSize² - 1
     * and at 9.
     */
    public void addStarPoints( int boardSize, int per )
    {
        if ( per >= boardSize*boardSize )
            per = boardSize*boardSize-1;
        if ( per > 9 )
            per = 9;
        int low, mid, high;
        int lowGap = 3;
        // The inset from the edge is 3 above size 10, 2 for sizes 9–10, 1 for sizes 5–8 and 0 up
        // to size 4. For 19 this gives low 3, mid 9 and high 15; for 9 it gives 2, 4 and 6.
        if ( boardSize <= 10 )
        {
            lowGap = 2;
            if ( boardSize <= 8 )
            {
                lowGap = 1;
                if ( boardSize <= 4 )
                    lowGap = 0;
            }
        }
        low = lowGap;
        mid = boardSize/2;
        high = boardSize-lowGap-1;
        // Two opposite corners are always placed, even when per is 0 or 1.
        applyAttribute(new Attribute(17, 0, BoardPoint.get(high, low)));
        applyAttribute(new Attribute(17, 0, BoardPoint.get(low, high)));
        if ( per >= 3 )
            applyAttribute(new Attribute(17, 0, BoardPoint.get(high, high)));
        if ( per >= 4 )
        {
            applyAttribute(new Attribute(17, 0, BoardPoint.get(low, low)));
            // The center is added only for odd counts of 5 or more, so per 4 gives four corners
            // and per 5 gives four corners plus the center.
            if ( per % 2 == 1 )
                applyAttribute(new Attribute(17, 0, BoardPoint.get(mid, mid)));
        }
        if ( per >= 6 )
        {
            applyAttribute(new Attribute(17, 0, BoardPoint.get(low, mid)));
            applyAttribute(new Attribute(17, 0, BoardPoint.get(high, mid)));
        }
        // From 8 the remaining two side points are added, and 9 fills all points.
        if ( per >= 8 )
        {
            applyAttribute(new Attribute(17, 0, BoardPoint.get(mid, low)));
            applyAttribute(new Attribute(17, 0, BoardPoint.get(mid, high)));
        }

    }


    // Other names used by the readers and the windows

    /** Add an attribute to the current node */
    public final void addProp(Attribute attr)
    {
        this.current.addAttribute(attr);
    }

    /** Add an attribute to the root */
    public final void addAttribute(Attribute attr)
    {
        this.root.addAttribute(attr);
    }

    /** Copy a node (of this or another tree) with its subtree below the current node */
    public final GameNode attachNode(GameNode node)
    {
        return copyTree(node, this.current);
    }

    /**
     * The records of toRecords as TreeActions, with the attributes of each node as one action
     * apiece
     */
    public ArrayList getActions()
    {
        ArrayList ret = new ArrayList();
        for (Iterator it = this.toRecords().iterator(); it.hasNext(); )
        {
            SelectionEvent rec = (SelectionEvent)it.next();
            if (rec.type != 8)
                ret.add(new TreeAction(rec.nodeId, rec.type, rec.data));
            else
                for (Iterator a = ((Collection)rec.data).iterator(); a.hasNext(); )
                    ret.add(new TreeAction(rec.nodeId, 0, a.next()));
        }
        return ret;
    }
}
