package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.garbefen.go.Rules;

/**
 * An online game as the client sees it: its tree, the board at the tree's current node, the
 * users in its roles, the clocks and the result. The user's actions go to the server as game
 * messages; the server's answers arrive as -42 and change the tree, clocks, roles and result.
 * <p>
 * State (-28, read before NodeListener's part): byte flags (1 over, 2 saved, 4 shared, 8 public),
 * short result, byte accepted (bit c: color c pressed done while scoring), byte n, n x {byte
 * role, Author}, int n, n x tree record. A tree record is int node id then the record as
 * SelectionEvent.writeValue writes it.
 * <p>
 * -42: byte sub, then 0 tree: short n, n x tree record; 1 clock: byte role, the clock's state;
 * 2 result: short result (fires 65); 3 status: byte flags, byte accepted; 4 roles: byte n, n x
 * {byte role, boolean, [Author]}; 5 users let in: short n, n x Author (fires 23); 6 name refused:
 * UTF (fires 25); 7 scores: float black, float white.
 * <p>
 * Game messages (43 with a short code): 1 move {byte x, byte y}, 2 toggle dead {byte x, byte y,
 * boolean}, 3 accept the request, 4 save, 5 reload, 6 scores {float, float}, 7 tree actions
 * {short n, n x tree record}, 8 / 9 add / remove a user {UTF}. Pass is 33, done 31, resign 40,
 * sync mode 35, roles 39, control 49, time 37.
 */
public class ComplexRecord extends NodeListener {
    /** The kind of game, from the item's FieldSet. */
    public final GameType type;

    private EditorHost tree;
    private Board board;
    private boolean over;
    private boolean saved;
    private boolean shared;
    private boolean publicGame;
    private int result;
    private int accepted;
    /** Dead marks sent by this user and not yet confirmed. */
    private final ArrayList pendingMarks = new ArrayList();

    public ComplexRecord(Context c, FieldSet fieldSet, int id, DataInputStream in) throws IOException {
        super(c, fieldSet, id, in);
        type = GameType.of(fieldSet);
    }

    //### State from the server

    public void loadState(DataInputStream in) throws IOException {
        // Fields are read in the order of the state layout above; any change here must match the
        // server.
        int flags = in.readByte();
        setFlags(flags);
        result = in.readShort();
        accepted = in.readByte();
        // Cleared first, so no role survives from an earlier state. Each role here always carries
        // an Author.
        roster.clearRoles();
        readRoles(in, in.readByte(), false);
        // A new tree on every load; records are applied in stream order.
        tree = new EditorHost();
        int n = in.readInt();
        for (int i = 0; i < n; i++)
            applyRecord(in);
        // The board is made after the tree, because its rules come from the tree's root; 19 lines
        // is the default.
        Attribute rules = tree.root.getAttribute(0);
        board = new Board(rules == null ? new Rules(19) : rules.getRules());
        // Made for what it does on creation; the BoardStates object itself is not kept.
        new BoardStates(tree, board, null, null);
        // Last, because NodeListener's part follows this class's part in the stream.
        super.loadState(in);
    }

    private void setFlags(int flags) {
        over = (flags & 1) != 0;
        saved = (flags & 2) != 0;
        shared = (flags & 4) != 0;
        publicGame = (flags & 8) != 0;
    }

    private void readRoles(DataInputStream in, int n, boolean optional) throws IOException {
        for (int i = 0; i < n; i++) {
            FieldKey key = FieldKey.readKey(in);
            // When optional, a boolean comes before each Author, and false sets the role to null.
            Author a = !optional || in.readBoolean() ? context.readUser(in) : null;
            roster.setValue(key, a);
        }
    }

    /** Reads one tree record and applies it to the tree. */
    private void applyRecord(DataInputStream in) throws IOException {
        int nodeId = in.readInt();
        // Types 10 and up are still read, which keeps the stream in step, but they are not applied
        // to the tree.
        int recordType = in.readByte();
        SelectionEvent ev = TypedValue.readValue(in, recordType, nodeId);
        if (recordType < 10)
            tree.applyRecord(ev);
        // Any record of type 5 or 7 drops every dead mark still waiting.
        if (recordType == 5 || recordType == 7)
            pendingMarks.clear();
    }

    public void readExtra(DataInputStream in) throws IOException {
        // Event 40 follows every change to the tree, result, status or roles. The users and scores
        // messages fire 23 and 41 instead.
        int sub = in.readByte();
        switch (sub) {
        case 0:
            for (int n = in.readShort(); n > 0; n--)
                applyRecord(in);
            fireEvent(40);
            break;
        case 1:
            TimedClock clock = getClock(FieldKey.readKey(in));
            if (clock != null)
                clock.readState(in);
            break;
        case 2:
            result = in.readShort();
            // A result always marks the game over.
            over = true;
            fireEvent(40);
            // Event 65 carries the result as a Short.
            fireEvent(65, new Short((short)result));
            break;
        case 3:
            setFlags(in.readByte());
            accepted = in.readByte();
            fireEvent(40);
            break;
        case 4:
            readRoles(in, in.readByte(), true);
            fireEvent(40);
            break;
        case 5: {
            ArrayList users = new ArrayList();
            for (int n = in.readShort(); n > 0; n--)
                users.add(context.readUser(in));
            // The whole user list is replaced, not merged.
            roster.setUsers(users);
            fireEvent(23);
            break;
        }
        case 6:
            fireEvent(25, in.readUTF());
            break;
        case 7:
            board.setScore(0, in.readFloat());
            board.setScore(1, in.readFloat());
            fireEvent(41);
            break;
        // Unknown sub codes do nothing.
        default:
            break;
        }
    }

    public DatedRecord createState(DataInputStream in) throws IOException {
        return RecordReader.readNode(in);
    }

    /**
     * The clock of a role, as the rules set it: none or absolute time count down the main time,
     * byo-yomi repeats its periods, Canadian time gives one period for its stones.
     */
    public TimedClock createSlot(FieldKey key) {
        Rules r = getBoardRules();
        // Converts seconds to milliseconds with long arithmetic: 600 s gives 600000.
        long main = r.getMainTime() * 1000L;
        // This local over hides the field over inside this method.
        long over = r.getOvertime() * 1000L;
        switch (r.getTimeSystem()) {
        // Time system 2 repeats its byo-yomi periods and 3 gives a single period. Any other value,
        // absolute time included, counts down the main time only.
        case 2:
            return new SegmentTimer(main, over, r.getByoYomiPeriods(), true);
        case 3:
            return new SegmentTimer(main, over, 1, false);
        default:
            return new CountdownFormatter(main);
        }
    }

    private Rules getBoardRules() {
        // Before the first state, tree is null and 19-line rules are used.
        Attribute rules = tree == null ? null : tree.root.getAttribute(0);
        return rules == null ? new Rules(19) : rules.getRules();
    }

    public int getKind() {
        return fieldSet.typeId;
    }

    //### Queries

    public EditorHost getTree() {
        return tree;
    }

    /** The position at the tree's current node. */
    public Board getBoard() {
        return board;
    }

    public TimedClock getClock(FieldKey key) {
        // Null before the game is loaded or for a null key.
        return isLoaded() && key != null ? getSlot(key) : null;
    }

    /** The game settings; the game itself answers for them. */
    public ComplexRecord getSettings() {
        return this;
    }

    /** A clock for a seat that has none: a stopped clock with the main time. */
    public TimedClock getDefaultClock() {
        return new CountdownFormatter(getBoardRules().getMainTime() * 1000L);
    }

    /** The role of this user, or null for an observer. */
    public FieldKey getMyRole() {
        // Looked up by the user's name, so an observer gets null.
        return roster.findRole(context.getUser().name);
    }

    /** The color seat of this user (tabs are named after the opponent). */
    public FieldKey getCurrentColor() {
        return getMyRole();
    }

    /** The user in a role; before the game is joined, the one the game list names. */
    public Author getUser(FieldKey key) {
        Author a = roster.findUser(key);
        // Falls back to the author the game list names for the role.
        return a != null ? a : getAuthor(key);
    }

    /** The game as a proposal: its type, rules and the users in its seats. */
    public Node getNode() {
        GameNodeBase node = new GameNodeBase(fieldSet);
        node.setRules(getBoardRules());
        // Each seat gets the user in its role, or null when the role is empty.
        for (int i = 0; i < node.getLimit(); i++)
            node.getSlot(i).setPlayer(getUser(node.getSlot(i).getRole()));
        return node;
    }

    public Author getPlayer(FieldKey key) {
        return getUser(key);
    }

    public FieldKey getRole(String name) {
        return roster.findRole(name);
    }

    public FieldKey getRoleOf(Author a) {
        return getRole(a.name);
    }

    /**
     * The user who may act with a rank: the controller of a review edits, the player of the color
     * to move plays while the game runs; nobody scores for others.
     */
    public Author getUserFor(Rank rank) {
        // EDITOR only exists in a review, and belongs to the user in the CONTROL role.
        if (rank == Rank.EDITOR)
            return type.isReview() ? getUser(FieldKey.CONTROL) : null;
        // PLAYER only applies in a running non-review game outside scoring; before the state
        // loads, board is null and nobody may play.
        if (rank == Rank.PLAYER && !type.isReview() && !over && board != null && !board.isScoring())
            return getUser(Mode.forColor(board.getTurn()));
        return null;
    }

    public boolean hasUser(Author a) {
        // Matched by name, not by Author instance.
        return getUsers().containsKey(a.name);
    }

    /** The users in the game's roles, as a record. */
    public Roster getRoster() {
        return roster;
    }

    public ArrayList getPendingMarks() {
        return pendingMarks;
    }

    public int getSyncMode() {
        return getMode();
    }

    public boolean isOver() {
        return over;
    }

    public boolean isFinished() {
        return over;
    }

    public boolean isInactive() {
        return over;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isPublic() {
        return publicGame;
    }

    /** The result: positive White wins by that many half points; 16384 and up are resign, time... */
    public int getResult() {
        return result;
    }

    /** True once color c has accepted the dead stones. */
    public boolean hasAccepted(int c) {
        // Bit c of accepted. 3 means both colors have accepted; 1 means only color 0.
        return (accepted & (1 << c)) != 0;
    }

    /** True while color c has still to accept the dead stones. */
    public boolean hasColor(int c) {
        return !hasAccepted(c);
    }

    /** White's rank shown in game lists. */
    public boolean hasRank() {
        Author w = getUser(Mode.WHITE);
        return w != null && w.hasRank();
    }

    public int getGameRank() {
        // Call only when hasRank is true; with no White user this throws.
        return getUser(Mode.WHITE).getRank();
    }

    /** The number of observers. */
    public int getQuantity() {
        return getCount();
    }

    public String getDescription() {
        return getName();
    }

    //### Actions

    /** Plays a stone; BoardPoint.PASS passes. */
    public void playMove(BoardPoint p) {
        // Compared with ==, which works because points are interned.
        if (p == BoardPoint.PASS) {
            pass();
            return;
        }
        // Each coordinate is sent as one byte, which holds the range -1 to 51.
        sendRaw((short)1, new byte[] { (byte)p.x, (byte)p.y }, 0, 2);
    }

    public void pass() {
        sendPass();
    }

    /** Marks the group at p dead (or alive again) while scoring. */
    public void toggleDead(BoardPoint p, boolean dead) {
        // Kept until a record of type 5 or 7 arrives.
        pendingMarks.add(p);
        // dead is sent as a byte, 1 or 0.
        sendRaw((short)2, new byte[] { (byte)p.x, (byte)p.y, (byte)(dead ? 1 : 0) }, 0, 3);
    }

    /** The dead stones are agreed. */
    public void markDone() {
        sendDone();
    }

    /** Resigns a running game, or ends an unrated one. */
    public void discard() {
        sendResign();
    }

    /** Says yes to the request the server put (-43, an undo). */
    public void acceptChoice() {
        // Codes 3, 4 and 5 send only the code, with no payload.
        sendRaw((short)3, new byte[0], 0, 0);
    }

    public void save() {
        sendRaw((short)4, new byte[0], 0, 0);
    }

    public void reload() {
        sendRaw((short)5, new byte[0], 0, 0);
    }

    public void sendScores(double a, double b) {
        // Built by hand because the payload is two floats; the doubles are narrowed to float.
        Packet pkt = newPacket((short)43);
        pkt.writeShort(6);
        pkt.writeFloat((float)a);
        pkt.writeFloat((float)b);
        context.send(pkt);
    }

    /** Sends a batch of tree actions (an editor's changes); an empty batch is not sent. */
    public void sendActions(ArrayList actions) {
        // Returns before any packet is built, so nothing is sent.
        if (actions.isEmpty())
            return;
        Packet pkt = newPacket((short)43);
        pkt.writeShort(7);
        // The count is sent as a short, so it must fit in a short.
        pkt.writeShort(actions.size());
        try {
            for (Iterator i = actions.iterator(); i.hasNext();) {
                SelectionEvent a = (SelectionEvent)i.next();
                pkt.writeInt(a.nodeId);
                a.writeValue(pkt);
            }
        } catch (IOException e) {
            // The IOException is rethrown unchecked, and the packet is not sent.
            throw new RuntimeException(e);
        }
        context.send(pkt);
    }

    /** 0 each user alone, 1 follow the editor, 2 follow with the chat split. */
    public void setSyncMode(int mode) {
        sendSyncMode(mode);
    }

    public void assignRole(String name, FieldKey role) {
        sendNamedSlot(name, role);
    }

    public void assignRoles(String[] names, FieldKey[] roles) {
        sendNamedSlots(names, roles);
    }

    public void giveControl(String name, boolean on) {
        sendBoolean(name, on);
    }

    /** Adds time (ms) to a role's clock. */
    public void addTime(FieldKey role, int ms) {
        sendSlotValue(role, ms);
    }

    public void leave() {
        close();
    }
}
