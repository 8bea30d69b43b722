/*
 * Part of the stand-in for the online Go server (see StandinServer): one user, kept in memory.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** A user: a member made at first password login, a guest, or the admin made at start. */
public class Account {
    /** Author flag bits, as the client reads them. */
    public static final int GUEST = 8, CONNECTED = 16, PLAYING = 32, OBSERVING = 64, RANKED = 128,
            REGISTERED = 256, RECENT_GAMES = 512, BLOCKED = 1024, MARKED = 2048;

    public final String name;
    public final String password;
    public final int id;
    public final boolean guest;
    public int level;
    public short rank = -1;
    public boolean blocked, muted;
    public int extraFlags;
    public Client online;
    public byte[] picture;
    /** 0 friends, 1 ignored, 2 watched: names. */
    public final List<LinkedHashSet<String>> lists = new ArrayList<>();
    /** Stored messages: shown at the next login until cleared. */
    public final List<Stored> messages = new ArrayList<>();
    /** Recent games: time and opponent. */
    public final List<Object[]> recentGames = new ArrayList<>();
    public String title = "", summary = "", realName = "", locale = "en_US";
    public int detailFlags = 1;
    public final long created = System.currentTimeMillis();
    public String guestDescription;

    public Account(String name, String password, int id, boolean guest, int level) {
        this.name = name;
        this.password = password;
        this.id = id;
        this.guest = guest;
        this.level = level;
        for (int i = 0; i < 3; i++)
            lists.add(new LinkedHashSet<>());
    }

    public int flags() {
        int f = level & 7;
        if (guest) f |= GUEST;
        if (online != null) f |= CONNECTED;
        if (rank >= 0) f |= RANKED;
        if (picture != null) f |= REGISTERED;
        if (!recentGames.isEmpty()) f |= RECENT_GAMES;
        if (blocked) f |= BLOCKED;
        return f | extraFlags;
    }

    public String key() {
        return name.toLowerCase();
    }

    /** A message left for this user. */
    public static class Stored {
        public final long time;
        public final Account from;
        public final String text;

        public Stored(long time, Account from, String text) {
            this.time = time;
            this.from = from;
            this.text = text;
        }
    }
}
