/*
 * Part of the stand-in for the online Go server (see StandinServer): a challenge posted in a
 * room (part of the game side).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A challenge (FieldSet 0). The poster waits at level 4 and gets each answer (62) as -84; the
 * poster's choice (29) goes to that challenger as -39 at level 6 (the poster waits at 7); the
 * challenger's 61 starts the game: both enter it (-28) and get -56 (game id, proposal); then the
 * challenge goes. 64 turns a challenger down. Levels go out as -47.
 */
public class ChallengeChannel extends ItemChannel {
    public final Account poster;
    public final String name;
    public Proposal proposal;
    private final Map<Account, Proposal> answers = new HashMap<>();
    private final Map<Client, Integer> levels = new HashMap<>();
    private Account offeredTo;

    public ChallengeChannel(Room room, Client poster, String name, Proposal proposal) {
        super(room);
        this.poster = poster.account;
        this.name = name;
        this.proposal = proposal;
        if (proposal.isPrivate())
            flags |= 8;
    }

    public int fieldSetId() {
        return 0;
    }

    public void writeBody(Out o, Client viewer) {
        o.i(flags).author(poster).utf(name);
        proposal.write(o);
    }

    public void writeState(Out o, Client viewer) {
        Integer level = levels.get(viewer);
        o.b(level == null ? -1 : level).s(members.size());
        for (Client c : members)
            o.author(c.account);
    }

    /** Makes the poster a member without a join and sets its level. */
    public void post(Client c) {
        members.add(c);
        c.joined.add(this);
        setLevel(c, 4);
    }

    private void setLevel(Client c, int level) {
        levels.put(c, level);
        c.send(-47, id, new Out().b(level));
    }

    private Client clientOf(Account a) {
        for (Client c : members)
            if (c.account == a)
                return c;
        return a.online;
    }

    public void handle(Client c, short type, DataInputStream in) throws IOException {
        switch (type) {
        case 62: {
            Proposal p = Proposal.read(server, in);
            answers.put(c.account, p);
            Client owner = clientOf(poster);
            if (owner != null) {
                Out o = new Out().author(c.account);
                p.write(o);
                owner.send(-84, id, o);
            }
            break;
        }
        case 29: {
            if (c.account != poster)
                break;
            Proposal p = Proposal.read(server, in);
            Account chosen = null;
            for (Account a : p.seatUsers)
                if (a != null && a != poster && answers.containsKey(a))
                    chosen = a;
            if (chosen == null)
                break;
            proposal = p;
            offeredTo = chosen;
            Client ch = clientOf(chosen);
            setLevel(c, 7);
            if (ch != null) {
                setLevel(ch, 6);
                Out o = new Out();
                p.write(o);
                ch.send(-39, id, o);
            }
            break;
        }
        case 61: {
            Proposal p = Proposal.read(server, in);
            if (c.account != offeredTo)
                break;
            Games games = (Games) server.games;
            GameChannel game = games.startGame(room, p, name);
            java.util.List<Client> players = new java.util.ArrayList<>();
            for (Client m : memberList())
                if (m.account == poster || m.account == offeredTo)
                    players.add(m);
            game.enter(players);
            Out o = new Out().i(game.id);
            p.write(o);
            for (Client m : players)
                m.send(-56, id, o);
            close();
            break;
        }
        case 64: {
            String label = in.readUTF();
            for (Account a : answers.keySet())
                if (a.name.equals(label)) {
                    answers.remove(a);
                    Client ch = clientOf(a);
                    if (ch != null)
                        ch.send(-90, id, new Out());
                    break;
                }
            break;
        }
        default:
            super.handle(c, type, in);
        }
    }

    /** The poster left: the challenge goes. */
    protected void left(Client c) {
        if (c.account == poster)
            close();
    }

    private void close() {
        for (Client m : memberList()) {
            members.remove(m);
            m.joined.remove(this);
        }
        remove();
        server.removeChannel(this);
    }
}
