package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.util.Locale;

/**
 * A user of the server (also read as Owner and User by some callers). One object per name and
 * context, so authors compare with ==. Fires event 0 when its flags or rank change.
 * Wire form: UTF name, int id, int flags, short rank (see stubs/PROTOCOL.md).
 */
public class Author extends EventSource {
    /** Flag bits: level in the low three bits, then the status bits. */
    public static final int LEVEL = 7, GUEST = 8, CONNECTED = 16, PLAYING = 32, OBSERVING = 64,
            RANKED = 128, REGISTERED = 256, RECENT_GAMES = 512, BLOCKED = 1024, MARKED = 2048;

    public final String name;
    /** The lower-case name: the key of maps by user. */
    public final String key;
    /** The name as shown. */
    public final String value;
    public final String rawValue;
    public final int id;
    private int flags;
    /**
     * -1 means no rank until readFields sets one.
     */
    private int rank = -1;
    private boolean self;
    private int touches;

    public Author(String name, int id) {
        this.name = name;
        this.key = normalize(name);
        this.value = this.rawValue = name;
        this.id = id;
    }

    /** Reads the fields after the name; the name was read by the caller. */
    public void readFields(DataInput in) throws IOException {
        // The rank is a signed short. Event 0 fires only when the flags or the rank differ, so a
        // repeat of the same values is silent.
        int f = in.readInt();
        int r = in.readShort();
        if (f != flags || r != rank) {
            flags = f;
            rank = r;
            fireEvent(0);
        }
    }

    void setSelf(boolean self) {
        this.self = self;
    }

    /** 1 to 10 letters and digits, starting with a letter. */
    public static boolean isValid(String name) {
        // Character.isLetter accepts any Unicode letter, not only ASCII. The length must be 1 to
        // 10.
        if (name == null || name.length() == 0 || name.length() > 10
                || !Character.isLetter(name.charAt(0)))
            return false;
        for (int i = 1; i < name.length(); i++)
            if (!Character.isLetterOrDigit(name.charAt(i)))
                return false;
        return true;
    }

    public static boolean isValidName(String name) {
        return isValid(name);
    }

    /** Names compare without case. */
    public static String normalize(String name) {
        // Locale.ROOT keeps keys independent of the default locale, where lower-casing can map
        // letters differently.
        return name.toLowerCase(Locale.ROOT);
    }

    /** The form a name is sent in. */
    public static String encode(String name) {
        return name;
    }

    public int getId() { return id; }
    public int getFlags() { return flags; }
    public int getLevel() { return flags & LEVEL; }
    public int getAuthLevel() { return getLevel(); }
    /** 0 guest, 1 member, 2 member of level 2 and up (may lead reviews). */
    public int getAccountType() { return isGuest() ? 0 : getLevel() >= 2 ? 2 : 1; }
    /** The Go rank value, -1 when there is none. */
    public int getRank() { return rank; }
    public int getRankValue() { return rank < 0 ? 0 : rank; }
    public boolean hasRank() { return rank >= 0; }
    /**
     * Needs both the flag and a rank of 0 or more.
     */
    public boolean isRanked() { return (flags & RANKED) != 0 && rank >= 0; }
    public boolean isGuest() { return (flags & GUEST) != 0; }
    public boolean isAnonymous() { return isGuest(); }
    public boolean isRegistered() { return (flags & REGISTERED) != 0; }
    public boolean isConnected() { return (flags & CONNECTED) != 0; }
    /** Blocked by an administrator: the main window then ends its talks with non-administrators. */
    public boolean isLoggedIn() { return isBlocked(); }
    public boolean isAvailable() { return isConnected() && !isPlaying(); }
    public boolean isPlaying() { return (flags & PLAYING) != 0; }
    public boolean isObserving() { return (flags & OBSERVING) != 0; }
    public boolean isBlocked() { return (flags & BLOCKED) != 0; }
    public boolean isRestricted() { return isBlocked() || isGuest(); }
    public boolean isMarked() { return (flags & MARKED) != 0; }
    public boolean isFlagged() { return isMarked(); }
    public boolean getRecentGamesFlag() { return (flags & RECENT_GAMES) != 0; }
    public boolean isEnabled() { return !isBlocked(); }
    public boolean isSelf() { return self; }
    public boolean isCurrent() { return self; }
    public boolean isHighlighted() { return getLevel() >= 3; }
    public boolean isPending() { return !isConnected(); }
    public boolean isDimmed() { return !isConnected(); }
    public boolean isSeen() { return true; }
    /** A complete name is that of a real account rather than a guest. */
    public boolean isComplete() { return !isGuest(); }
    /** List icon kind: 3 playing, 4 guest, 5 blocked, 0 otherwise. */
    public int getKind() { return isBlocked() ? 5 : isGuest() ? 4 : isPlaying() ? 3 : 0; }
    public int getDepth() { return 0; }

    /** Called by a registry when this author enters or leaves it; listeners redraw. */
    public void touch() {
        // Fires event 0 even when no flag or rank changed.
        touches++;
        fireEvent(0);
    }

    public String getLabel() {
        return name;
    }

    public String getLabel(LocalizedBase lb) {
        return format(lb);
    }

    /** The name with the rank when there is one. */
    public String format(LocalizedBase lb) {
        // Without a rank, or with a null lb, the bare name is returned.
        return hasRank() && lb != null ? name + " [" + lb.getName(rank) + "]" : name;
    }

    public String localize(LocalizedBase lb) {
        return format(lb);
    }

    public String getDisplayName(LocalizedBase lb) {
        return format(lb);
    }

    public String toString() {
        return name;
    }
}
