/*
 * An immutable time range with both ends inclusive, plus helpers to test a time against an array
 * of ranges and to read such an array from a stream.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public class TimeSpan {

    public final long start, end;

    public TimeSpan(final long start, final long end) {
        this.start = start;
        this.end = end;
    }


    public static boolean contains(final long time, final TimeSpan[] spans) {
        // A null or empty array contains nothing. The scan runs from the end, which does not
        // change the result.
        if (spans == null || spans.length == 0)
            return false;
        for (int i = spans.length - 1; i >= 0; --i)
            if (spans[i].start <= time && spans[i].end >= time)
                return true;
        return false;
    }

    public static TimeSpan[] readSpans(final DataInput in) throws IOException {
        // The count is an unsigned byte, 0 to 255, and each span follows as two longs, start then
        // end.
        final int count = in.readByte() & 0xFF;
        TimeSpan[] timeSpans;

        if (count == 0)
            timeSpans = null;
        else {
            timeSpans = new TimeSpan[count];
            for (int i = 0; i < count; ++i) {
                final long start = in.readLong();
                timeSpans[i] = new TimeSpan(start, in.readLong());
            }
        }
        return timeSpans;
    }

    private static final TimeSpan[] NONE = {};

}
