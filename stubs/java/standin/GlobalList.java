/*
 * Part of the stand-in for the online Go server (see StandinServer): a global list of items.
 */
package standin;

/**
 * One of the three global lists the main window can show as a tab (18 → -33): 0 games, 1
 * challenges, 2 everything. Filled with -12/-13 like a room.
 */
public class GlobalList extends Channel {
    public final int index;

    public GlobalList(StandinServer server, int index) {
        super(server);
        this.index = index;
    }

    public boolean shows(ItemChannel item) {
        return index == 2 || (index == 0) == (item.fieldSetId() != 0);
    }

    /** Adds the client and sends the items. */
    public void open(Client c) {
        members.add(c);
        c.joined.add(this);
        c.send(-33, 0, new Out().b(index).i(id));
        for (Room r : server.rooms)
            for (ItemChannel item : r.items)
                if (shows(item))
                    c.send(-12, id, server.itemMessage(item, c));
    }

    public void leave(Client c) {
        if (members.remove(c))
            c.joined.remove(this);
    }
}
