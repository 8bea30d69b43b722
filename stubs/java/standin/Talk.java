/*
 * Part of the stand-in for the online Go server (see StandinServer): a private conversation.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A conversation of two users. The asker gets -20 (channel, peer) at once, the peer with the first
 * line. Lines (7) go to both as -9; a line to a user who is offline is stored for the next login.
 */
public class Talk extends Channel {
    public final Account a, b;

    public Talk(StandinServer server, Account a, Account b) {
        super(server);
        this.a = a;
        this.b = b;
    }

    public Account peerOf(Account x) {
        return x == a ? b : a;
    }

    /** Opens the conversation on this user's side. */
    public void open(Client c) {
        if (members.add(c)) {
            c.joined.add(this);
            c.send(-20, 0, new Out().i(id).author(peerOf(c.account)));
        }
    }

    public void handle(Client c, short type, DataInputStream in) throws IOException {
        if (type != 7 || !members.contains(c))
            return;
        String text = in.readUTF();
        in.readBoolean();
        server.stats.privateLines++;
        Account peer = peerOf(c.account);
        if (peer.online == null) {
            peer.messages.add(new Account.Stored(System.currentTimeMillis(), c.account, text));
            c.send(-9, id, new Out().author(c.account).bool(false).utf(text));
            return;
        }
        if (peer.lists.get(1).contains(c.account.key()))
            return;
        open(peer.online);
        broadcast(-9, new Out().author(c.account).bool(false).utf(text));
    }

    public void leave(Client c) {
        if (members.remove(c))
            c.joined.remove(this);
    }
}
