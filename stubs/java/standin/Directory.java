/*
 * Part of the stand-in for the online Go server (see StandinServer): the room list of a category.
 */
package standin;

import java.util.ArrayList;

/**
 * The rooms of one category. A client subscribes with 4 and gets -19 records (int room, short
 * users, short games, byte access) now and whenever counts change; no -28 is sent.
 */
public class Directory extends Channel {
    public final int category;

    public Directory(StandinServer server, int category) {
        super(server);
        this.category = category;
    }

    public void join(Client c) {
        if (members.add(c)) {
            c.joined.add(this);
            Out o = new Out();
            for (Room r : server.rooms)
                if (r.category == category)
                    record(o, r);
            c.send(-19, id, o);
        }
    }

    public void leave(Client c) {
        if (members.remove(c))
            c.joined.remove(this);
    }

    static void record(Out o, Room r) {
        o.i(r.id).s(r.members.size()).s(r.items.size()).b(0);
    }

    public void roomChanged(Room r) {
        Out o = new Out();
        record(o, r);
        for (Client c : new ArrayList<>(members))
            c.send(-19, id, o);
    }
}
