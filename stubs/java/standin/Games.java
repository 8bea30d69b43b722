/*
 * Part of the stand-in for the online Go server (see StandinServer): the game side: challenges,
 * games, moves, clocks, scoring and reviews. The server loads it by name.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Message 8 in a room posts a challenge (a proposal with players) or opens a review (a proposal
 * of a review type, or one without players: the poster owns and edits it). A checker thread ends
 * games whose clock ran out.
 */
public class Games implements GamePart {
    private StandinServer server;
    private final List<GameChannel> games = new ArrayList<>();
    private final Random random = new Random();

    public void start(StandinServer s) {
        server = s;
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (server) {
                        for (GameChannel g : new ArrayList<>(games))
                            g.checkTime();
                    }
                }
            }
        }, "game clocks");
        t.setDaemon(true);
        t.start();
    }

    public void createGame(Room room, Client c, int token, DataInputStream in) throws IOException {
        String name = in.readUTF();
        boolean hidden = in.readBoolean();
        Proposal p = Proposal.read(server, in);
        if (p.type >= 1 && p.type <= 3 || !p.hasPlayers()) {
            GameChannel g = new GameChannel(room, 1, name, p.rules);
            g.roles.put(1, c.account);
            g.owner = c.account;
            g.begin();
            games.add(g);
            room.addItem(g);
            c.send(-27, room.id, new Out().i(token).i(g.id));
            g.join(c);
            return;
        }
        ChallengeChannel ch = new ChallengeChannel(room, c, name, p);
        if (hidden)
            ch.flags |= 4;
        room.addItem(ch);
        ch.post(c);
        c.send(-27, room.id, new Out().i(token).i(ch.id));
    }

    /**
     * Starts the game of an accepted proposal: White and Black from the seats (swapped at random
     * with nigiri), partners in pair games.
     */
    public GameChannel startGame(Room room, Proposal p, String name) {
        int type = p.type >= 4 && p.type <= 8 ? p.type : 7;
        GameChannel g = new GameChannel(room, type, name, p.rules);
        boolean swap = p.isNigiri() && random.nextBoolean();
        for (int i = 0; i < p.seatRoles.size(); i++) {
            int role = p.seatRoles.get(i)[0];
            if (swap)
                role = role == 2 ? 4 : role == 3 ? 5 : role == 4 ? 2 : role == 5 ? 3 : role;
            if (p.seatUsers.get(i) != null && role >= 2 && role <= 5)
                g.roles.put(role, p.seatUsers.get(i));
        }
        g.begin();
        games.add(g);
        room.addItem(g);
        return g;
    }

    /** The user's unfinished games, as own records (-25). */
    public void loggedIn(Client c) {
        Out o = new Out().author(c.account);
        for (GameChannel g : games)
            if (g.isAdjourned(c.account))
                o.raw(g.record().toBytes());
        c.send(-25, 0, o);
    }

    /** The user's adjourned games and the finished ones among the user's recent games. */
    public void writeRecords(Out o, Account who) {
        for (GameChannel g : games)
            if (g.isAdjourned(who) || g.over && who.recentGames.stream().anyMatch(r -> (Long) r[0] == g.started))
                o.raw(g.record().toBytes());
    }

    /**
     * Message 19 (resume menu, recent games): the game that began at ts; the user enters its
     * room and the game (a player resumes it, others see the record).
     */
    public void openItem(Client c, long ts, boolean temp, int roomId) {
        for (GameChannel g : games)
            if (g.started == ts) {
                g.room.join(c);
                g.join(c);
                return;
            }
    }

    public void signedOut(Client c) {
        for (GameChannel g : games)
            g.dropped(c);
    }
}
