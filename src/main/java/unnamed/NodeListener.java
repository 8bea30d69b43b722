/*
 * Base for a game item that turns server messages into events and keeps the game's record, per-key
 * clocks and user roster. handleMessage maps each opcode to an event number or a reply packet.
 * loadState builds the record through createState, makes one TimedClock per key that passesColor
 * accepts, reads their states, then finishes loading in Item. Most send methods build a packet
 * with newPacket and a fixed code and pass it to context.send. Subclasses supply the record, the
 * clocks, the extra data and the kind.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class NodeListener extends Item {
    /**
     * Last mode byte from opcode -45; mode 2 limits access in isAccessible.
     */
    private int mode = 0;
    private DatedRecord state;
    /**
     * User count read in readState, used by getCount before the game is loaded.
     */
    private int storedCount;
    private boolean flagged = false;
    private NodeListener parent;
    /**
     * One entry per FieldKey index, null for keys passesColor rejects; null again after reset.
     */
    private TimedClock[] slots;

    /** The users allowed into this game and the users in its roles. */
    public final Roster roster = newRoster();

    public NodeListener(Context c, FieldSet fieldSet, int id, DataInputStream stream) throws IOException {
        super(c, fieldSet, id, stream);
    }

    public void handleMessage(short cmd, DataInputStream in) throws IOException {
        switch (cmd) {
        case -62:
            fireEvent(14, Strings.getMessage(2031923646));
            return;
        case -89:
            fireEvent(64, in.readUTF());
            return;
        case -88:
            fireEvent(66, in.readUTF());
            return;
        // A zero byte fires 67 with no data; any other byte is followed by an int sent with event
        // 68.
        case -96:
            if (in.readByte() == 0) {
                fireEvent(67);
            } else {
                fireEvent(68, new Integer(in.readInt()));
            }
            return;
        case -45:
            mode = in.readByte();
            fireEvent(60, new Integer(mode));
            return;
        case -43:
            fireEvent(61, FieldKey.readKey(in));
            return;
        case -42:
            readExtra(in);
            return;
        // Answered directly with packet 36, without an event.
        case -46:
            context.send(newPacket((short)36));
            return;
        default:
            super.handleMessage(cmd, in);
        }    
    }

    /**
     * Before loading the stored count is returned. After it, users in the map are counted minus
     * role holders of allowed colors who are also in it: with 5 users in the map, two of them
     * holding roles, the result is 3.
     */
    public int getCount() {
        if (!isLoaded()) return storedCount;
        int count = getMap().size();
        for (int i = 0; i < FieldKey.count(); i++) {
            if (!super.fieldSet.allowsColor(FieldKey.byIndex(i))) continue;
            Author user = getAuthor(FieldKey.byIndex(i));
            if (user == null) continue;
            if (getMap().containsKey(user.key)) count--;
        }
        return count;
    }

    public void requestRedraw() {
        sendFlag((short)512, true);
    }

    public void sendRaw(short code, byte[] buffer, int start, int length) {
        Packet pkt = newPacket((short)43);
        pkt.writeShort(code);
        pkt.write(buffer, start, length);
        context.send(pkt);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Only mode 2 restricts: then access depends on whether the field set allows this item's own
     * key.
     */
    public boolean isAccessible() {
        if (mode != 2) return true;
        return super.fieldSet.allowsColor(getKey());
    }

    public void readState(DataInputStream stream) throws IOException {
        super.readState(stream);
        storedCount = stream.readShort();
    }

    /**
     * Slots must exist before readSlots reads their states from the stream, and the parent link is
     * dropped before event 40 announces the load.
     */
    public void loadState(DataInputStream stream) throws IOException {
        state = createState(stream);
        slots = new TimedClock[FieldKey.count()];
        for (int i = 0; i < FieldKey.count(); i++) {
            FieldKey key = FieldKey.byIndex(i);
            slots[i] = super.fieldSet.passesColor(key) ? createSlot(key) : null;
        }
        readSlots(stream);
        super.loadState(stream);
        parent = null;
        fireEvent(40);
    }

    public TimedClock getSlot(FieldKey key) {
        return slots[key.index];
    }

    public void reset() {
        slots = null;
        super.reset();
    }

    public abstract TimedClock createSlot(FieldKey key);

    /**
     * After the superclass slots, reads one clock state per key that endsOnColor accepts, in key
     * index order; the returned flag is the superclass's.
     */
    public boolean readSlots(DataInputStream stream) throws IOException {
        boolean modified = super.readSlots(stream);
        for (int i = 0; i < slots.length; i++) {
            if (!super.fieldSet.endsOnColor(FieldKey.byIndex(i))) continue;
            slots[i].readState(stream);
        }
        return modified;
    }

    public abstract void readExtra(DataInputStream stream) throws IOException;

    public void sendPass() {
        context.send(newPacket((short)33));
    }

    public void sendDone() {
        context.send(newPacket((short)31));
    }

    public void sendUndoRequest() {
        context.send(newPacket((short)32));
    }

    public void sendResign() {
        context.send(newPacket((short)40));
    }

    public final void sendSyncMode(int mode) {
        sendSyncMode(mode, context.getUser().name);
    }

    public void sendSyncMode(int mode, String name) {
        Packet pkt = newPacket((short)35);
        pkt.write(mode);
        // Only mode 2 carries a name; other modes send just the mode number.
        if (mode == 2) pkt.writeUTF(Author.encode(name));
        context.send(pkt);
    }

    /**
     * Packet 37 carries the key index, then the value as an int.
     */
    public void sendSlotValue(FieldKey key, int value) {
        Packet pkt = newPacket((short)37);
        pkt.write(key.index);
        pkt.writeInt(value);
        context.send(pkt);
    }

    /**
     * Unloaded listeners are ignored; a loaded one becomes the parent and gets event 62 with this
     * item.
     */
    public void setParent(NodeListener listener) {
        if (listener.isLoaded()) {
            parent = listener;
            parent.fireEvent(62, this);
        }
    }

    public NodeListener getParent() {
        // A parent that has since unloaded is reported as null.
        return parent == null || !parent.isLoaded() ? null : parent;
    }

    public final void sendNamedSlot(String name, FieldKey key) {
        sendNamedSlots(new String[] { name }, new FieldKey[] { key });
    }

    /**
     * Names and keys are paired by index, each written as a UTF name followed by a key index;
     * names.length sets the count.
     */
    public void sendNamedSlots(String[] names, FieldKey[] keys) {
        Packet pkt = newPacket((short)39);
        for (int i = 0; i < names.length; i++) {
            pkt.writeUTF(names[i]);
            pkt.write(keys[i].index);
        }
        context.send(pkt);
    }

    public DatedRecord getState() {
        return state;
    }

    public abstract DatedRecord createState(DataInputStream stream) throws IOException;

    public void sendItem(Node node) {
        fireEvent(63, node);
    }

    public void sendBoolean(String key, boolean value) {
        Packet pkt = newPacket((short)49);
        pkt.writeBoolean(value);
        pkt.writeUTF(Author.encode(key));
        context.send(pkt);
    }

    public abstract int getKind();

    /**
     * Adds the holder of each allowed color's role from the record to the superclass map, keyed by
     * user key; a holder already present is replaced.
     */
    public HashMap buildSlotMap() {
        HashMap map = new HashMap(super.buildSlotMap());
        for (int i = 0; i < FieldKey.count(); i++) {
            FieldKey key = FieldKey.byIndex(i);
            if (!super.fieldSet.allowsColor(key)) continue;
            Author user = state.getValue(key);
            map.put(user.key, user);
        }
        return map;
    }

    public String getName() {
        // Uses the record's description in the current locale once a record exists.
        return state == null ? super.getName() : state.describe(LocalizedBase.current());
    }

    /**
     * Roster's constructor declares IOException, so it is wrapped here to allow use in a field
     * initializer.
     */
    private Roster newRoster() {
        try {
            return new Roster();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** PRIMARY for a user who plays in this game, otherwise the user's role. */
    public FieldKey getModeValue() {
        // A null key is returned as it is.
        FieldKey key = getKey();
        return key != null && key.color != -1 ? Mode.PRIMARY : key;
    }

    /** The challenge that made this game was accepted: the game is joined. */
    public void nodeReceived(Node node) {
        if (!isActive())
            start();
    }

    /** The users in the game, by name. */
    public Map getUsers() {
        HashMap users = new HashMap();
        for (Iterator i = getMap().values().iterator(); i.hasNext();) {
            Author a = (Author)i.next();
            users.put(a.name, a);
        }
        return users;
    }

    /** The user of that name in this game or its roles, or null. */
    public Author findUser(String name) {
        // Looks first in the game's map by normalized name, then in the roster, whose lookups
        // match the exact name.
        Author a = (Author)getMap().get(Author.normalize(name));
        return a != null ? a : roster.findUser(name);
    }

    /** Asks for a user to be let into the game (code 8); the answer is event 23 or 25. */
    public void addUser(String name) {
        sendUserCode((short)8, name);
    }

    /** Asks for a user to be taken off the game's list (code 9). */
    public void removeUser(String name) {
        sendUserCode((short)9, name);
    }

    /**
     * Packet 43 with the code as a short and the encoded name, the same packet code sendRaw uses
     * for raw bytes.
     */
    private void sendUserCode(short code, String name) {
        Packet pkt = newPacket((short)43);
        pkt.writeShort(code);
        pkt.writeUTF(Author.encode(name));
        context.send(pkt);
    }

    /**
     * The users of a game: who is let in, and who holds each role. It is the game's record as the
     * item actions take it (a DatedRecord whose values are the role holders).
     */
    public class Roster extends DatedRecord {
        private final ArrayList users = new ArrayList();
        private final HashMap roles = new HashMap();

        Roster() throws IOException {
            // Users and roles start empty; the superclass reads from a 13-byte in-memory stream.
            super(new DataInputStream(new java.io.ByteArrayInputStream(new byte[13])), 0, null);
        }

        public boolean includes(Author a) {
            return a != null && users.contains(a);
        }

        public void setUsers(java.util.Collection c) {
            users.clear();
            users.addAll(c);
        }

        /** The user in a role, or null. */
        public Author findUser(FieldKey key) {
            return (Author)roles.get(key);
        }

        public Author getValue(FieldKey key) {
            return findUser(key);
        }

        /**
         * A null user clears the role.
         */
        public void setValue(FieldKey key, Author a) {
            if (a == null)
                roles.remove(key);
            else
                roles.put(key, a);
        }

        /** The role holder or allowed user of that name, or null. */
        public Author findUser(String name) {
            // Role holders are searched before allowed users; names must match exactly.
            for (Iterator i = roles.values().iterator(); i.hasNext();) {
                Author a = (Author)i.next();
                if (a.name.equals(name))
                    return a;
            }
            for (int i = 0; i < users.size(); i++)
                if (((Author)users.get(i)).name.equals(name))
                    return (Author)users.get(i);
            return null;
        }

        /** The role of a user name, or null. */
        public FieldKey findRole(String name) {
            // Map order is unspecified, so if one name holds several roles any of them may be
            // returned.
            for (Iterator i = roles.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                if (((Author)e.getValue()).name.equals(name))
                    return (FieldKey)e.getKey();
            }
            return null;
        }

        public void clearRoles() {
            roles.clear();
        }

        public FieldSet getFieldSet() {
            return fieldSet;
        }

        public String getSuffix() {
            return ".sgf";
        }

        /** The names of White and Black, or of whoever holds a role. */
        public String describe(LocalizedBase lb) {
            // With both colors held the format gets Black then White; otherwise the first of
            // White, Black or the ROOT holder is named, and an empty string means no one.
            Author w = findUser(Mode.WHITE), b = findUser(Mode.BLACK);
            if (w != null && b != null)
                return lb.format(0xb04e25d1, new Object[] { b.localize(lb), w.localize(lb) });
            Author any = w != null ? w : b != null ? b : findUser(FieldKey.ROOT);
            return any == null ? "" : any.localize(lb);
        }
    }
}
