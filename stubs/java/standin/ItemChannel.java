/*
 * Part of the stand-in for the online Go server (see StandinServer): an entry of a room's list.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A challenge or a game listed in a room (and in the global lists). The list message is -12
 * (int id, byte fieldSetId(), writeBody) and -13 (int id) when it goes. The game side's
 * ChallengeChannel and GameChannel subclass this. Item flags (21) and delete (26, admins) are handled here.
 */
public abstract class ItemChannel extends Channel {
    public final Room room;
    /** 1 pinned, 2 temporary, 4 third, 8 locked, 16 public, 32 over. */
    public int flags = 16;

    protected ItemChannel(Room room) {
        super(room.server);
        this.room = room;
    }

    /** The FieldSet id of this item (0 challenge, 4 ranked, 7 free, ...). */
    public abstract int fieldSetId();

    /**
     * The item body after id and type: int flags, one Author per role the type allows (index
     * order), UTF note, then what the client class adds (NodeListener: short count; NodeTree:
     * the Node).
     */
    public abstract void writeBody(Out o, Client viewer);

    /** Tells the room and the global lists that this item changed (-12). */
    public void changed() {
        server.itemChanged(this);
    }

    /** Takes the item off the lists (-13). */
    public void remove() {
        server.itemRemoved(this);
    }

    public void handle(Client c, short type, DataInputStream in) throws IOException {
        if (type == 21 && c.account.level >= 4) {
            int mask = in.readShort();
            flags = in.readBoolean() ? flags | mask : flags & ~mask;
            changed();
        } else if (type == 26 && c.account.level >= 4) {
            remove();
        }
    }
}
