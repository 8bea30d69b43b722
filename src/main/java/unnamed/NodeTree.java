package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An item whose play is kept as a tree of nodes.
 */
public abstract class NodeTree extends Item {

    private Node rootNode;
    private Node currentNode;
    private Node lastNode;
    private HashMap namedNodes = new HashMap();
    private HashMap nameIndex;
    private final ArrayList  propertyList = new ArrayList();

    public NodeTree(Context c, int id, DataInputStream in) throws IOException {
        super(c, FieldSet.NODES, id, in);
        // nameIndex exists only for INDEXED trees; elsewhere it stays null and getNamed would
        // throw.
        if (getKind() == FieldKey.INDEXED)
            nameIndex = new HashMap();
    }

    public void readBody(DataInputStream in) throws IOException {
        super.readBody(in);
        rootNode = readNode(in, context);
    }

    public Node getRoot() {
        return rootNode;
    }

    /** The proposal shown in game lists. */
    public Node getNode() {
        return rootNode;
    }

    /**
     * Sends the given node, or applies its existing packet locally.
     * Returns true if a new packet was sent.
     */
    public boolean addNode(short tag, Node p) {
        lastNode = p;
        if (p.isNamed()) {
            Author other = findOwnerProperty(p);
            if (other != null)
                namedNodes.put(other.name, p);
        } else if (tag != 62) {
            throw new IllegalArgumentException();
        }

        Packet pkt = p.hasPackets()
                ? p.getPacket(0) : null;
        if (pkt == null) {
            pkt = createPacket(tag);
            p.writeTo(pkt);
            context.send(pkt);
            return true;
        }
        // A packet already exists: apply it here instead of sending it.
        try {
            // Skips the 8-byte packet header and replays the body as a -35 command.
            handleMessage((short) -35, new DataInputStream(
                    new ByteArrayInputStream(pkt.getBytes(), 8, pkt.size() - 8)));
            return false;
        } catch (IOException e) {
            // The stream reads from a byte array, so this path is not expected in normal use.
            throw new RuntimeException();
        }
    }

    public void flush() {
        context.send(createPacket((short) 41));
    }

    public void handleMessage(short tag, DataInputStream in)
            throws IOException {

        switch (tag) {
        case -56: {
            NodeListener game = (NodeListener) context.objects.get(
                    new Integer(in.readInt()));

            Node p = readNode(in, context);

            fireEvent(70, p);

            if (game != null)
                game.nodeReceived(p);
            break;
        }
        case -39:
            currentNode = readNode(in, context);
            // At level6, a node matching the last one added is echoed back with tag 61.
            if (getRank() == Rank.level6
                && currentNode.equals(lastNode))
                addNode((short) 61, currentNode);
            fireEvent(69, currentNode);
            break;
        case -35:
            String played = readString(in);
            fireEvent(71, played);
            break;
        case -90:
            // Remove every entry of our own user
            for (Iterator i = getEntries().iterator();
                    i.hasNext();) {
                NodeEntry info
                        = (NodeEntry) i.next();
                if (info.author == context.getSelf()) {
                    i.remove();
                }
            }
            fireEvent(2);
            break;
        case -84: {
            Author author = context.readUser(in);
            // Authors in userLists[1] are ignored; this case needs nameIndex to be non-null.
            if (!context.userLists[1].contains
                (author)) {
                nameIndex.put(author.name, readNode(in, context));
                propertyList.add(author);
                fireEvent(75, author);
            }
            break;
        }
        default:
            super.handleMessage(tag, in);
        }
    }

    /**
     * Returns a Node representing the current location in the item.
     */
    public Node getCurrentNode() {
        // At level7 the current node is whatever was added last, not what was read.
        if (getRank() == Rank.level7)
            return lastNode;
        return currentNode == null ? rootNode : currentNode;
    }

    /**
     * Returns the last node read from the stream.
     */
    public Node getSelectedNode() {
        return currentNode;
    }

    /** Adds a named position to the item. */
    public void putNamed(String tag, Node p) {
        if (nameIndex != null)
            nameIndex.put(tag, p);
        namedNodes.put(tag, p);
    }

    public Node getNamed(String tag) {
        return (Node) nameIndex.get(tag);
    }

    public void removeProperty(Author author) {
        if (nameIndex != null)
            nameIndex.remove(author.name);
        propertyList.remove(author);
        super.removeProperty(author);
    }

    public List getPropertyList() {
        return propertyList;
    }

    public void writeLabel(Author author) {
        Packet p = createPacket((short) 64);
        p.writeUTF(author.getLabel());
        context.send(p);
    }

    //### Search API

    /**
     * Returns the node for the single other author found in the given node.
     */
    public Node getNodeFor(Node p) {
        return findNode(findOwnerProperty(p));
    }

    /** Finds a named Node matching the given author. */
    public Node findNode(Author author) {
        // Without an index or an author, the search starts from the last node, or from the root
        // when there is none.
        if (nameIndex == null || author == null)
            return resolveNode(lastNode == null ? rootNode
                    : lastNode, author);
        Node p = (Node) namedNodes.get(author.name);
        return p == null ? resolveNode(rootNode, author)
                : p;
    }

    /**
     * Prepares the node and makes sure one of its properties carries the
     * given author.
     */
    public Node resolveNode(Node node, Author owner) {
        node = copyNode(node);
        if (owner == null)
            return node;
        Property match = null;
        for (int j = 0; j < node.getProperties().size(); j++) {
            Property property = node.getProperty(j);
	    Author author = property.getAuthor();
            // Authors are compared by identity, not with equals.
            if (author == owner) {
                // If there is an exact match, keep it
                return node;
            }
            if (match == null && author == null) {
                // Otherwise keep the earliest property without an author
                match = property;
            }
        }
        if (match != null)
            // Modify the match in place to carry the author
            match.setAuthor(owner);
        return node;
    }

    private Author findOwnerProperty(Node p) {
        // Find the only author other than ourselves; more than one gives null
        Author other = null;
        Author me = context.getSelf();
        // Scanning runs from the end; our own and ownerless properties are skipped.
        for (int i = p.getProperties().size() - 1; i >= 0; i--) {
            Author author = p.getProperty(i).getAuthor();
            if (author == me || author == null)
                continue;
            if (other != null) {
                return null;
            }
            other = author;
        }
        return other;
    }

    public abstract Node readNode(
            DataInputStream in, PropertyReader r) throws IOException;

    public abstract Node copyNode(Node node);

    //### Names the challenge dialog uses

    /** The role of this user in the challenge; INDEXED (the poster) gets the challengers. */
    public FieldKey getKind() {
        return getKey();
    }

    /** Sends a proposal: 62 from a challenger, 29 from the owner, 61 to accept. */
    public boolean send(short tag, Node p) {
        return addNode(tag, p);
    }

    /** The challenge level of this user (Rank.level3 to level7), or null. */
    public Rank getState() {
        return getRank();
    }

    /** The last proposal the server sent (-39). */
    public Node getProposal() {
        return getSelectedNode();
    }

    public Node getProposedPosition() {
        return getSelectedNode();
    }

    /** The proposal a challenger made (-84). */
    public Node getPositionFor(Author author) {
        return getNamed(author.name);
    }

    /** The proposal the given one answers. */
    public Node getOriginal(Node p) {
        return getNodeFor(p);
    }

    public void rememberPosition(String name, Node p) {
        putNamed(name, p);
    }

    /** The users who answered the challenge. */
    public List getPlayers() {
        return propertyList;
    }

    /** Turns a challenger down. */
    public void releasePlayer(Author author) {
        writeLabel(author);
        removeProperty(author);
    }

    /** Asks for the proposal to be settled as it stands. */
    public void requestScore() {
        flush();
    }

    /** True when the challenge is hidden from the room list. */
    public boolean isOptionEnabled() {
        return rootNode != null && rootNode.isPrivate();
    }

    /** The entry of a challenger by name. */
    public NodeEntry findUser(String name) {
        Node p = nameIndex == null ? null : (Node) nameIndex.get(name);
        Author a = null;
        for (int i = 0; i < propertyList.size(); i++)
            if (((Author) propertyList.get(i)).name.equals(name))
                a = (Author) propertyList.get(i);
        return new NodeEntry(a, p);
    }

    /** The user with that id if it posted the challenge, else null. */
    public Author getOwner(int id) {
        Author owner = getValue(FieldKey.POSTER);
        return owner != null && owner.id == id ? owner : null;
    }

    /** level5 for a challenger whose proposal equals the current one, else null. */
    public Rank getRankOf(int id) {
        for (int i = 0; i < propertyList.size(); i++) {
            Author a = (Author) propertyList.get(i);
            if (a.id == id) {
                Node p = getNamed(a.name);
                return p != null && p.equals(getCurrentNode()) ? Rank.level5 : null;
            }
        }
        return null;
    }

    /**
     * Returns null unless a subclass overrides it, so event 71 then carries null.
     */
    public String readString(DataInputStream in) throws IOException {
        return null;
    }

}
