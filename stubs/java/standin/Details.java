/*
 * Part of the stand-in for the online Go server (see StandinServer): a user's details window.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The channel of one opened details window (-24). 9 saves the fields (own details, or an
 * admin's), 11 asks for the rank graph (-18).
 */
public class Details extends Channel {
    public final Account user;

    public Details(StandinServer server, Account user) {
        super(server);
        this.user = user;
    }

    /** The -24 body: int channel, Author, then the fields. */
    public Out open() {
        Out o = new Out().i(id).author(user);
        writeFields(o);
        return o;
    }

    /** int flags, long created, long modified, UTF title, UTF summary, UTF real name, UTF locale. */
    public void writeFields(Out o) {
        o.i(user.detailFlags & 3).l(user.created).l(System.currentTimeMillis())
                .utf(user.title).utf(user.summary).utf(user.realName).utf(user.locale);
    }

    public void handle(Client c, short type, DataInputStream in) throws IOException {
        if (type == 9 && (c.account == user || c.account.level >= 4)) {
            user.title = in.readUTF();
            user.summary = in.readUTF();
            user.realName = in.readUTF();
            user.detailFlags = in.readByte();
            int level = in.readByte();
            if (c.account.level >= 4)
                user.level = level;
            Out o = new Out();
            writeFields(o);
            c.send(-17, id, o);
        } else if (type == 11) {
            Out o = new Out();
            // A flat history around the current rank: one value a day for thirty days.
            for (int i = 0; i < 30; i++)
                o.s(user.rank < 0 ? 0 : user.rank * 100);
            c.send(-18, id, o);
        }
    }
}
