package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The server statistics of a -22 reply: three counts (users, games, rooms), the start time,
 * four pairs of counters, five more counters and the server's message delay in ms.
 */
public class ServerStats {
    public final int countA, countB, countC;
    public final long startTime;
    private final int[] pairs = new int[8];
    public final int statE, statF, statG, statH, statI;
    public final int delay;

    public ServerStats(DataInputStream in) throws IOException {
        countA = in.readInt();
        countB = in.readInt();
        countC = in.readInt();
        startTime = in.readLong();
        // The eight ints are four pairs stored flat: row r sits at 2r and 2r + 1, so row 3 is at
        // indexes 6 and 7. A row outside 0..3 throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i++)
            pairs[i] = in.readInt();
        statE = in.readInt();
        statF = in.readInt();
        statG = in.readInt();
        statH = in.readInt();
        statI = in.readInt();
        delay = in.readInt();
    }

    /** The first value of pair row (0 to 3). */
    public int firstOf(int row) {
        return pairs[row * 2];
    }

    public int secondOf(int row) {
        return pairs[row * 2 + 1];
    }
}
