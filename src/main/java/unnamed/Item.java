package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An entry of a room's or a list's items: a challenge or a game. The summary (read at creation and
 * on every -12 update) is: int flags (1 pinned, 2 temporary, 4 third flag, 8 locked, 16 public,
 * 32 over), one Author for each role the FieldSet allows in index order, UTF note. Joining loads
 * the item (-28); -47 carries this user's Rank in it.
 */
public class Item extends BaseObserver {
    public final FieldSet fieldSet;
    /** The same FieldSet under the name the list code reads. */
    public final FieldSet kind;
    /** The id as the key of selections. */
    public final int key;
    private int flags;
    private String note = "";
    private final Author[] roles = new Author[FieldKey.count()];
    private HashMap users = new HashMap();
    private Rank rank;
    private Registry registry;
    /** Entries (NodeEntry) the game side keeps: the answers to a challenge. */
    protected final List entries = new ArrayList();

    /**
     * fieldSet and kind are the same object. readBody runs inside this constructor, so a subclass
     * override sees its own fields before their initializers run.
     */
    public Item(Context context, FieldSet fieldSet, int id, DataInputStream in) throws IOException {
        super(context, id);
        this.fieldSet = this.kind = fieldSet;
        this.key = id;
        readBody(in);
    }

    public void handleMessage(short type, DataInputStream in) throws IOException {
        switch (type) {
        case -47:
            // A negative byte means no rank.
            int r = in.readByte();
            rank = r < 0 ? null : Rank.fromValue(r);
            fireEvent(39);
            break;
        case -10:
            Author a = context.readUser(in);
            // Users are keyed by Author.key, so a repeated join replaces the earlier entry.
            users.put(a.key, a);
            fireEvent(19, a);
            break;
        case -11:
            Author gone = context.readUser(in);
            users.remove(gone.key);
            fireEvent(20, gone);
            break;
        default:
            super.handleMessage(type, in);
        }
    }

    /** The body of an item message: the summary; subclasses add what follows it. */
    public void readBody(DataInputStream in) throws IOException {
        readState(in);
    }

    public void readState(DataInputStream in) throws IOException {
        flags = in.readInt();
        // Roles the FieldSet does not allow take no bytes and stay null, so the roles must be read
        // in index order.
        for (int i = 0; i < roles.length; i++)
            roles[i] = fieldSet.allowsColor(FieldKey.of(i)) ? context.readUser(in) : null;
        note = in.readUTF();
    }

    /** The users part of the state: byte rank (-1 none), short n, n Authors. */
    public boolean readSlots(DataInputStream in) throws IOException {
        int r = in.readByte();
        rank = r < 0 ? null : Rank.fromValue(r);
        HashMap map = new HashMap();
        for (int n = in.readShort(); n > 0; n--) {
            Author a = context.readUser(in);
            map.put(a.key, a);
        }
        // The result reports only whether the user set differs. The rank is replaced either way
        // without counting as a change.
        boolean changed = !map.equals(users);
        users = map;
        return changed;
    }

    public void reset() {
        // A fresh map, so a map handed out earlier by getMap keeps its old content.
        users = new HashMap();
        super.reset();
    }

    /** The users in the item, by Author.key. */
    public HashMap getMap() {
        return users;
    }

    public HashMap buildSlotMap() {
        // A copy: changing it leaves the item's users alone.
        return new HashMap(users);
    }

    /** The holder of a role, from the summary. */
    public Author getAuthor(FieldKey key) {
        return key == null ? null : roles[key.index];
    }

    public Author getValue(FieldKey key) {
        return getAuthor(key);
    }

    /** This user's role in the item, or null. */
    public FieldKey getKey() {
        Author me = context.getUser();
        for (int i = 0; i < roles.length; i++)
            if (roles[i] != null && roles[i] == me)
                return FieldKey.of(i);
        return null;
    }

    public Rank getRank() {
        return rank;
    }

    public String getName() {
        return note;
    }

    public String getNote() {
        return note;
    }

    /** The proposal of a challenge; items without one give null. */
    public Node getNode() {
        return null;
    }

    public List getEntries() {
        return entries;
    }

    /** Drops the entries of that author. */
    public void removeProperty(Author author) {
        for (Iterator i = entries.iterator(); i.hasNext();)
            if (((NodeEntry) i.next()).author == author)
                i.remove();
    }

    /** The room or list that holds this item. */
    public Registry getRegistry() {
        return registry;
    }

    /** The room that lists the item stays its registry when a global list shows it too. */
    void setRegistry(Registry r) {
        // Once a Session holds the item, later calls never replace it. Any other registry can be
        // replaced.
        if (!(registry instanceof Session))
            registry = r;
    }

    public boolean isPinned() { return (flags & 1) != 0; }
    public boolean isTemporary() { return (flags & 2) != 0; }
    public boolean getThirdFlag() { return (flags & 4) != 0; }
    public boolean isLocked() { return (flags & 8) != 0; }
    public boolean isPublic() { return (flags & 16) != 0; }
    public boolean isOver() { return (flags & 32) != 0; }

    public void setPinned(boolean on) { sendFlag((short) 1, on); }
    public void setTemporary(boolean on) { sendFlag((short) 2, on); }
    public void setThirdFlag(boolean on) { sendFlag((short) 4, on); }

    /** 21: short mask, boolean. */
    public void sendFlag(short mask, boolean on) {
        // Only sends the request. The local flags change only when readState reads the next
        // summary.
        Packet p = createPacket((short) 21);
        p.writeShort(mask);
        p.writeBoolean(on);
        send(p);
    }

    /** 26: the item is removed (admins). */
    public void delete() {
        send(createPacket((short) 26));
    }
}
