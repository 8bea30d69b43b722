/*
 * Part of the stand-in for the online Go server (see StandinServer): a room.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A room: users, chat relay (7 → -9), owners, topic, flags and its items (challenges and games).
 * Message 8 (post a challenge or game) goes to the game side.
 */
public class Room extends Channel {
    public final String name;
    public final int category;
    /** 1 locked, 2 featured, 4 local, 8 rated, 16 privileged, 32 rated only, 64 restricted. */
    public int flags;
    public String topic = "";
    public final List<Account> owners = new ArrayList<>();
    public final List<ItemChannel> items = new ArrayList<>();

    public Room(StandinServer server, String name, int category, int flags) {
        super(server);
        this.name = name;
        this.category = category;
        this.flags = flags;
    }

    /** The -14 body: byte flags, UTF topic, short n, owners. */
    public void writeInfo(Out o) {
        o.b(flags).utf(topic).s(owners.size());
        for (Account a : owners)
            o.author(a);
    }

    public void writeState(Out o, Client viewer) {
        writeInfo(o);
        o.s(members.size());
        for (Client c : members)
            o.author(c.account);
    }

    protected void joined(Client c) {
        for (ItemChannel item : new ArrayList<>(items))
            c.send(-12, id, server.itemMessage(item, c));
        Out o = new Out().author(c.account);
        for (Client m : members)
            if (m != c)
                m.send(-10, id, o);
        server.roomCountsChanged(this);
    }

    protected void left(Client c) {
        broadcast(-11, new Out().author(c.account));
        server.roomCountsChanged(this);
    }

    public void handle(Client c, short type, DataInputStream in) throws IOException {
        switch (type) {
        case 7: {
            String text = in.readUTF();
            boolean flagged = in.readBoolean();
            if (!members.contains(c) || c.account.muted)
                return;
            boolean highlighted = flagged && (c.account.level >= 3 || (flags & 16) != 0);
            broadcast(-9, new Out().author(c.account).bool(highlighted).utf(text));
            server.stats.chatLines++;
            break;
        }
        case 8: {
            int token = in.readInt();
            if (server.games == null || !members.contains(c))
                c.send(-27, id, new Out().i(token).i(-1));
            else
                server.games.createGame(this, c, token, in);
            break;
        }
        default:
            break;
        }
    }

    /** Adds an item and lists it (-12) to members and the global lists. */
    public void addItem(ItemChannel item) {
        if (!items.contains(item))
            items.add(item);
        server.itemChanged(item);
        server.roomCountsChanged(this);
    }

    /** Sends the -14 info to members after flags, topic or owners changed. */
    public void infoChanged() {
        Out o = new Out();
        writeInfo(o);
        broadcast(-14, o);
    }
}
