/*
 * Part of the stand-in for the online Go server (see StandinServer): a game or review being played
 * or watched (part of the game side).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A game (FieldSet 4 ranked, 5 simul, 6 rengo, 7 free, 8 teaching) or a review (1, 2, 3). The
 * client's ComplexRecord reads the state and the -42 messages; see its comment for the forms.
 * Play: 43/1 move, 33 pass (two passes start scoring), 43/2 dead stones, 31 done (both: the count
 * and the result), 32 undo request (-43 to the opponent, 43/3 takes the move back), 40 resign,
 * 37 add time. Two clocks count down on the side to move; running out loses. Reviews: the
 * controller (rank EDITOR) sends tree records (43/7) that go to everyone; 39 (controller or owner)
 * and 49 hand over control (the new ranks go before the roles, as the client reads them), 35 sets
 * the sync mode (-45). A player who leaves an unfinished game adjourns it (the clocks stop, the
 * game is the player's own record and recent game); 19 brings the player back.
 */
public class GameChannel extends ItemChannel {
    /** Results: positive White wins; half points, or one of these. */
    public static final int RESIGN = 16384, TIME = 16385;

    /** Allowed roles per type (bits of role indexes), as the client's FieldSets have them. */
    private static final int[] ALLOW = { 1, 2, 22, 62, 20, 20, 60, 20, 20 };
    /** Roles with a clock per type. */
    private static final int[] CLOCKS = { 0, 0, 0, 0, 20, 20, 20, 20, 20 };

    public final int type;
    public final String name;
    public final int[] rules;
    /** Role index (1 owner, 2 white, 3 white partner, 4 black, 5 black partner) to user. */
    public final Map<Integer, Account> roles = new HashMap<>();
    /** Who opened a review: may assign roles (39) like its controller. */
    public Account owner;
    public final GameTree tree = new GameTree();
    public GoBoard board;
    private final Clock[] clocks = { new Clock(), new Clock() };
    public boolean over;
    public int result;
    private int accepted;
    private int syncMode;
    private Client undoAsker;
    /** When the game began: its key in recent games and stored records (message 19 reopens it). */
    public final long started = System.currentTimeMillis();

    public GameChannel(Room room, int type, String name, int[] rules) {
        super(room);
        this.type = type;
        this.name = name;
        this.rules = rules;
        board = new GoBoard(rules[1]);
        Out none = new Out();
        tree.addAttr(tree.root, GameTree.rules(rules), none);
        // The game's name at the root titles the game window.
        if (name.length() > 0)
            tree.addAttr(tree.root, GameTree.text(1, 0, name), none);
        for (int c = 0; c < 2; c++) {
            clocks[c].main = rules[5] * 1000L;
            clocks[c].periods = rules[4] == 2 ? rules[7] : rules[4] == 3 ? 1 : 0;
            clocks[c].period = rules[6] * 1000L;
            clocks[c].left = clocks[c].period;
            clocks[c].sent = clocks[c].periods;
        }
        tree.takeCount();
    }

    public boolean isReview() {
        return type >= 1 && type <= 3;
    }

    public int fieldSetId() {
        return type;
    }

    /** Places the players' names at the root and starts Black's clock. */
    public void begin() {
        Out none = new Out();
        for (int c = 0; c < 2; c++) {
            Account a = roles.get(c == 0 ? 4 : 2);
            if (a != null)
                tree.addAttr(tree.root, GameTree.text(2, c, a.name), none);
        }
        tree.takeCount();
        if (!isReview() && rules[4] != 0)
            clocks[board.turn].start();
    }

    //### Lists and state

    public void writeBody(Out o, Client viewer) {
        o.i(flags | (over ? 32 : 0));
        for (int i = 0; i < 6; i++)
            if ((ALLOW[type] & (1 << i)) != 0)
                o.author(userIn(i));
        o.utf(name).s(Math.max(0, members.size() - roles.size()));
    }

    /** The user of a role; an empty role shows the first role holder. */
    private Account userIn(int role) {
        Account a = roles.get(role);
        return a != null ? a : roles.values().iterator().next();
    }

    public void writeState(Out o, Client viewer) {
        o.b((over ? 1 : 0) | 8).s(result).b(accepted).b(roles.size());
        for (Map.Entry<Integer, Account> e : roles.entrySet())
            o.b(e.getKey()).author(e.getValue());
        Out records = new Out();
        int n = tree.writeAll(records);
        o.i(n).raw(records.toBytes());
        // The game record: type, date, result, variant, flags, the role holders, size, handicap,
        // komi.
        o.b(type).l(started).s(over ? result : 0).s(0).b(0);
        for (int i = 0; i < 6; i++)
            if ((ALLOW[type] & (1 << i)) != 0)
                o.utf(userIn(i).name).i(userIn(i).id);
        o.b(rules[1]).b(rules[2]).s(Math.round(Float.intBitsToFloat(rules[3]) * 2));
        o.b(rankOf(viewer)).s(members.size());
        for (Client c : members)
            o.author(c.account);
        for (int i = 0; i < 6; i++)
            if ((CLOCKS[type] & (1 << i)) != 0)
                writeClock(o, i == 2 ? 1 : 0);
    }

    /** The players enter together: each gets the state (with both in it) and nobody a -10. */
    public void enter(java.util.List<Client> players) {
        for (Client c : players)
            if (members.add(c))
                c.joined.add(this);
        for (Client c : players) {
            Out o = new Out();
            writeState(o, c);
            c.send(-28, id, o);
        }
        changed();
    }

    protected void joined(Client c) {
        Out o = new Out().author(c.account);
        for (Client m : members)
            if (m != c)
                m.send(-10, id, o);
        changed();
        if (!isAdjourned(c.account))
            return;
        // A player came back: the record leaves the own unfinished list; with both back the
        // clock of the side to move runs again.
        c.send(-36, 0, new Out().author(c.account).raw(record().toBytes()));
        if (rules[4] != 0 && !board.isScoring() && isHere(player(0)) && isHere(player(1))) {
            clocks[board.turn].start();
            sendClocks();
        }
    }

    protected void left(Client c) {
        broadcast(-11, new Out().author(c.account));
        changed();
        if (!isAdjourned(c.account))
            return;
        // A player left an unfinished game: it is adjourned (clocks stop) and kept as the
        // player's own unfinished record and recent game.
        clocks[0].stop();
        clocks[1].stop();
        sendClocks();
        Account opp = player(1 - colorOf(c.account));
        if (opp != null)
            server.addRecentGame(c.account, started, opp);
        if (c.account.online == c)
            c.send(-34, 0, new Out().author(c.account).raw(record().toBytes()));
    }

    /** Whether the user plays in this game and it is unfinished. */
    public boolean isAdjourned(Account a) {
        return !over && !isReview() && colorOf(a) >= 0;
    }

    private boolean isHere(Account a) {
        for (Client m : members)
            if (m.account == a)
                return true;
        return false;
    }

    /**
     * The game as a stored record (after the owner in -25/-34/-36): type, start time, version
     * (0x4003 = unfinished), variant, flags, the role holders, size, handicap, komi.
     */
    public Out record() {
        Out o = new Out().b(type).l(started).s(over ? 0 : 0x4003).s(0).b(0);
        for (int i = 0; i < 6; i++)
            if ((ALLOW[type] & (1 << i)) != 0)
                o.utf(userIn(i).name).i(userIn(i).id);
        return o.b(rules[1]).b(rules[2]).s(Math.round(Float.intBitsToFloat(rules[3]) * 2));
    }

    //### Roles and ranks

    private int roleOf(Account a) {
        for (Map.Entry<Integer, Account> e : roles.entrySet())
            if (e.getValue() == a)
                return e.getKey();
        return -1;
    }

    private int colorOf(Account a) {
        int r = roleOf(a);
        return r == 2 || r == 3 ? 1 : r == 4 || r == 5 ? 0 : -1;
    }

    /** The player seat of a color (2 white, 4 black). */
    private Account player(int color) {
        return roles.get(color == 1 ? 2 : 4);
    }

    /** 0 player to move, 1 editor, 2 scorer, -1 none. */
    private int rankOf(Client c) {
        if (isReview())
            return roles.get(1) == c.account ? 1 : -1;
        int color = colorOf(c.account);
        if (over || color < 0)
            return -1;
        if (board.isScoring())
            return 2;
        return board.turn == color ? 0 : -1;
    }

    private void sendRanks() {
        for (Client c : members)
            c.send(-47, id, new Out().b(rankOf(c)));
    }

    //### Sending changes

    private void sendTree(Out records) {
        int n = tree.takeCount();
        if (n == 0)
            return;
        broadcast(-42, new Out().b(0).s(n).raw(records.toBytes()));
    }

    /**
     * A clock's state as the client's clocks read it: byte flags (1 running), int time left (ms);
     * byo-yomi clocks count main time plus one period and then add the periods left (at least 1:
     * the client reads 0 as main time, so a clock that ran out shows its last period at 0).
     */
    private void writeClock(Out o, int color) {
        Clock k = clocks[color];
        long[] s = k.at(System.currentTimeMillis());
        int ts = rules[4];
        o.b(k.running ? 1 : 0);
        if (ts == 2) {
            o.i((int) (s[0] > 0 ? s[0] + k.period : s[2]));
            o.b(s[0] > 0 ? 0 : (int) Math.max(s[1], 1));
            k.sent = (int) s[1];
        } else if (ts == 3) {
            o.i((int) (s[0] > 0 ? s[0] + k.period : s[2]));
        } else {
            o.i((int) s[0]);
        }
    }

    private void sendClocks() {
        if (CLOCKS[type] == 0)
            return;
        for (int c = 0; c < 2; c++) {
            Out body = new Out().b(1).b(c == 1 ? 2 : 4);
            writeClock(body, c);
            broadcast(-42, body);
        }
    }

    private void sendStatus() {
        broadcast(-42, new Out().b(3).b((over ? 1 : 0) | 8).b(accepted));
    }

    private void finish(int res) {
        over = true;
        result = res;
        clocks[0].stop();
        clocks[1].stop();
        broadcast(-42, new Out().b(2).s(res));
        sendRanks();
        sendStatus();
        sendClocks();
        changed();
        for (int c = 0; c < 2; c++) {
            Account a = player(c), b = player(1 - c);
            if (a != null && b != null)
                server.addRecentGame(a, started, b);
            if (a != null && a.online != null)
                a.online.send(-36, 0, new Out().author(a).raw(record().toBytes()));
        }
    }

    //### Messages

    public void handle(Client c, short type, DataInputStream in) throws IOException {
        switch (type) {
        case 43:
            code(c, in.readShort(), in);
            break;
        case 33:
            pass(c);
            break;
        case 31:
            done(c);
            break;
        case 32:
            askUndo(c);
            break;
        case 40:
            resign(c);
            break;
        case 37: {
            int role = in.readByte();
            int ms = in.readInt();
            int color = role == 2 || role == 3 ? 1 : 0;
            if (!over && colorOf(c.account) >= 0 && CLOCKS[this.type] != 0) {
                clocks[color].add(ms);
                sendClocks();
            }
            break;
        }
        case 35: {
            int mode = in.readByte();
            if (isReview() && roleOf(c.account) == 1) {
                syncMode = mode;
                broadcast(-45, new Out().b(mode));
            }
            break;
        }
        case 39:
            if (roleOf(c.account) == 1 || c.account == owner || !isReview()) {
                Out changes = new Out();
                int n = 0;
                while (in.available() > 0) {
                    Account a = server.account(in.readUTF());
                    int role = in.readByte();
                    if (a == null || !isReview())
                        continue;
                    roles.put(role, a);
                    changes.b(role).bool(true).author(a);
                    n++;
                }
                if (n > 0) {
                    sendRanks();
                    broadcast(-42, new Out().b(4).b(n).raw(changes.toBytes()));
                    changed();
                }
            }
            break;
        case 49: {
            boolean on = in.readBoolean();
            Account a = server.account(in.readUTF());
            if (isReview() && roleOf(c.account) == 1 && a != null && on) {
                roles.put(1, a);
                sendRanks();
                broadcast(-42, new Out().b(4).b(1).b(1).bool(true).author(a));
            }
            break;
        }
        case 36:
            break;
        case 7: {
            String text = in.readUTF();
            boolean flagged = in.readBoolean();
            if (members.contains(c))
                broadcast(-9, new Out().author(c.account).bool(flagged && c.account.level >= 3).utf(text));
            break;
        }
        default:
            super.handle(c, type, in);
        }
    }

    private void code(Client c, int code, DataInputStream in) throws IOException {
        switch (code) {
        case 1:
            move(c, in.readByte(), in.readByte());
            break;
        case 2:
            toggleDead(c, in.readByte(), in.readByte(), in.readBoolean());
            break;
        case 3:
            takeBack(c);
            break;
        case 7: {
            if (!isReview() || roleOf(c.account) != 1)
                break;
            Out records = new Out();
            tree.apply(in, in.readShort(), records);
            sendTree(records);
            break;
        }
        default:
            break;
        }
    }

    private boolean canPlay(Client c) {
        return !over && !isReview() && !board.isScoring() && colorOf(c.account) == board.turn;
    }

    /** The mover's clock stops and the opponent's starts. */
    private void switchClocks(int mover) {
        if (rules[4] == 0)
            return;
        clocks[mover].stop();
        clocks[1 - mover].start();
    }

    private void move(Client c, int x, int y) {
        if (!canPlay(c)) {
            c.send(-89, id, new Out().utf(x + "," + y));
            return;
        }
        int color = board.turn;
        List<Integer> taken = board.play(x, y);
        if (taken == null) {
            c.send(-89, id, new Out().utf(x + "," + y));
            return;
        }
        Out records = new Out();
        GameTree.Node n = tree.addChild(tree.current, records);
        tree.addAttr(n, GameTree.move(color, x, y), records);
        tree.select(n, records);
        switchClocks(color);
        sendRanks();
        sendTree(records);
        sendClocks();
    }

    private void pass(Client c) {
        if (!canPlay(c))
            return;
        int color = board.turn;
        board.pass();
        Out records = new Out();
        GameTree.Node n = tree.addChild(tree.current, records);
        tree.addAttr(n, GameTree.move(color, -1, -1), records);
        tree.select(n, records);
        if (board.isScoring()) {
            clocks[0].stop();
            clocks[1].stop();
            accepted = 0;
        } else {
            switchClocks(color);
        }
        sendRanks();
        sendTree(records);
        sendClocks();
        if (board.isScoring()) {
            sendStatus();
            sendScores();
        }
    }

    private void toggleDead(Client c, int x, int y, boolean dead) {
        if (over || !board.isScoring() || colorOf(c.account) < 0)
            return;
        if (x < 0 || y < 0 || x >= board.size || y >= board.size || board.at(x, y) == GoBoard.EMPTY)
            return;
        Out records = new Out();
        for (int p : board.setDead(x, y, dead)) {
            byte[] mark = GameTree.point(23, 0, p % board.size, p / board.size);
            if (dead)
                tree.addAttr(tree.current, mark, records);
            else
                tree.removeAttr(tree.current, mark, records);
        }
        // Dead stones already on the node stay once; a change asks both players again.
        accepted = 0;
        sendTree(records);
        sendStatus();
        sendScores();
    }

    private boolean territoryRules() {
        return rules[0] == 0 || rules[0] == 3;
    }

    private void sendScores() {
        double[] s = board.score(territoryRules(), Float.intBitsToFloat(rules[3]));
        broadcast(-42, new Out().b(7).f((float) s[0]).f((float) s[1]));
    }

    private void done(Client c) {
        int color = colorOf(c.account);
        if (over || !board.isScoring() || color < 0)
            return;
        accepted |= 1 << color;
        sendStatus();
        if (accepted != 3)
            return;
        Out records = new Out();
        int[] owner = board.territory();
        for (int p = 0; p < owner.length; p++)
            if (owner[p] == GoBoard.BLACK || owner[p] == GoBoard.WHITE)
                tree.addAttr(tree.current, GameTree.point(22, owner[p], p % board.size, p / board.size), records);
        sendTree(records);
        finish(board.whiteLeadHalfPoints(territoryRules(), Float.intBitsToFloat(rules[3])));
    }

    private void askUndo(Client c) {
        int color = colorOf(c.account);
        if (over || color < 0 || tree.current == tree.root)
            return;
        Account opp = player(1 - color);
        undoAsker = c;
        for (Client m : members)
            if (m.account == opp)
                m.send(-43, id, new Out().b(roleOf(c.account)));
    }

    /** The opponent agreed: the last move is taken back and the position replayed. */
    private void takeBack(Client c) {
        if (undoAsker == null || over || tree.current == tree.root)
            return;
        undoAsker = null;
        Out records = new Out();
        GameTree.Node last = tree.current;
        tree.remove(last, records);
        replay();
        sendRanks();
        sendTree(records);
        if (rules[4] != 0) {
            clocks[1 - board.turn].stop();
            clocks[board.turn].start();
        }
        sendClocks();
    }

    /** Rebuilds the board from the moves on the line to the current node. */
    private void replay() {
        java.util.ArrayList<GameTree.Node> line = new java.util.ArrayList<>();
        for (GameTree.Node n = tree.current; n != null; n = n.parent)
            line.add(0, n);
        GoBoard b = new GoBoard(board.size);
        for (GameTree.Node n : line)
            for (byte[] a : n.attrs)
                if (a[0] == 14) {
                    int len = a.length;
                    // type, arg, int, double, text flag (0), point flag (1), x, y, rules flag
                    int x = a[len - 3], y = a[len - 2];
                    b.turn = a[1];
                    if (x < 0)
                        b.pass();
                    else
                        b.play(x, y);
                }
        board = b;
    }

    private void resign(Client c) {
        int color = colorOf(c.account);
        if (over || color < 0 || isReview())
            return;
        finish(color == GoBoard.BLACK ? RESIGN : -RESIGN);
    }

    /** Called by the clock check: the side whose time ran out loses. */
    public void checkTime() {
        if (over || isReview() || rules[4] == 0)
            return;
        long now = System.currentTimeMillis();
        for (int c = 0; c < 2; c++)
            if (clocks[c].running && clocks[c].outOfTime(now)) {
                finish(c == GoBoard.BLACK ? TIME : -TIME);
                return;
            }
        // The client counts down only the period it is in: a byo-yomi period that ran out is sent.
        for (int c = 0; c < 2; c++)
            if (clocks[c].running && clocks[c].at(now)[1] != clocks[c].sent) {
                sendClocks();
                return;
            }
    }

    /**
     * One player's time: the main time, then byo-yomi periods (or one Canadian period) of the
     * same length each; a move inside a period starts the next period full.
     */
    private static class Clock {
        long main, period, left;
        int periods;
        /** The periods left as last sent. */
        int sent;
        boolean running;
        long since;

        /** {main left, periods left, time left in the period} at a time. */
        long[] at(long now) {
            long used = running ? now - since : 0;
            if (used <= main)
                return new long[] { main - used, periods, left };
            used -= main;
            if (periods == 0)
                return new long[] { 0, 0, 0 };
            long l = left - used;
            long p = periods;
            while (l <= 0 && p > 1) {
                p--;
                l += period;
            }
            return l <= 0 ? new long[] { 0, 0, 0 } : new long[] { 0, p, l };
        }

        void start() {
            if (!running) {
                running = true;
                since = System.currentTimeMillis();
            }
        }

        void stop() {
            if (running) {
                long[] s = at(System.currentTimeMillis());
                running = false;
                main = s[0];
                periods = (int) s[1];
                left = main == 0 && periods > 0 ? period : s[2];
            }
        }

        void add(int ms) {
            boolean was = running;
            stop();
            if (main > 0 || periods == 0)
                main += ms;
            else
                left += ms;
            if (was)
                start();
        }

        boolean outOfTime(long now) {
            long[] s = at(now);
            return s[0] == 0 && s[1] == 0;
        }
    }
}
