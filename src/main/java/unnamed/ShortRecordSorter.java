/*
 * Sorts a flat short array in place as consecutive fixed-length records, ordered lexicographically
 * by signed short values, using a recursive quicksort that partitions around the middle record.
 * sort stores the record length and a pivot buffer in fields that quickSort, compareRecord and
 * swapRecords all read. Because of this, quickSort works only after sort has set them, and one
 * instance cannot run two sorts at once.
 */
package unnamed;

public class ShortRecordSorter {
    public int recordSize;
    public short[] pivot;

    /**
     * Returns -1, 0 or 1 for the record at index against the pivot, decided by the first differing
     * short. For example, record {2, 7} against pivot {2, 5} gives 1.
     */
    private int compareRecord(short[] array, int index) {
        int code;
        int offset = index * this.recordSize;
        int i = 0;
        while (true) {
            if (i < this.recordSize) {
                if (array[offset] > this.pivot[i]) {
                    code = 1;
                    break;
                } else if (array[offset] < this.pivot[i]) {
                    code = -1;
                    break;
                } else {
                    offset++;
                    i++;
                }
            } else {
                code = 0;
                break;
            }
        }
        return code;
    }

    private void swapRecords(short[] array, int a, int b) {
        if (a == b) {
            return;
        }
        int rawIndexA = a * this.recordSize;
        int rawIndexB = b * this.recordSize;
        int i = 0;
        while (i < this.recordSize) {
            short temp = array[rawIndexA];
            array[rawIndexA] = array[rawIndexB];
            array[rawIndexB] = temp;
            rawIndexB++;
            i++;
            rawIndexA++;
        }
    }

    public void quickSort(short[] array, int low, int high) {
        int lowBoundary = low;
        int highBoundary = high;
        if (high > low) {
            // The middle record is copied out because swaps move records, and the partition needs
            // a pivot value that stays fixed.
            int middleIndex = ((low + high) / 2) * this.recordSize;
            for (int i = 0; i < this.recordSize; i++) {
                this.pivot[i] = array[middleIndex];
                middleIndex++;
            }
            while (lowBoundary <= highBoundary) {
                while (lowBoundary < high && compareRecord(array, lowBoundary) < 0) {
                    lowBoundary++;
                }
                while (highBoundary > low && compareRecord(array, highBoundary) > 0) {
                    highBoundary--;
                }
                // Records equal to the pivot stop both scans and are swapped too. After the loop,
                // highBoundary < lowBoundary splits the range into two parts that are sorted
                // recursively.
                if (lowBoundary <= highBoundary) {
                    swapRecords(array, lowBoundary, highBoundary);
                    lowBoundary++;
                    highBoundary--;
                }
            }
            if (low < highBoundary) {
                quickSort(array, low, highBoundary);
            }
            if (lowBoundary < high) {
                quickSort(array, lowBoundary, high);
            }
        }
    }

    /**
     * recordSize is the record length in shorts and size is the number of records. For example,
     * sort(a, 3, 4) orders twelve shorts as four triples. A size of 0 or 1 leaves the array
     * unchanged.
     */
    public void sort(short[] array, int recordSize, int size) {
        this.recordSize = recordSize;
        this.pivot = new short[this.recordSize];
        quickSort(array, 0, size - 1);
    }
}
