/*
 * Part of the stand-in for the online Go server (see StandinServer): a game proposal as the
 * client's Node writes it (part of the game side).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire form: byte type id, byte flags (1 rated, 2 private, 4 nigiri), the rules as an attribute
 * of type 0, byte seat count, per seat {byte role, boolean, [Author]}, boolean, [owner Author].
 * Rules: rule set (0 Japanese, 1 Chinese, 2 AGA, 3 New Zealand), size, handicap, komi (float
 * bits), time system (0 none, 1 absolute, 2 byo-yomi, 3 Canadian), main time (s), overtime (s),
 * byo-yomi periods, Canadian stones.
 */
public class Proposal {
    public int type;
    public int flags;
    public int[] rules;
    public final List<int[]> seatRoles = new ArrayList<>();
    public final List<Account> seatUsers = new ArrayList<>();
    public Account owner;

    public Proposal() {
    }

    public Proposal(Proposal p) {
        type = p.type;
        flags = p.flags;
        rules = p.rules.clone();
        for (int i = 0; i < p.seatRoles.size(); i++) {
            seatRoles.add(p.seatRoles.get(i).clone());
            seatUsers.add(p.seatUsers.get(i));
        }
        owner = p.owner;
    }

    public static Proposal read(StandinServer server, DataInputStream in) throws IOException {
        Proposal p = new Proposal();
        p.type = in.readByte();
        p.flags = in.readByte();
        byte[] a = GameTree.readAttr(in);
        DataInputStream r = new DataInputStream(new java.io.ByteArrayInputStream(a, a.length - 36, 36));
        p.rules = new int[9];
        for (int i = 0; i < 9; i++)
            p.rules[i] = r.readInt();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            p.seatRoles.add(new int[] { in.readByte() });
            p.seatUsers.add(in.readBoolean() ? readAuthor(server, in) : null);
        }
        p.owner = in.readBoolean() ? readAuthor(server, in) : null;
        return p;
    }

    private static Account readAuthor(StandinServer server, DataInputStream in) throws IOException {
        String name = in.readUTF();
        in.readInt();
        in.readInt();
        in.readShort();
        return server.account(name);
    }

    public void write(Out o) {
        o.b(type).b(flags).raw(GameTree.rules(rules)).b(seatRoles.size());
        for (int i = 0; i < seatRoles.size(); i++) {
            o.b(seatRoles.get(i)[0]);
            o.bool(seatUsers.get(i) != null);
            if (seatUsers.get(i) != null)
                o.author(seatUsers.get(i));
        }
        o.bool(owner != null);
        if (owner != null)
            o.author(owner);
    }

    public boolean isPrivate() {
        return (flags & 2) != 0;
    }

    public boolean isNigiri() {
        return (flags & 4) != 0;
    }

    public int size() {
        return rules[1];
    }

    public float komi() {
        return Float.intBitsToFloat(rules[3]);
    }

    /** True when a seat holds a user. */
    public boolean hasPlayers() {
        for (Account a : seatUsers)
            if (a != null)
                return true;
        return false;
    }
}
