package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * The client side of one logged-in session: frames from the server are routed here (channel 0)
 * or to the channel object of their id, on the Revision's thread; requests of the windows go out
 * as packets (message numbers in stubs/PROTOCOL.md). Things the session task must show
 * in windows are fired as the OPEN_* events below, on this context.
 */
public abstract class AppContext extends Context {
    /** Events for the session task (ErrorLog): data is the object to show. */
    public static final int OPEN_ROOM = 0x30001, OPEN_CHAT = 0x30002, OPEN_GAME = 0x30003,
            OPEN_DETAILS = 0x30004, OPEN_LIST = 0x30005, MESSAGE = 0x30006, HISTORY = 0x30007,
            RECENT_GAMES = 0x30008, OPEN_NOTICE = 0x30009, BYE = 0x3000a, CLOSED = 16;

    /** This context, as the record factory (RecordFormat) hands it on. */
    public final AppContext root = this;
    public final String name;
    public final short env;
    public final long serverId;
    private final Revision revision;

    /** Per-context objects of the windows, by their own keys. */
    public final HashMap registry = new HashMap();
    public final HashMap panels = new HashMap();
    public final HashMap properties = new HashMap();
    public final HashMap attributes = new HashMap();
    /** Items by id owned by a list that activated them. */
    public final HashMap owners = new HashMap();
    /** Games handed between windows (GameCreatorDialog to GameWindow). */
    public final HashMap games = new HashMap();

    private final HashMap keyedListeners = new HashMap();
    private final HashMap scheduled = new HashMap();
    private int nextToken = 1;
    private final ArrayList cleanups = new ArrayList();
    private final ArrayList rooms = new ArrayList();
    private final ArrayList directories = new ArrayList();
    private final HashMap imageRequests = new HashMap();
    private final ArrayList statsListeners = new ArrayList();
    private final TreeMap recentGames = new TreeMap();
    private boolean autoRefresh = false;
    private Object current = "";
    private boolean ended = false;

    public AppContext(String name, String password, short env, long serverId, Revision revision, Options options) {
        super(options);
        this.name = name;
        this.env = env;
        this.serverId = serverId;
        this.revision = revision;
    }

    public abstract ItemSource readRecord(DataInputStream in, Context root) throws IOException;

    public abstract Item readSubRecord(DataInputStream in, int id, FieldSet fieldSet) throws IOException;

    public abstract DatedRecord readHeader(DataInputStream in) throws IOException;

    public abstract Entry createEntry(int id, long timestamp, DatedRecord header);

    // ---------------------------------------------------------------- routing

    /** Called on the read thread: the frame is handled on the Revision's thread. */
    public void receive(final short type, final int channel, final byte[] body) {
        // Handlers change the state of windows, so they run on the Revision's thread instead of
        // the read thread.
        revision.schedule(new Runnable() {
            public void run() {
                dispatch(type, channel, body);
            }
        });
    }

    /** Channel 0 goes to handleMessage, others to their object; unknown channels are dropped. */
    public void dispatch(short type, int channel, byte[] body) {
        // A body shorter than its message expects ends in an IOException, which is logged; the
        // rest of that frame is dropped.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        try {
            if (channel == 0) {
                handleMessage(type, in);
            } else {
                Object o = objects.get(new Integer(channel));
                // A channel whose object is not a BaseObserver is ignored as well.
                if (o instanceof BaseObserver)
                    ((BaseObserver) o).handleMessage(type, in);
            }
        } catch (IOException e) {
            ErrorLog.log(e);
        }
    }

    public void handleMessage(short type, DataInputStream in) throws IOException {
        switch (type) {
        case -4:
            readUser(in);
            break;
        case -5:
        case -6: {
            // The list byte indexes userLists directly.
            int list = in.readByte();
            Author a = readUser(in);
            if (type == -5)
                userLists[list].register(a);
            else
                userLists[list].unregister(a);
            break;
        }
        case -7:
            // A count of zero or less reads no entries.
            for (int n = in.readShort(); n > 0; n--) {
                int id = in.readInt();
                int category = in.readByte();
                String roomName = in.readUTF();
                int flags = in.readByte();
                // The fields are read even for a known room, so the next entry starts in the right
                // place.
                if (!(objects.get(new Integer(id)) instanceof Session))
                    rooms.add(new Session(this, id, category, roomName, flags));
            }
            break;
        case -8:
            // The count is a signed byte, so only 1 to 127 entries are read.
            for (int n = in.readByte(); n > 0; n--) {
                int id = in.readInt();
                directories.add(new ItemSubscription(this, id, in.readByte()));
            }
            break;
        case -20: {
            int id = in.readInt();
            Author peer = readUser(in);
            ChatModel model = new ChatModel(this, id, peer);
            model.loadState(null);
            fireEvent(OPEN_CHAT, model);
            break;
        }
        case -21:
            fireEvent(MESSAGE, in.readUTF());
            break;
        case -44: {
            // Bye: a reason is shown (on its own: the main window closes next); a plain sign-out
            // has none.
            String reason = in.readUTF();
            if (reason.length() > 0)
                fireEvent(BYE, reason);
            break;
        }
        case -37: {
            ArrayList list = new ArrayList();
            // Entries are read until the body is used up; on a ByteArrayInputStream available() is
            // the number of bytes left.
            while (in.available() > 0) {
                long ts = in.readLong();
                Author from = readUser(in);
                list.add(new HistoryEntry(ts, from, in.readUTF()));
            }
            fireEvent(HISTORY, list);
            break;
        }
        case -22: {
            ServerStats stats = new ServerStats(in);
            // The listeners are copied and cleared before being called, so each request gets one
            // answer, and a listener that asks again waits for the next one.
            ArrayList l = new ArrayList(statsListeners);
            statsListeners.clear();
            for (Iterator i = l.iterator(); i.hasNext();)
                ((BoardListener) i.next()).onEvent(new Event(this, 0, stats));
            break;
        }
        case -23: {
            String who = in.readUTF();
            // The length is unsigned (0 to 65535); 0 hands the loaders null, meaning no picture.
            int len = in.readShort() & 0xffff;
            byte[] data = null;
            if (len > 0) {
                data = new byte[len];
                in.readFully(data);
            }
            // All loaders waiting for this name are answered once; a later request for the name
            // sends a new packet.
            List l = (List) imageRequests.remove(Author.normalize(who));
            if (l != null)
                for (Iterator i = l.iterator(); i.hasNext();)
                    ((BoardListener) i.next()).onEvent(new Event(this, 0, data));
            break;
        }
        case -24:
            fireEvent(OPEN_DETAILS, new ProjectRecord(this, in));
            break;
        case -25: {
            Author a = readUser(in);
            fireKeyed(a.key, new Event(readRecord(in, this), 35));
            break;
        }
        case -34:
        case -36: {
            Author a = readUser(in);
            // -34 fires event 36 and -36 fires event 37, both to the listeners of that user's key.
            fireKeyed(a.key, new Event(this, type == -34 ? 36 : 37, readHeader(in)));
            break;
        }
        case -26: {
            // The runnable is removed as it runs, so it runs once; an unknown or repeated token is
            // ignored.
            Runnable r = (Runnable) scheduled.remove(new Integer(in.readInt()));
            if (r != null)
                r.run();
            break;
        }
        case -33: {
            int i = in.readByte();
            Counter c = new Counter(this, in.readInt(), i);
            c.loadState(null);
            fireEvent(OPEN_LIST, c);
            break;
        }
        case -48: {
            // A notice about a record: int channel, long time, boolean, [record].
            int id = in.readInt();
            long ts = in.readLong();
            // The boolean says whether a header follows.
            fireEvent(OPEN_NOTICE, createEntry(id, ts, in.readBoolean() ? readHeader(in) : null));
            break;
        }
        case -38:
            fireEvent(123);
            break;
        case -40:
            fireEvent(124, in.readUTF());
            break;
        case -41:
            // The list is replaced as a whole; games with the same time overwrite each other, and
            // listeners get the live map, not a copy.
            recentGames.clear();
            for (int n = in.readShort(); n > 0; n--) {
                long time = in.readLong();
                recentGames.put(new Long(time), new GameRecord(time, readUser(in)));
            }
            fireEvent(RECENT_GAMES, recentGames);
            break;
        default:
            break;
        }
    }

    /** Rooms that finish joining get a panel; games that finish joining get a window. */
    public void loaded(BaseObserver channel) {
        // A room that already has a panel gets no second one; a game gets a window every time it
        // finishes joining.
        if (channel instanceof Session && panels.get(channel) == null)
            fireEvent(OPEN_ROOM, channel);
        else if (channel instanceof NodeListener)
            fireEvent(OPEN_GAME, channel);
    }

    /**
     * The server closed the connection: this context closes (16) first, so the main window is gone
     * before every channel closes and its tabs keep their open state for the next login.
     */
    public void end() {
        if (ended)
            return;
        // Set before any event fires, so an end called again from a listener returns at once.
        ended = true;
        fireEvent(CLOSED);
        // Closing a channel may change the objects map, so a copy is walked.
        ArrayList all = new ArrayList(objects.values());
        for (Iterator i = all.iterator(); i.hasNext();) {
            Object o = i.next();
            // Only channels that finished loading are reset and closed.
            if (o instanceof BaseObserver && ((BaseObserver) o).isLoaded()) {
                ((BaseObserver) o).reset();
                ((BaseObserver) o).fireEvent(16);
            }
        }
        // The cleanups run after every channel has closed, and each runs once.
        for (Iterator i = cleanups.iterator(); i.hasNext();)
            ((Runnable) i.next()).run();
        cleanups.clear();
    }

    public boolean isEnded() {
        return ended;
    }

    // ---------------------------------------------------------------- listeners

    /** A listener for the records (events 35-37) of the user with this key. */
    public void addListener(Object key, BoardListener l) {
        keyedListeners.put(key, ListenerChain.add((BoardListener) keyedListeners.get(key), l));
    }

    public void removeListener(Object key, BoardListener l) {
        keyedListeners.put(key, ListenerChain.remove((BoardListener) keyedListeners.get(key), l));
    }

    private void fireKeyed(Object key, Event e) {
        BoardListener l = (BoardListener) keyedListeners.get(key);
        if (l != null)
            l.onEvent(e);
    }

    // ---------------------------------------------------------------- the self user

    public Author getLocalAuthor() { return getUser(); }

    // ---------------------------------------------------------------- lists and rooms

    public ItemRegistry getRegistry(int list) {
        return userLists[list];
    }

    public ItemRegistry getGroup(int list) {
        return getRegistry(list);
    }

    public ItemRegistry getFilter(int list) {
        return getRegistry(list);
    }

    /** The rooms of the room table. */
    public Collection getSessions() {
        return rooms;
    }

    /** The room directories (one ItemSubscription per category). */
    public List getDirectories() {
        return directories;
    }

    /** The room that lists an item, or null. */
    public Session sessionFor(Item item) {
        Registry r = item == null ? null : item.getRegistry();
        return r instanceof Session ? (Session) r : null;
    }

    public Session getSession(Item item) {
        return sessionFor(item);
    }

    public TreeMap getRecentGames() {
        return recentGames;
    }

    /** The board of a replayed game; none is kept by the session. */
    public Board getBoard() {
        return null;
    }

    // ---------------------------------------------------------------- requests

    private Packet packet(int type) {
        return new Packet((short) type);
    }

    /** Runs r once the server has handled everything sent before: 3 int token, echoed by -26. */
    public void schedule(Runnable r) {
        // Tokens count up from 1, so each pending runnable of this context has its own.
        Integer token = new Integer(nextToken++);
        // Registered before the packet goes out, so the echo always finds it.
        scheduled.put(token, r);
        Packet p = packet(3);
        p.writeInt(token.intValue());
        send(p);
    }

    public void runWhenReady(Runnable r) {
        schedule(r);
    }

    /** Runs when the session ends. */
    public void addCleanup(Runnable r) {
        cleanups.add(r);
    }

    public void signOut(String userName) {
        Packet p = packet(2);
        p.writeUTF(userName);
        send(p);
    }

    /** Leaves the server: sign out, then the read loop ends the session. */
    public void exit() {
        if (ended)
            return;
        // Before the user object exists, the login name is used.
        signOut(getUser() == null ? name : getUser().name);
    }

    /** 10: byte what, UTF name; for talk (0) then boolean and the first line. */
    public void sendMessage(String to, int what, String text) {
        Packet p = packet(10);
        p.writeByte(what);
        p.writeUTF(to);
        if (what == 0) {
            // The boolean says whether a text follows; a null text sends false and no text.
            p.writeBoolean(text != null);
            if (text != null)
                p.writeUTF(text);
        }
        send(p);
    }

    /** Opens a conversation with that user. */
    public void startChat(String to, Object unused) {
        sendMessage(to, 0, null);
    }

    /** Opens that user's details window. */
    public void openDetails(String userName) {
        sendMessage(userName, 1, null);
    }

    public void openDetails(int userId) {
        Packet p = packet(10);
        p.writeByte(2);
        p.writeUTF("");
        p.writeInt(userId);
        send(p);
    }

    public void addToRegistry(int list, String userName) {
        Packet p = packet(12);
        p.writeByte(list);
        p.writeUTF(userName);
        send(p);
    }

    public void removeFromRegistry(int list, String userName) {
        Packet p = packet(13);
        p.writeByte(list);
        p.writeUTF(userName);
        send(p);
    }

    public void addFriend(String userName) {
        addToRegistry(0, userName);
    }

    /** The guest profile: 17; the answer fires 123 (done) or 124 (refused). */
    public void submitEntry(String desc, String title, String note, boolean include, boolean mode) {
        Packet p = packet(17);
        p.writeUTF(desc);
        p.writeUTF(title);
        p.writeUTF(note);
        p.writeBoolean(include);
        p.writeBoolean(mode);
        send(p);
    }

    /** The user's picture (JPEG): 15 short len, bytes. The cached old picture is dropped. */
    public void upload(byte[] data, int len) {
        Packet p = packet(15);
        // The length goes out as 16 bits, and only the first len bytes of data are sent.
        p.writeShort(len);
        p.write(data, 0, len);
        send(p);
        ItemAction.getImageCache().put(getUser().name, null);
    }

    /** 16 UTF name; the loader gets an event with the picture bytes, or null for none. */
    public void requestImage(String userName, BoardListener loader) {
        // Names are normalized, so differently written forms of one name share a single request.
        String key = Author.normalize(userName);
        List l = (List) imageRequests.get(key);
        // Only the first request for a name sends a packet; later loaders wait on the same list.
        if (l == null) {
            imageRequests.put(key, l = new ArrayList());
            Packet p = packet(16);
            p.writeUTF(userName);
            send(p);
        }
        l.add(loader);
    }

    /** Asks for the server statistics (14); the listener gets an event with a ServerStats. */
    public void requestStats(BoardListener l) {
        // Every call sends a request, and the first answer reaches all listeners waiting at that
        // time.
        statsListeners.add(l);
        send(packet(14));
    }

    /** Opens global list i (18); the server answers -33 with its channel. */
    public void openTab(short i) {
        Packet p = packet(18);
        // The short is written as a byte, so only its low 8 bits reach the server.
        p.writeByte(i);
        send(p);
    }

    public void openItem(long ts) {
        openItem(ts, false, 0);
    }

    /** 19: long ts, boolean temp, int room: resume or load a stored game. */
    public void openItem(long ts, boolean temp, int roomId) {
        Packet p = packet(19);
        p.writeLong(ts);
        p.writeBoolean(temp);
        p.writeInt(roomId);
        send(p);
    }

    public void loadGame(long ts) {
        openItem(ts, false, 0);
    }

    public void clearHistory() {
        send(packet(20));
    }

    /** Automatic matching: 23 starts it with a key, 24 stops it. */
    public void startAutoRefresh(Object key) {
        current = key;
        // The state is set before the event, so listeners of the user already see matching on.
        autoRefresh = true;
        getUser().fireEvent(0);
        Packet p = packet(23);
        // A null key is sent as the text "null".
        p.writeUTF(String.valueOf(key));
        send(p);
    }

    public Object getCurrent() {
        return current;
    }

    public boolean isAutoRefreshOn() {
        return autoRefresh;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        getUser().fireEvent(0);
        send(packet(24));
    }

    // ---------------------------------------------------------------- admin (22, byte op)

    private Packet admin(int op) {
        // Every admin request is message 22; the op byte picks the action.
        Packet p = packet(22);
        p.writeByte(op);
        return p;
    }

    public void broadcast(String text) {
        Packet p = admin(0);
        p.writeUTF(text);
        send(p);
    }

    public void scheduleShutdown(int seconds) {
        Packet p = admin(1);
        p.writeInt(seconds);
        send(p);
    }

    /** An announcement in the admin's name ("name: text"). */
    public void announce(String text) {
        Packet p = admin(2);
        p.writeUTF(text);
        send(p);
    }

    public void block(String userName) {
        Packet p = admin(3);
        p.writeUTF(userName);
        send(p);
    }

    public void mute(String userName) {
        Packet p = admin(4);
        p.writeUTF(userName);
        send(p);
    }

    public void setUserLevel(String userName, int level, String note) {
        Packet p = admin(5);
        p.writeUTF(userName);
        p.writeInt(level);
        p.writeUTF(note);
        send(p);
    }

    public void applyEdit(String userName) {
        Packet p = admin(6);
        p.writeUTF(userName);
        send(p);
    }
}
