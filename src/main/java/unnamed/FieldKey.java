package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A role in a game or record (who holds a seat). The index is also the bit tested by a FieldSet
 * and the byte sent on the wire; color is 1 for white seats, 0 for black seats and -1 otherwise.
 * Mode declares the four player seats; the two other roles are declared here.
 */
public class FieldKey {
    public final int index;
    public final int bit;
    public final int color;

    /**
     * Six slots, filled as keys are constructed, so a key's index must be 0..5.
     */
    private static FieldKey[] keys = new FieldKey[6];

    /** Index 0: the one who posted a challenge. */
    public static final FieldKey POSTER = new FieldKey(0, -1);
    /** Index 1: the sole owner (demonstrator, reviewer, teacher). */
    public static final FieldKey ROOT = new FieldKey(1, -1);
    /**
     * The aliases below are the same objects as ROOT and POSTER, so == is true between them.
     */
    public static final FieldKey CONTROL = ROOT;
    /** No role. */
    public static final FieldKey EMPTY = POSTER;
    /** Trees keyed by proposer name are those of challenges. */
    public static final FieldKey INDEXED = POSTER;

    public FieldKey(int bit, int color) {
        this.index = bit;
        this.bit = bit;
        this.color = color;
        // A later key with the same bit replaces the earlier one in the table.
        keys[bit] = this;
    }

    public static int count() {
        // Counts slots, not keys made so far.
        return keys.length;
    }

    public static FieldKey of(int index) {
        // Mode's seats are made when Mode is first used, so touch it before the lookup.
        if (keys[index] == null)
            Mode.PRIMARY.toString();
        return keys[index];
    }

    public static FieldKey byIndex(int index) {
        return of(index);
    }

    public static FieldKey get(int index) {
        return of(index);
    }

    /** One byte, the index; a byte outside the table gives an IOException. */
    public static FieldKey readKey(DataInputStream in) throws IOException {
        // readByte is signed, so bytes 128..255 come in negative and are refused like 6..127.
        int i = in.readByte();
        if (i < 0 || i >= keys.length)
            throw new IOException();
        return of(i);
    }

    public String toString() {
        return "FieldKey[" + index + "]";
    }
}
