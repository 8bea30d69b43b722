package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A room: its name and category from the room table (-7), its flags, topic and owners (-14), its
 * users (-10/-11), chat (-9 → event 17 with a RoomEvent) and its challenges and games (Registry).
 * Joining (start) is answered by -28 with the room info and the users; leave sends 5 and the
 * server's -29 closes the room (event 16).
 */
public class Session extends GameList {
    public final int category;
    private final String name;
    private int flags;
    private String topic = "";
    private final ArrayList owners = new ArrayList();
    private final HashMap users = new HashMap();
    private int userCount, gameCount, access;
    private int nextToken = 1;
    private final HashMap pending = new HashMap();

    public Session(Context context, int id, int category, String name, int flags) {
        super(context, id);
        this.category = category;
        this.name = name;
        this.flags = flags;
    }

    public void handleMessage(short type, DataInputStream in) throws IOException {
        switch (type) {
        case -10: {
            Author a = context.readUser(in);
            // put returns null only for a new name. A -10 for a user already present replaces the
            // entry without firing 19.
            if (users.put(a.name, a) == null)
                fireEvent(19, a);
            break;
        }
        case -11: {
            Author a = context.readUser(in);
            // Event 20 fires only for a user who was in the room.
            if (users.remove(a.name) != null)
                fireEvent(20, a);
            break;
        }
        case -14:
            readInfo(in, true);
            break;
        case -27: {
            Integer token = new Integer(in.readInt());
            int itemId = in.readInt();
            // Removing the token calls each listener at most once. A reply with an unknown token
            // is ignored.
            BoardListener l = (BoardListener) pending.remove(token);
            if (l != null) {
                Object item = context.objects.get(new Integer(itemId));
                // Event 97 reports failure, both for -1 and for an id not yet in context.objects.
                if (itemId == -1 || item == null)
                    l.onEvent(new Event(this, 97));
                else
                    l.onEvent(new Event(this, 118, item));
            }
            break;
        }
        default:
            super.handleMessage(type, in);
        }
    }

    /** byte flags, UTF topic, short n, n owners; fires 78/80/81 for what changed. */
    private void readInfo(DataInputStream in, boolean fire) throws IOException {
        // readByte is signed, but only the low bits are tested.
        int f = in.readByte();
        String t = in.readUTF();
        ArrayList o = new ArrayList();
        for (int n = in.readShort(); n > 0; n--)
            o.add(context.readUser(in));
        // All three changes are compared before the fields are overwritten. Reversing the order
        // would compare the new values with themselves.
        boolean lockChanged = (f & 1) != (flags & 1);
        boolean topicChanged = !t.equals(topic);
        // ArrayList.equals compares element by element, so a new order of the same owners also
        // counts as changed.
        boolean ownersChanged = !o.equals(owners);
        flags = f;
        topic = t;
        owners.clear();
        owners.addAll(o);
        if (fire) {
            if (lockChanged)
                fireEvent(78);
            if (topicChanged)
                fireEvent(80);
            if (ownersChanged)
                fireEvent(81);
        }
    }

    /** Room state: the -14 body, then short n, n users. */
    public void loadState(DataInputStream in) throws IOException {
        // The initial state fires no change events.
        readInfo(in, false);
        // Users are cleared first, so a rejoin keeps nobody from before.
        users.clear();
        for (int n = in.readShort(); n > 0; n--) {
            Author a = context.readUser(in);
            users.put(a.name, a);
        }
        // The GameList part follows the users on the stream.
        super.loadState(in);
    }

    public void reset() {
        users.clear();
        super.reset();
    }

    /** Counts from the room directory (-19). */
    public void update(short users, short games, byte access) {
        userCount = users;
        gameCount = games;
        this.access = access;
    }

    /** Rooms that need a higher level than this user's are refused. */
    public boolean accepts(byte access) {
        Author me = context.getUser();
        // Without a user, every room is accepted. A level equal to the room's access is enough.
        return me == null || access <= me.getLevel();
    }

    public String getName() { return name; }
    public String getTitle() { return name; }
    public String getTopic() { return topic; }
    public boolean isLocked() { return (flags & 1) != 0; }
    public boolean isFeatured() { return (flags & 2) != 0; }
    public boolean isLocal() { return (flags & 4) != 0; }
    public boolean isRated() { return (flags & 8) != 0; }
    public boolean isPrivileged() { return (flags & 16) != 0; }
    /** Only rated games may be made here. */
    public boolean isForced() { return (flags & 32) != 0; }
    public boolean isRestricted() { return (flags & 64) != 0; }
    public boolean isMarked() { return isFeatured(); }
    /**
     * The room counts as closed until its state has been loaded.
     */
    public boolean isClosed() { return !isLoaded(); }
    public int getUserCount() { return userCount; }
    public int getGameCount() { return gameCount; }

    /** This user plays a game of a restricted type here already. */
    public boolean isBusy() {
        for (java.util.Iterator i = getItems().values().iterator(); i.hasNext();) {
            Item item = (Item) i.next();
            // A game counts only when its field set is restricted, getKey is non-null and the game
            // is not over.
            if (item.fieldSet.isRestricted() && item.getKey() != null && !item.isOver())
                return true;
        }
        return false;
    }

    /** The users in the room by name. */
    public Map getUsers() {
        return users;
    }

    public Collection getOwners() {
        return owners;
    }

    public void leave() {
        close();
    }

    /**
     * Posts a challenge or game: 8 int token, UTF name, boolean private, the Node. The server
     * answers -27 (token, item id or -1): the listener gets 118 with the item, or 97.
     */
    public void createGame(Node node, String name, boolean isPrivate, BoardListener l) {
        // Tokens start at 1 and rise per room. The listener waits in pending until the -27 reply
        // names its token.
        Integer token = new Integer(nextToken++);
        // The listener is stored before the packet is sent, so a fast reply still finds it.
        pending.put(token, l);
        Packet p = createPacket((short) 8);
        p.writeInt(token.intValue());
        p.writeUTF(name);
        p.writeBoolean(isPrivate);
        node.writeTo(p);
        send(p);
    }

    public void submit(Node node, String name, boolean isPrivate, BoardListener l) {
        createGame(node, name, isPrivate, l);
    }

    /** Resumes a stored game in this room: 19 long ts, boolean temp, int room. */
    public void openItem(long ts, boolean temp) {
        ((AppContext) context).openItem(ts, temp, id);
    }

    /** A game of this room opened from elsewhere: the room's list shows it as joined. */
    public void open(Item item) {
        fireEvent(59, item);
    }
}
