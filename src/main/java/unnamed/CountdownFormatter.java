/*
 * A clock preset to a fixed remaining time that formats times as minutes and seconds. reset
 * restores the preset through setMillis, and the constructor calls reset.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

public class CountdownFormatter extends TimedClock {
    private final long remainingMillis;

    public CountdownFormatter(long remainingMillis) {
        this.remainingMillis = remainingMillis;
        reset();
    }

    public String getName() {
        return formatTime(tickTo(0));
    }

    public String formatTime(long clock) {
        // Truncates to whole seconds, then splits them: 125000 ms gives 125 s, shown as 2 and 5.
        int remaining = (int)(clock / 1000);
        return Strings.formatMessage(
            -900134593, new Object[] {
            new Integer(remaining / 60),
            new Integer(remaining % 60)
            }
        );
    }

    public void reset() {
        setMillis(remainingMillis);
    }

    public Collection getSettingTexts() {
        return Collections.singleton(formatTime(remainingMillis));
    }
}
