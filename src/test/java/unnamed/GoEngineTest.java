package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The engine as AppState drives it: stones set from a board, startGame, generateBoard, then one
 * letter per point. Each GoEngine allows itself 2.5 s from construction.
 */
public class GoEngineTest {

    /** Black (X) left of the dame column, white (O) right of it, a seki in black's corner. */
    private static final String[] POSITION = {
        ".X.OX...X.O........",
        "OOOOX...X.O........",
        "XXXXX...X.O........",
        "........X.O........",
        "........X.O........",
        "........X.O........",
        "...X....X.O........",
        "..XOX...X.O........",
        "........X.O........",
        "XXXXXXXXX.O........",
        "XOOOOOOXX.O........",
        "XO....OXX.O........",
        "XOOOOOOXX.O........",
        "XXXXXXXXX.O...O....",
        "XOOOOOX.X.O..OXO...",
        "XO...OX.X.O........",
        "XOOOOOX.X.O........",
        "XXXXXXX.X.O........",
        "........X.O........",
    };

    /** A crowded middle game whose reading once retried a refused move until time ran out. */
    private static final String[] CROWDED = {
        ".O.X...X..OO..XX.X.",
        "X.X...XOX.XXOXXOOXO",
        ".X..X.OOXOOXO..OX..",
        "XXX.OXOXO.O...OX.OX",
        "O.OX.X..XXOOOXOO.OO",
        "XX.X..OOO..OOXO.O..",
        ".XX.XX..OX.O.O.OOX.",
        "X.OX.X...XOO.OOOOOX",
        "O.X...XOX.XOXXXOXXX",
        ".O..XOO.OX..X.XO.OO",
        "X.OXOO..X..XXXXXOOO",
        ".OXOXXXOXX..OOXX.XX",
        "...OXXOOXX.XOX.OXX.",
        "X.OOOXX.X.O.XXOOX.X",
        ".X.OXXXXOXOXX...OOO",
        "XO.OXOXOOXXXOXXOOO.",
        "OOX.OOX.OOX.OOO.O.O",
        ".X..O.OX.OOOX..X.O.",
        "OO..XX.O..XXOOOOO.O",
    };

    /**
     * Rows must be 19 strings of 19 characters. Column x and row y of the strings become point
     * (x+1, y+1), with X as 1 and O as 2.
     */
    private static GoEngine score(String[] rows) {
        // The listener ignores stone changes.
        GoEngine engine = new GoEngine(new StoneListener() {
            public void stoneChanged(int x, int y, int color, int unused) { }
        });
        for (int y = 0; y < 19; y++)
            for (int x = 0; x < 19; x++)
                if (rows[y].charAt(x) != '.')
                    engine.setStone(x + 1, y + 1, rows[y].charAt(x) == 'X' ? 1 : 2);
        // Stones must be set before startGame; tracing goes off before generateBoard, as AppState
        // calls them.
        engine.startGame(1);
        engine.setTracing(false);
        engine.generateBoard();
        return engine;
    }

    /** The owner AppState.classify reads from a letter: 1 black, 2 white, 0 neither. */
    private static int owner(GoEngine engine, int x, int y) {
        char c = engine.charAt(x, y);
        // Any other letter reads as 0: 'D' gives 1, 'C' gives 2.
        return "ADJPT".indexOf(c) >= 0 ? 1 : "BCKQU".indexOf(c) >= 0 ? 2 : 0;
    }

    @Test
    public void scoresDeadStonesTerritorySekiAndDame() {
        // Timed from before construction, since the engine's 2.5 s start there.
        long start = System.currentTimeMillis();
        GoEngine e = score(POSITION);
        assertTrue(System.currentTimeMillis() - start < 2500);
        assertEquals('D', e.charAt(4, 8));  // dead white stone in black's territory
        assertEquals('C', e.charAt(15, 15)); // dead black stone in white's territory
        assertEquals(1, owner(e, 4, 8));
        assertEquals(2, owner(e, 15, 15));
        assertEquals(1, owner(e, 2, 7));     // black territory next to it
        assertEquals(2, owner(e, 17, 4));    // white territory
        for (int y = 1; y <= 19; y++)
            assertEquals(0, owner(e, 10, y)); // dame between the walls
        assertEquals(0, owner(e, 1, 1));     // the two shared liberties of the seki
        assertEquals(0, owner(e, 3, 1));
        assertEquals(1, owner(e, 2, 1));     // seki stones stay alive
        assertEquals(2, owner(e, 4, 1));
        // A straight four inside is two eyes: the white group lives, its eye space is white's.
        assertEquals(2, owner(e, 2, 11));
        assertEquals(2, owner(e, 4, 12));
        // A straight three is killed: the group is dead and its eye space is black's.
        assertEquals(1, owner(e, 2, 15));
        assertEquals(1, owner(e, 4, 16));
    }

    /** A black and a white group in the corner that share its empty points and touch nowhere. */
    private static final String[] SHARED_CORNER = {
        "..XO...............",
        "..XO...............",
        "OO.O...............",
        "XXXOOOOOOOOOOOOOOOO",
        "...XXXXXXXXXXXXXXXX",
    };

    @Test
    public void emptyOrSharedRegionsBelongToNoOne() {
        String[] empty = new String[19];
        java.util.Arrays.fill(empty, "...................");
        GoEngine e = score(empty);
        for (int y = 1; y <= 19; y++)
            for (int x = 1; x <= 19; x++)
                assertEquals(0, owner(e, x, y));
        String[] rows = new String[19];
        java.util.Arrays.fill(rows, "...................");
        // The corner fills the top five rows; the rest of the board stays empty.
        System.arraycopy(SHARED_CORNER, 0, rows, 0, SHARED_CORNER.length);
        e = score(rows);
        assertEquals(1, owner(e, 3, 1));
        assertEquals(2, owner(e, 1, 3));
        for (int y = 1; y <= 2; y++)
            for (int x = 1; x <= 2; x++)
                assertEquals(0, owner(e, x, y));
        assertEquals(0, owner(e, 3, 3));
    }

    @Test
    public void crowdedPositionFinishesInTime() {
        GoEngine e = score(CROWDED); // throws once the engine's 2.5 s are over
        for (int y = 1; y <= 19; y++)
            for (int x = 1; x <= 19; x++)
                assertTrue(Character.isLetter(e.charAt(x, y)));
    }

    @Test
    public void undoMoveRestoresCaptureAndKo() {
        GoEngine e = new GoEngine();
        // Black (3,2) (2,3) (3,4) and white (4,2) (3,3) (5,3) (4,4): a ko at (4,3)/(3,3).
        int[][] stones = {{3, 2, 1}, {2, 3, 1}, {3, 4, 1}, {4, 2, 2}, {3, 3, 2}, {5, 3, 2}, {4, 4, 2}};
        for (int[] s : stones)
            e.setStone(s[0], s[1], s[2]);
        e.startGame(1);
        // Taken before any move so the undo can be checked against it.
        long hash = e.hashKey;
        // Black at (4,3) takes the single white stone at (3,3).
        assertEquals(1, e.playMove(4, 3));
        assertEquals(0, e.colorAt(3, 3));
        assertEquals(1, e.captureCounts[0]);
        assertEquals(-3, e.playMove(3, 3)); // the immediate recapture is a ko
        // The refused recapture changed nothing, so one undo returns to the start.
        e.undoMove();
        assertEquals(hash, e.hashKey);
        assertEquals(1, e.turn);
        assertEquals(2, e.colorAt(3, 3));
        assertEquals(0, e.colorAt(4, 3));
        assertEquals(0, e.captureCounts[0]);
        // The restored white stone again has one liberty, at (4,3).
        assertEquals(1, e.chainAt(new java.awt.Point(3, 3)).libertyCount());
        assertEquals(1, e.playMove(4, 3)); // the restored chains capture again
    }
}
