/*
 * Part of the stand-in for the online Go server (see StandinServer): a channel clients join.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Something the client addresses by channel id. 4 joins (the server answers -28 with
 * writeState), 5 leaves (-29); every other frame on the id goes to handle. Everything runs under
 * the server's lock.
 */
public abstract class Channel {
    public final int id;
    public final StandinServer server;
    public final Set<Client> members = new LinkedHashSet<>();

    protected Channel(StandinServer server) {
        this.server = server;
        this.id = server.addChannel(this);
    }

    /** Adds the client and sends it the state (-28). */
    public void join(Client c) {
        if (members.add(c)) {
            c.joined.add(this);
            Out o = new Out();
            writeState(o, c);
            c.send(-28, id, o);
            joined(c);
        }
    }

    /** Called after a client joined and got the state. */
    protected void joined(Client c) {
    }

    /** The client asked to leave: -29 to it. */
    public void leave(Client c) {
        if (members.remove(c)) {
            c.joined.remove(this);
            c.send(-29, id, new Out());
            left(c);
        }
    }

    /** The client's connection ended. */
    public void dropped(Client c) {
        if (members.remove(c))
            left(c);
    }

    /** Called after a client left or dropped. */
    protected void left(Client c) {
    }

    public void writeState(Out o, Client viewer) {
    }

    public void handle(Client c, short type, DataInputStream in) throws IOException {
    }

    /** Sends to every member. */
    public void broadcast(int type, Out o) {
        for (Client c : new ArrayList<>(members))
            c.send(type, id, o);
    }

    public List<Client> memberList() {
        return new ArrayList<>(members);
    }
}
