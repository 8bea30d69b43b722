package unnamed;

/**
* Contains static methods for searching a codebook.
*/
public class CodebookSearch {

  /**
   * Finds the best fit in a one-dimensional codebook
   * for the given scalar - just one nearest neighbour search.
   * 
   * @return the index of the entry that fits best
   */
  public static final int nearestIndex(
      float input,
      float[] codebook,
      int codebooksize) {
    float dist = 0f;
    int best = 0;
    for (int row = 0; row < codebooksize; row++) {
      float tmp = input - codebook[row];
      tmp *= tmp;
      // The first row always sets the starting distance; on a tie the earlier row wins. A codebook
      // size of 0 returns 0.
      if (row == 0 || tmp < dist) {
        dist = tmp;
        best = row;
      }
    }
    return best;
  }

  /**
   * Finds the size best rows of the codebook for the input and keeps them
   * sorted by distance, using insertion sort.
   */
  public static final void searchBest(
      float[] codebook,
      int index,
      float[] input,
      int order,
      int length,
      float[] energy,
      int size,
      int[] best,
      float[] distance) {
    int in = 0;
    // Stores how many entries there are, but may be less
    // than size when only few (like just one) entries have been inserted.
    int filled = 0;
    for (int row = 0; row < length; row++) {
      float tmp = 0f;
      // Half the row energy minus the dot product ranks rows like squared distance, because the
      // input's own energy is the same for every row.
      tmp = energy[row] * (1f / 2f);
      for (int col = 0; col < order; col++) {
        // The input is read row after row, so it must hold length * order values; index into the
        // codebook does not advance per row.
        tmp -= codebook[index + col] * input[in++];
      }
      // The first size rows are always inserted; after that a row must beat the current worst
      // distance.
      if (row < size || tmp < distance[size - 1]) {
        int bubble = size - 1;
        // While fewer than size entries are filled, empty slots are shifted without comparing
        // their stale distances.
        while (bubble >= 1 && (bubble > filled || tmp < distance[bubble - 1])) {
          distance[bubble] = distance[bubble - 1];
          best[bubble] = best[bubble - 1];
          bubble--;
        }
        distance[bubble] = tmp;
        best[bubble] = row;
        filled++;
      }
    }
  }

  /**
   * Like searchBest, but matches each row with either sign;
   * a negated match adds length to the stored index.
   */
  public static final void searchBestSigned(
      float[] codebook,
      int index,
      float[] input,
      int order,
      int length,
      float[] energy,
      int size,
      int[] best,
      float[] distance) {
    int in = 0;
    // Stores how many entries there are, but may be less
    // than size when only few (like just one) entries have been inserted.
    int filled = 0;
    for (int row = 0; row < length; row++) {
      boolean neg = false; // If the sign is negative
      float tmp = 0f;
      for (int col = 0; col < order; col++) {
        tmp -= codebook[index + col] * input[in++];
      }
      // The sign is chosen so the correlation term is always non-positive, meaning the negated row
      // is used whenever it fits better.
      if (tmp > 0) {
        neg = true;
        tmp = -tmp;
      }
      tmp += 0.5 * energy[row];
      if (row < size || tmp < distance[size - 1]) {
        int bubble = size - 1;
        while (bubble >= 1 && (bubble > filled || tmp < distance[bubble - 1])) {
          distance[bubble] = distance[bubble - 1];
          best[bubble] = best[bubble - 1];
          bubble--;
        }
        distance[bubble] = tmp;
        best[bubble] = row;
        filled++;
        // Indices from length upward mean the negated row; callers must subtract length to get the
        // codebook row.
        if (neg)
          best[bubble] += length;
      }
    }
  }
}
