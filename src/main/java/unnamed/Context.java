package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The shared state of one connection: the channel objects by id, the known users, the user
 * lists, and sending. Every Author read through readUser is interned by name, so authors compare
 * with ==.
 */
public class Context extends EventSource implements PropertyReader {
    /** Channel objects (BaseObserver) by Integer id, plus a few by string keys. */
    public final HashMap objects = new HashMap();
    /** 0 friends, 1 ignored (their challenges are dropped), 2 watched. */
    public final ItemRegistry[] userLists = { new ItemRegistry(), new ItemRegistry(), new ItemRegistry() };
    /**
     * Keyed by the normalized name. Guarded by synchronizing on the map itself.
     */
    private final HashMap authors = new HashMap();
    /**
     * Packets sent from different threads are written one at a time, so their bytes do not
     * interleave.
     */
    private final Object sendLock = new Object();
    public final Options options;
    protected Author self;

    public Context(Options options) {
        this.options = options;
    }

    /**
     * Writes a packet to the server. A failed write closes the transport; the read loop then
     * ends the session.
     */
    public void send(Packet p) {
        synchronized (sendLock) {
            try {
                OutputStream out = options.getOutputStream();
                // With no stream the packet is dropped without notice.
                if (out == null)
                    return;
                p.writeTo(out);
                out.flush();
            } catch (IOException e) {
                // The IOException is not passed on; closing makes the read loop end the session.
                options.close();
            }
        }
    }

    /** Called when a channel object has taken the state the server sent on joining. */
    public void loaded(BaseObserver channel) {
    }

    /** The logged-in user. */
    public Author getUser() {
        return self;
    }

    public Author getSelf() {
        return getUser();
    }

    public Author getCurrentUser() {
        return getUser();
    }

    void setUser(Author a) {
        self = a;
        // The author is marked as self as well as stored.
        a.setSelf(true);
    }

    /** The author of this name, made when first asked for. */
    public Author getAuthor(String name, int id) {
        synchronized (authors) {
            // Names that normalize alike share one Author.
            String key = Author.normalize(name);
            Author a = (Author) authors.get(key);
            if (a == null) {
                // The id counts only when the author is first made. A later call with another id
                // keeps the first.
                a = new Author(name, id);
                authors.put(key, a);
            }
            return a;
        }
    }

    /** Reads an Author in its wire form: UTF name, int id, int flags, short rank. */
    public Author readUser(DataInput in) throws IOException {
        String name = in.readUTF();
        // The reads follow the wire order: name, then id, then readFields for flags and rank.
        Author a = getAuthor(name, in.readInt());
        a.readFields(in);
        return a;
    }
}
