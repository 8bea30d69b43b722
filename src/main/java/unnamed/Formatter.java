package unnamed;

/**
 * Small helpers on colors, ranks and move numbers.
 */
public class Formatter {
    /** The other color: 0 and 1 swap. */
    public static int opponent(int color) {
        // Only meaningful for 0 and 1; other values are not checked.
        return 1 - color;
    }

    public static int getOpponent(int color) {
        return opponent(color);
    }

    /**
     * Formats a rank value in hundredths of a rank, 0 being 1 dan, on the scale of SGF ranks:
     * "30k".."1k", then "1d" and up. A value of 0 gives an empty string unless includeZero is set.
     *
     * @param names the messages asking (not used)
     * @param compact not used: the hundredths are always left out
     */
    public static String format(Object names, int value, boolean compact, boolean includeZero) {
        if (value == 0 && !includeZero)
            return "";
        // floorDiv rounds down, so -1..-100 give "1k" and 0..99 give "1d"; -150 gives -2, "2k".
        int rank = Math.floorDiv(value, 100);
        return rank < 0 ? -rank + "k" : rank + 1 + "d";
    }

    /** Formats a move number. */
    public static String formatPosition(int moveNumber) {
        return Integer.toString(moveNumber);
    }
}
