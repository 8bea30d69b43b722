package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Eye values in quarters from the cell codes GoEngine.evaluateScoreAt writes (bits 0..1 cells of
 * the space next to it, 2..3 open sides, 4..7 firmness, 8 an enemy stone).
 */
public class SequenceSearcherTest {

    private static int search(int... codes) {
        // Twelve slots; unused ones stay zero, and the count of codes is passed on.
        short[] key = new short[12];
        for (int i = 0; i < codes.length; i++)
            key[i] = (short) codes[i];
        return new SequenceSearcher().search(false, codes.length, key);
    }

    @Test
    public void judgesSmallClosedEyeSpaces() {
        // 64 is firmness 4 in bits 4..7; 65 adds one cell, 66 two, +256 an enemy stone and +4 one
        // open side.
        assertEquals(4, search(64));                 // one sound point
        assertEquals(0, search(0));                  // a false eye
        assertEquals(6, search(65, 66, 65));         // straight three: the move there decides
        assertEquals(4, search(65, 66 + 256, 65));   // ... and an enemy stone on its key point
        assertEquals(8, search(65, 66, 66, 65));     // straight four: two eyes
        assertEquals(4, search(66, 66, 66, 66));     // square four
        assertEquals(6, search(65, 65, 65, 65, 64 + 4)); // cross five (centre reads 4 in bits 0..3)
        assertEquals(-1, search(65, 66, 65 + 4));    // an open side is not a closed eye space
    }
}
