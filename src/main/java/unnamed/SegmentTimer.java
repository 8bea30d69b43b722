/*
 * A countdown clock made of a start phase followed by count periods, in one of two modes. In
 * non-repeating mode timeLeft covers the whole remaining time, and currentCount and timeLeftAt
 * derive the period number and the time within the period from it. In repeating mode timeLeft
 * covers only the start phase plus one period, and remaining counts the periods separately,
 * dropping on uncertain advances and refilling to count. reset, advanceTo and advance all go
 * through the parent's time-left setters and keep timeLeft and remaining consistent.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class SegmentTimer extends TimedClock {

    private final long start;
    private final long period;
    private final int count;
    private int remaining;
    private final boolean repeating;

    public SegmentTimer(final long start, final long period, final int count,
            final boolean repeating) {
        this.start = start;
        this.period = period;
        this.count = count;
        this.repeating = repeating;

        reset();
    }

    public final void advanceSeconds(final double seconds, final int count) {
        // Seconds are converted to milliseconds with truncation: 1.5 becomes 1500.
        advanceTo((long)(seconds * 1000), count);
    }

    /**
     * Non-repeating adds the periods still to come: all of them for count 0, otherwise count − 1.
     * Repeating adds one period only for count 0, and passes uncertain only when remaining changed
     * and the time equals timeLeft.
     */
    public void advanceTo(final long time, final int count) {
        boolean uncertain = false;
        long millis = time;

        if (repeating) {
            if (remaining != count)
                uncertain = true;
            remaining = count;

            if (count == 0)
                millis += period;

            if (millis != timeLeft)
                uncertain = false;
        } else
            millis += period * (count == 0 ? this.count : count - 1);

        super.setTimeLeft(millis, uncertain);
    }


    public String getName() {
        return formatTime(getTimeLeft(), currentCount());
    }

    public long timeLeftAt(final long millis) {
        // Non-repeating values within the periods reduce to the time in the current period, where
        // an exact boundary counts as a full period: with period 30000, 41000 gives 11000 and
        // 60000 gives 30000. Above count × period they give the start time left, so count 5 and
        // 170000 give 20000.
        long value = tickTo(millis);
        if (value == 0)
            return 0;

        if (repeating) {
            if (remaining == 0)
                value -= period;
        } else if (value <= this.count * period) {
            value %= period;
            if (value == 0)
                value = period;
        } else
            value -= count * period;
        return value;
    }

    private String formatTime(final long time, final int count) {
        int base;

        if (count == 0)
            base = -900134593;
        else if (repeating)
            base = -1337055798;
        else
            base = -1337055797;

        // Seconds are rounded up, so 1 ms shows as 0:01 and 61000 shows as 1:01.
        final int seconds = (int)((time + 999) / 1000);
        return Strings.formatMessage(base, new Object[] { new Integer(seconds / 60),
                new Integer(seconds % 60), new Integer(count) });
    }

    public Collection getSettingTexts() {
        final ArrayList list = new ArrayList();

        // The texts are the start time, the period with its count, and for non-repeating clocks
        // the period again with count 0.
        list.add(formatTime(start, 0));

        list.add(formatTime(period, count));

        if (!repeating)
            list.add(formatTime(period, 0));
        return list;
    }


    /**
     * Non-repeating with uncertain set rounds timeLeft up to a whole period while within the
     * periods. With period 30000, 41000 becomes 60000.
     */
    public void advance(final long millis, final boolean uncertain) {
        super.advance(millis, uncertain);
        if (repeating) {
            // When the start phase has ended in repeating mode, the period count is refilled.
            if (remaining == 0 && timeLeft < period)
                remaining = count;

            if (uncertain && remaining > 0) {
                --remaining;

                // When the last period is used up while time is still left, both the count and
                // timeLeft restart at a full period.
                if (remaining == 0 && timeLeft > 0) {
                    remaining = count;
                    timeLeft = period;
                }
            }
        } else if (uncertain && timeLeft < period * count)
            timeLeft = (timeLeft + period - 1) / period * period;
    }

    /**
     * Gives the periods left, rounded up: timeLeft 41000 with period 30000 gives 2. It gives 0
     * while timeLeft is above count × period.
     */
    public int currentCount() {
        if (repeating)
            return remaining;
        final long value = timeLeft;
        return value > count * period ? 0 : (int)((value + period - 1) / period);
    }


    public void reset() {
        final int oldRemaining = remaining;

        // A start of 0 means there is no start phase, so the periods count from full immediately.
        remaining = start == 0 ? count : 0;

        super.setTimeLeft(repeating ? start + period : start + period * count, repeating
                && remaining != oldRemaining);
    }


    public void readState(final DataInput in) throws IOException {
        super.readState(in);
        if (repeating)
            remaining = in.readByte() & 0xFF;
    }

    public void setMillis(final long mill) {
        // This clock does not accept a direct millisecond setting; every call throws.
        throw new RuntimeException();
    }

    public boolean isValid() {
        // Non-repeating clocks are valid once tickTo(0) is no more than count × period, that is,
        // once the start phase is over.
        return repeating ? remaining != 0 : tickTo(0) <= count * period;
    }
}
