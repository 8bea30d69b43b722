/*
 * Compares two sides and returns a result code: 1 when the first score is higher, 2 when the
 * second is higher, 3 when they are equal, 9 when both biases are at least 100, and 4, 5 or 6 from
 * the handicap comparisons. Each score is grade + bias + WEIGHTS[count] − contest, with a
 * non-negative bias zeroed when that side's count is 0. The static flagged is set to 1 whenever
 * both counts are 0 and is shared by all callers; the constructor resets it.
 */
package unnamed;

public class SemeaiTable {

    public static int flagged = 0;

    /**
     * Indexed by each side's count, so counts must lie between 0 and 9.
     */
    public static final int[] WEIGHTS = { 0, 1, 2, 3, 5, 8, 12, 17, 30, 30 };

    public SemeaiTable() {
        flagged = 0;
    }

    public static int evaluate(final int firstGrade, final int first, final int firstContest,
            final int firstBias, final int secondGrade, final int second, final int secondContest,
            final int secondBias, final int handicap) {
        int firstTest = firstBias, secondTest = secondBias;

        if (first == 0 && second == 0)
            flagged = 1;

        if (firstTest >= 100 && secondTest >= 100)
            return 9;
        if (first == 0 && firstTest >= 0)
            firstTest = 0;
        if (second == 0 && secondTest >= 0)
            secondTest = 0;

        // For example, grade 2, count 3, contest 1 and bias 0 give 2 + 0 + 3 − 1 = 4.
        int firstScore = firstGrade + firstTest + WEIGHTS[first] - firstContest;
        int secondScore = secondGrade + secondTest + WEIGHTS[second] - secondContest;

        // Without a handicap, a score of 1 or less decides at once, and the first side is checked
        // first.
        if (handicap == 0) {
            if (firstScore <= 1)
                return 2;
            if (secondScore <= 1)
                return 1;
        }

        // Handicap 1 with both counts 0 skips this block and uses the plain comparison at the end.
        if (handicap != 0 && (handicap != 1 || first != 0 || second != 0)) {
            // For example, handicap 2 and both scores 5: 5 − 2 + 1 = 4 is below 5 in both
            // directions, so the result is 4.
            if (first == 0 && second == 0)
                return firstScore - handicap + 1 > secondScore ? 1
                        : firstScore - handicap + 1 == secondScore ? 5
                                : secondScore - handicap + 1 > firstScore ? 2
                                        : secondScore - handicap + 1 == firstScore ? 6 : 4;

            if (first != 0 && second != 0) {
                // Equal grades, or both below 4, use the plain handicap comparison.
                if (first != second && (first >= 4 || second >= 4)) {
                    if (first < second)
                        firstScore -= handicap;
                    else
                        secondScore -= handicap;
                    return firstScore > secondScore ? 1 : secondScore > firstScore ? 2 : 3;
                }
                return firstScore - handicap > secondScore ? 1
                        : firstScore - handicap == secondScore ? 5
                                : secondScore - handicap > firstScore ? 2
                                        : secondScore - handicap == firstScore ? 6 : 4;
            }

            // With exactly one count at 0, the handicap is taken from the side whose count is 0.
            if (first == 0)
                firstScore -= handicap;
            else
                secondScore -= handicap;
            return firstScore > secondScore ? 1 : secondScore > firstScore ? 2 : 3;
        }

        return firstScore > secondScore ? 1 : secondScore > firstScore ? 2 : 3;
    }

}
