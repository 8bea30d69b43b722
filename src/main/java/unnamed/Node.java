package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.garbefen.go.Rules;

/**
 * A game proposal as a challenge carries it: the game type, the rules, flags and one seat
 * (MarkedPoint, also read as Property) per player with its role and user.
 * Wire form: byte type id, byte flags (1 rated, 2 private, 4 nigiri), the rules (as
 * Attribute.write writes an Attribute of type 0), byte seat count, per seat {byte role index,
 * boolean has user, [Author]}, boolean has owner, [Author]. An Author is written as the server
 * sends it: UTF name, int id, int flags, short rank.
 */
public abstract class Node {
    private FieldSet type;
    private boolean rated;
    private boolean privateGame;
    private boolean nigiri;
    private Rules rules;
    private Author owner;
    /**
     * getSlots, getPlayers and getProperties return this list itself, so callers change the seats
     * in place.
     */
    private final ArrayList seats = new ArrayList();
    /** Notice packets (-35 bodies) that stand in for sending this node. */
    private final ArrayList packets = new ArrayList();

    /** A new proposal of the given type with its default seats. */
    protected Node(FieldSet type) {
        this.type = type;
        this.rules = new Rules(19);
        // type must be set first, because fitSeats picks the roles from it.
        fitSeats();
    }

    /** A copy of another proposal; the seats are new objects holding the same users. */
    protected Node(Node src) {
        type = src.type;
        rated = src.rated;
        privateGame = src.privateGame;
        nigiri = src.nigiri;
        rules = new Rules(src.rules);
        owner = src.owner;
        for (int i = 0; i < src.seats.size(); i++) {
            MarkedPoint s = (MarkedPoint)src.seats.get(i);
            // New seat objects, so changing a seat of the copy leaves src's seat as it was. The
            // authors and the owner are shared.
            seats.add(new MarkedPoint(s.getKey(), s.getAuthor()));
        }
    }

    /** Reads a proposal; authors go through the reader, or are skipped when it is null. */
    protected Node(DataInput in, PropertyReader r) throws IOException {
        type = FieldSet.byId(in.readByte());
        // Bits 1 rated, 2 private, 4 nigiri; any other bits are ignored.
        int flags = in.readByte();
        rated = (flags & 1) != 0;
        privateGame = (flags & 2) != 0;
        nigiri = (flags & 4) != 0;
        rules = Attribute.read(in).getRules();
        // The count is a signed byte. 128 or more seats written by write read back negative, which
        // yields no seats.
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            int role = in.readByte();
            Author a = in.readBoolean() ? readAuthor(in, r) : null;
            // A negative role index stands for a seat without a role and reads back as a null key.
            seats.add(new MarkedPoint(role < 0 ? null : FieldKey.of(role), a));
        }
        owner = in.readBoolean() ? readAuthor(in, r) : null;
    }

    private static Author readAuthor(DataInput in, PropertyReader r) throws IOException {
        // Without a reader the author's fields are still consumed to keep the stream in step, and
        // null comes back.
        if (r != null)
            return r.readUser(in);
        in.readUTF();
        in.readInt();
        in.readInt();
        in.readShort();
        return null;
    }

    private static void writeAuthor(DataOutput out, Author a) throws IOException {
        // The presence flag comes first, as the reading constructor reads the boolean before the
        // fields.
        out.writeBoolean(a != null);
        if (a != null) {
            out.writeUTF(a.name);
            out.writeInt(a.id);
            out.writeInt(a.getFlags());
            out.writeShort(a.getRank());
        }
    }

    /** Writes this proposal in its wire form. */
    public void write(DataOutput out) throws IOException {
        out.writeByte(type.typeId);
        // The same bit layout that the reading constructor decodes.
        out.writeByte((rated ? 1 : 0) | (privateGame ? 2 : 0) | (nigiri ? 4 : 0));
        // The rules travel as a type-0 Attribute, which Attribute.read reads back.
        new Attribute(0, rules).write(out);
        out.writeByte(seats.size());
        for (int i = 0; i < seats.size(); i++) {
            MarkedPoint s = (MarkedPoint)seats.get(i);
            // A seat without a role writes -1, which reads back as a null key.
            out.writeByte(s.getKey() == null ? -1 : s.getKey().index);
            writeAuthor(out, s.getAuthor());
        }
        writeAuthor(out, owner);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }

    /** Writes this proposal into an outgoing packet. */
    public void writeTo(Packet pkt) {
        try {
            // The packet serves as the DataOutput.
            write(pkt);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean hasPackets() {
        return !packets.isEmpty();
    }

    public Packet getPacket(int i) {
        return (Packet)packets.get(i);
    }

    /** Two proposals are equal when their wire forms are. */
    public boolean equals(Object o) {
        // Equality and hash both come from the wire form, so the notice packets are not compared.
        // A node held in a set or map must not change while there, as its hash would change.
        return o instanceof Node && Arrays.equals(toBytes(), ((Node)o).toBytes());
    }

    public int hashCode() {
        return Arrays.hashCode(toBytes());
    }

    /**
     * Roles of the seats of a type: White and Black, and both partners in pair games.
     */
    private void fitSeats() {
        // Pair (RENGO) games get four seats and all others two. The order of the array is the role
        // of each seat index.
        FieldKey[] roles = type == Constants.RENGO
            ? new FieldKey[] { Mode.PRIMARY, Mode.TERTIARY, Mode.SECONDARY, Mode.QUATERNARY }
            : new FieldKey[] { Mode.PRIMARY, Mode.TERTIARY };
        // Simultaneous games keep their seats once they have two or more. With fewer, they are
        // filled up to two.
        if (type == Constants.SIMUL && seats.size() >= 2)
            return;
        // Trimming drops seats from the end, their users included.
        while (seats.size() > roles.length)
            seats.remove(seats.size() - 1);
        while (seats.size() < roles.length)
            seats.add(new MarkedPoint(roles[seats.size()], null));
    }

    public FieldSet getType() {
        return type;
    }

    public FieldSet getKind() {
        return type;
    }

    public void setType(FieldSet t) {
        type = t;
        // Changing to a type that disables rating clears the flag. Changing back does not set it
        // again.
        if (t.disablesRated())
            rated = false;
        fitSeats();
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean r) {
        rated = r;
    }

    public boolean isPrivate() {
        return privateGame;
    }

    public void setPrivate(boolean p) {
        privateGame = p;
    }

    /** Private proposals are shown as locked. */
    public boolean isLocked() {
        return privateGame;
    }

    public boolean isNigiri() {
        return nigiri;
    }

    public void setNigiri(boolean n) {
        nigiri = n;
    }

    public Rules getRules() {
        return rules;
    }

    public void setRules(Rules r) {
        rules = r;
    }

    public Node setOwner(Author a) {
        owner = a;
        return this;
    }

    public void attachOwner(Author a) {
        setOwner(a);
    }

    /** Makes this proposal answer another (null: a new one) for its owner. */
    public void setOrigin(Node from, Author a) {
        owner = a;
    }

    /** The proposal as the game lists describe it: getText and getCount. */
    public Node getDefinition() {
        return this;
    }

    /** A text that sums up the proposal: the type and the rules. */
    public String getText() {
        LocalizedBase lb = LocalizedBase.current();
        // The type and the rules' size, handicap and komi, separated by single spaces.
        return lb.formatToken(type) + " " + rules.getSize() + " " + rules.getHandicap() + " "
            + rules.getKomi();
    }

    //### Seats

    public List getSlots() {
        return seats;
    }

    public List getPlayers() {
        return seats;
    }

    public List getProperties() {
        return seats;
    }

    public MarkedPoint getSlot(int i) {
        return (MarkedPoint)seats.get(i);
    }

    public MarkedPoint getPlayer(int i) {
        return getSlot(i);
    }

    public Property getProperty(int i) {
        return getSlot(i);
    }

    /** The seat of a user, or null. */
    public Property getProperty(Author a) {
        for (int i = 0; i < seats.size(); i++)
            if (getSlot(i).getAuthor() == a)
                return getSlot(i);
        return null;
    }

    /** Simultaneous games take any number of seats from two up. */
    public boolean canAddSlot() {
        return type == Constants.SIMUL;
    }

    public boolean canRemoveSlot() {
        // Removal stops at two seats.
        return type == Constants.SIMUL && seats.size() > 2;
    }

    public void addSlot() {
        // Even indexes get PRIMARY and odd ones TERTIARY, so the two roles alternate.
        seats.add(new MarkedPoint(seats.size() % 2 == 0 ? Mode.PRIMARY : Mode.TERTIARY, null));
    }

    public void removeSlot() {
        // There is no check here; removing from an empty list throws, so callers ask canRemoveSlot
        // first.
        seats.remove(seats.size() - 1);
    }

    /** The number of seats with a user. */
    public int getCount() {
        int n = 0;
        for (int i = 0; i < seats.size(); i++)
            if (getSlot(i).getAuthor() != null)
                n++;
        return n;
    }

    /** The number of seats. */
    public int getLimit() {
        return seats.size();
    }

    /** True when every seat has a user. */
    public boolean isReady() {
        for (int i = 0; i < seats.size(); i++)
            if (getSlot(i).getAuthor() == null)
                return false;
        // A proposal with no seats counts as ready.
        return true;
    }

    public boolean isComplete() {
        return isReady();
    }

    /** True when some seat names a user. */
    public boolean isNamed() {
        for (int i = 0; i < seats.size(); i++)
            if (getSlot(i).getAuthor() != null)
                return true;
        return false;
    }
}
