package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A channel of the server session: an object the server addresses by id. It registers itself in
 * the context under its id; frames for that id arrive at handleMessage, which subclasses extend
 * and pass on to super for the types they do not know. Joining sends 4 and leaving 5; the server
 * answers a join with -28 (state, loadState) and ends it with -29 (reset).
 */
public class BaseObserver extends EventSource {
    public final int id;
    public final Context context;
    /** The context under the name Entry uses for sending. */
    public final Context sender;
    private boolean loaded = false;
    private boolean active = false;

    public BaseObserver(Context context, int id) {
        this.context = this.sender = context;
        this.id = id;
        // The object can be found by its id as soon as this constructor ends, before subclass
        // constructors run.
        context.objects.put(new Integer(id), this);
    }

    /**
     * Handles one frame for this channel. -28 loads the state and fires 15, -29 resets and fires
     * 16, -30/-31/-32 carry a notice text for events 12/13/14, -9 a chat line (event 17, a
     * RoomEvent); other types are ignored.
     */
    public void handleMessage(short type, DataInputStream in) throws IOException {
        switch (type) {
        case -28:
            // Set on -28 even when no join was sent.
            active = true;
            loadState(in);
            // Runs after loadState, so the context sees the loaded state.
            context.loaded(this);
            fireEvent(15);
            break;
        case -29:
            active = false;
            reset();
            fireEvent(16);
            break;
        case -30:
        case -31:
        case -32:
            // Maps -30, -31 and -32 to events 12, 13 and 14.
            fireEvent(12 - 30 - type, in.readUTF());
            break;
        case -9: {
            // The user, the flag and the text must be read in this order.
            Author a = context.readUser(in);
            boolean highlighted = in.readBoolean();
            fireEvent(17, new RoomEvent(a, highlighted, true, in.readUTF()));
            break;
        }
        default:
            break;
        }
    }

    public Packet createPacket(short type) {
        return new Packet(type, id);
    }

    public Packet newPacket(short type) {
        return createPacket(type);
    }

    public void send(Packet p) {
        context.send(p);
    }

    /** A value pushed by the server, handed to the listeners as an event of that type. */
    public void addValue(int type, Object value) {
        fireEvent(type, value);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Takes the state sent with -28; a null stream only marks the object loaded. */
    public void loadState(DataInputStream in) throws IOException {
        // Reads nothing here. Overrides should call super so isLoaded turns true.
        loaded = true;
    }

    public void reset() {
        loaded = false;
    }

    /** Asks the server for this channel's state (join). */
    public void sendJoin() {
        active = true;
        send(createPacket((short) 4));
    }

    /** Tells the server this channel is no longer wanted (leave). */
    public void sendLeave() {
        active = false;
        send(createPacket((short) 5));
    }

    /**
     * Does the same as sendJoin.
     */
    public void start() {
        active = true;
        send(createPacket((short) 4));
    }

    public void close() {
        // Sends 5 only while active, so repeated closes send one leave. sendLeave always sends.
        if (active) {
            active = false;
            send(createPacket((short) 5));
        }
    }

    public void release() {
        close();
    }

    /** Joined, or a join is on its way. */
    public boolean isActive() {
        return active;
    }

    /** A disabled channel can only be closed. */
    public boolean isDisabled() {
        return false;
    }

    /** Rooms may let chat lines be flagged by anyone. */
    public boolean isPrivileged() {
        return false;
    }

    public void attachTo(BoardListener l) {
        addListener(l);
    }

    public void detachFrom(BoardListener l) {
        removeListener(l);
    }

    /**
     * Routed through onAttach, so overrides see every listener. onAttach calls super.addListener,
     * which avoids looping back here.
     */
    public void addListener(BoardListener l) {
        onAttach(l);
    }

    public void removeListener(BoardListener l) {
        onDetach(l);
    }

    public void onAttach(BoardListener l) {
        super.addListener(l);
    }

    public void onDetach(BoardListener l) {
        super.removeListener(l);
    }

    /** Chat line: 7 UTF text, boolean flagged. */
    public void sendText(String text, boolean flagged) {
        Packet p = createPacket((short) 7);
        p.writeUTF(text);
        p.writeBoolean(flagged);
        send(p);
    }

    /** Reports a line of this channel's chat written by the user with this key: 25. */
    public void submitMessage(String key, String text) {
        Packet p = createPacket((short) 25);
        p.writeUTF(key);
        p.writeUTF(text);
        send(p);
    }
}
