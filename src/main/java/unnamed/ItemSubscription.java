/*
 * Tracks the rooms of one category while listeners are attached, keeping a map of room id to
 * Session in step with server messages. Attaching the first listener sends a join if not loaded;
 * detaching the last sends a leave if loaded. Opcode -19 adds or updates rooms and fires 83 for
 * new ones, opcode -86 fires 84 on removal, and reset rejoins with an empty map when still
 * subscribed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;

public class ItemSubscription extends BaseObserver {
    public final int category;
    private boolean subscribed = false;
    private IntHashMap items;

    public ItemSubscription(Context session, int id, int category) {
        super(session, id);
        this.category = category;
        // Registers itself so messages addressed to this id reach it.
        session.objects.put(new Integer(id), this);
    }

    public void handleMessage(short opcode, DataInputStream in) throws IOException {
        switch (opcode) {
            // A batch arriving with nobody subscribed is answered with a leave; this class's own
            // sendJoin and sendLeave throw, so the superclass versions are called.
            case -19:
                if (!isLoaded()) {
                    if (!subscribed) {
                        super.sendLeave();
                        return;
                    }
                    // Subscribed but not yet loaded: the state is loaded with a null stream before
                    // the records are read.
                    loadState((DataInputStream)null);
                }
                Packet pkt = null;
                // Each record is an int id, two shorts and an access byte; ids that are not a
                // known Session are read and skipped. Rooms that do not accept their access byte
                // are collected into one packet 6, sent after the batch.
                while (in.available() > 0) {
                    Integer itemId = new Integer(in.readInt());
                    Object channel = context.objects.get(itemId);
                    short userCount = in.readShort();
                    short gameCount = in.readShort();
                    byte access = in.readByte();
                    if (channel != null && channel instanceof Session) {
                        Session room = (Session)channel;
                        if (!room.accepts(access)) {
                            if (pkt == null) pkt = new Packet((short)6);
                            pkt.writeInt(room.id);
                        }
                        room.update(userCount, gameCount, access);
                        if (items.putInternal(room.id, room) == null) {
                            fireEvent(83, room);
                        }
                    }
                }
                if (pkt != null) context.send(pkt);
                break;
            case -86:
                Object channel = context.objects.get(new Integer(in.readInt()));
                if (channel == null || !(channel instanceof Session)) return;
                Session room = (Session)channel;
                if (items == null) return;
                if (items.removeKey(room.id) != null) fireEvent(84, room);
                break;
            default:
                super.handleMessage(opcode, in);
                break;
        }    
    }

    public void reset() {
        super.reset();
        items = null;
        if (subscribed) {
            super.sendJoin();
            items = new IntHashMap();
        }
    }

    public void onAttach(BoardListener boardListener) {
        if (!hasListener()) {
            subscribed = true;
            if (!isLoaded()) {
                super.sendJoin();
                items = new IntHashMap();
            }
        }
        super.onAttach(boardListener);
        // Fires 83 for every known room so a new listener gets the current set.
        for (Iterator iter = items.values().iterator(); iter.hasNext();) fireEvent(83, iter.next());
    }

    public void onDetach(BoardListener boardListener) {
        super.onDetach(boardListener);
        if (!hasListener()) {
            subscribed = false;
            if (isLoaded()) super.sendLeave();
        }
    }

    public IntHashMap getItems() {
        // Returns a fresh empty map while unsubscribed instead of null.
        return items == null ? new IntHashMap() : items;
    }

    public void sendJoin() {
        throw new UnsupportedOperationException();
    }

    public void sendLeave() {
        throw new UnsupportedOperationException();
    }
}
