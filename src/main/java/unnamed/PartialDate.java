/*
 * Holds a date whose month and day may be absent (stored as zero). It parses such dates from
 * dash-separated text, where a missing year, or a missing year and month, is taken from another
 * date. It prints the date back either in full or as only the fields that differ from a reference
 * date. The setters keep the rule that a nonzero day needs a nonzero month, and they clear the
 * cached display text. getText rebuilds that text lazily with one of three shared SimpleDateFormat
 * patterns, chosen by precision and applied to the Date from toDate.
 */
package unnamed;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class PartialDate {

    /**
     * Each choice slot prints nothing for 0 (or any value below 1), and the padded number plus a
     * trailing dash for 1 or more, so 2023, 5, 0 becomes "2023-05-".
     */
    private static final MessageFormat dateFormat = new MessageFormat("{0,choice,0#|1#{0,number,0000}-}{1,choice,0#|1#{1,number,00}-}{2,choice,0#|1#{2,number,00}-}");
    /**
     * Shared by all instances and built on the first constructor call; index 0 is used when month
     * is zero, 1 when only day is zero, 2 otherwise.
     */
    private static SimpleDateFormat[] formats = null;
    private int year;
    private int month;
    private int day;
    /**
     * Cached result of getText; null means it must be rebuilt, which the setters force on any real
     * change.
     */
    private String text;
    /**
     * Per-instance calendar, also used by the parser for the day-of-month maximum; toDate
     * overwrites only year, month and day, so other fields keep their values from construction.
     */
    private GregorianCalendar calendar = new GregorianCalendar();

    /**
     * Leaves text as the empty string rather than null, so getText returns "" until a setter
     * changes a value.
     */
    public PartialDate() {
        if (formats == null) {
            formats = createFormats();
        }
        year = 0;
        month = 0;
        day = 0;
        text = "";
    }

    public PartialDate(String string, PartialDate defaultDate)
            throws ParseException {
        if (formats == null) {
            formats = createFormats();
        }
        // Fields go into date[0..2] as year, month and day, and index counts filled slots; a short
        // first field reserves slot 0 with a zero year, so "05-12" yields {0,5,12} with index 3.
        int[] date = new int[3];
        int index = 0;
        // Empty tokens are skipped, so a leading dash adds no field; the shorthand case is
        // recognised by a short first field, not by the dash itself.
        StringTokenizer st = new StringTokenizer(string, "-");
        while (st.hasMoreElements()) {
            if (index >= 3) {
                throw new ParseException("Too many fields in date " + string, 0);
            }
            String tmp = st.nextToken();
            if (tmp.length() == 4) { // 4 digits, it's a year
                if (index != 0) {
                    throw new ParseException("Year not first in " + string, 0);
                }
            } else if (tmp.length() > 2 || tmp.length() <= 0) {
                throw new ParseException("Odd field " + tmp, 0);
            } else if (index == 0) {
                date[index++] = 0;
            }
            try {
                date[index++] = Integer.parseInt(tmp);
            } catch (NumberFormatException nfe) {
                throw new ParseException("Odd field " + tmp, 0);
            }
        }
        if (index < 1) {
            throw new ParseException("Empty date", 0);
        } else if (date[0] == 0) { // Starts with dash, so short hand
            if (defaultDate == null) {
                throw new ParseException("Can't make a shortcut with no prev", 0);
            } else if (index == 2 && defaultDate.month > 0) {
                // Two slots ("-12") mean a month when defaultDate has no day, otherwise a day in
                // defaultDate's month: with default 2023-05-01, "-12" becomes 2023-05-12. A single
                // field with a default lacking a month is rejected below.
                if (defaultDate.day == 0) {
                    date[0] = defaultDate.year;
                } else {
                    date[2] = date[1];
                    date[0] = defaultDate.year;
                    date[1] = defaultDate.month;
                    index = 3;
                }
            } else if (index != 3) {
                throw new ParseException("Invalid shortcut " + string, 0);
            } else {
                date[0] = defaultDate.year;
            }

        }
        year = date[0];
        month = date[1];
        day = date[2];
        // Runs after shorthand expansion, so borrowed fields are checked too; the day is checked
        // only against the calendar's largest day of any month, so 2023-02-31 passes.
        if (index >= 2 && (month < 1 || month > 12)) {
            throw new ParseException("Bad month in " + string, 0);
        } else if (index == 3 && (day < 1 || day > calendar.getMaximum(Calendar.DAY_OF_MONTH))) {
            throw new ParseException("Bad day in " + string, 0);
        }
    }

    /**
     * Fields equal to p's are zeroed so the choice format drops them, and the month is dropped
     * only when the year also matches. With this 2023-05-12 and p 2023-05-01 the result is "12";
     * with p 2022-05-12 it is "2023-05-12".
     */
    public String formatRelativeTo(PartialDate p) {
        Object[] args = new Object[3];
        StringBuffer sb = new StringBuffer();
        if (p == null) {
            args[0] = new Integer(year);
            args[1] = new Integer(month);
            args[2] = new Integer(day);
        } else {
            int print = 0;
            if (year == p.year) {
                args[0] = new Integer(0);
            } else {
                args[0] = new Integer(year);
                print = 1;
            }
            if (month == p.month && year == p.year) {
                args[1] = new Integer(0);
            } else {
                args[1] = new Integer(month);
                print |= month > 0 ? 1 : 0;
            }
            args[2] = new Integer(day);
            print |= day > 0 ? 1 : 0;
            // print stays 0 when year and month match p and day is 0, or when the year matches and
            // both month and day are 0.
            if (print == 0) {
                return null;
            }
        }
        sb.append(dateFormat.format(args)); //Reuse the date formatter
        // Also reached with p null when all three fields are zero.
        if (sb.length() == 0) {
            return null;
        }
        sb.setLength(sb.length() - 1); //Remove that last dash
        return sb.toString();
    }

    /**
     * Compares year, then month, then day, with zero sorting first, so 2023 with no month is
     * before 2023-01; throws if date is null.
     */
    public boolean isBefore(PartialDate date) {
        return year < date.year || (year == date.year && (month < date.month || (month == date.month && day < date.day)));

    }

    /**
     * Ordered to match the choice in getText: entry 0 for year-only values, 1 for year and month,
     * 2 for full dates.
     */
    public SimpleDateFormat[] createFormats() {
        return new SimpleDateFormat[]{
                    new SimpleDateFormat(Strings.getMessage(-478254164)),
                    new SimpleDateFormat(Strings.getMessage(-478254163)),
                    new SimpleDateFormat(Strings.getMessage(-478254162))};
    }

    public String getText() {
        if (text == null) {
            SimpleDateFormat sdf;
            if (month == 0) {
                sdf = formats[0];
            } else if (day == 0) {
                sdf = formats[1];
            } else {
                sdf = formats[2];
            }
            // Formats once per change; later calls return the cached string.
            text = sdf.format(toDate());
        }
        return text;
    }

    public Date toDate() {
        calendar.set(Calendar.YEAR, year);
        // Month is stored 1-based and Calendar months are 0-based, so 5 maps to MAY; a zero month
        // and zero day default to January and 1, so a year-only value still yields a valid Date.
        calendar.set(Calendar.MONTH, (month == 0 ? Calendar.JANUARY : month - 1 + Calendar.JANUARY));
        calendar.set(Calendar.DAY_OF_MONTH, (day == 0 ? 1 : day));
        return calendar.getTime();
    }

    public int getYear() {
        return year;
    }

    /**
     * Setters mark text stale only when the value actually changes, and they do no range checks.
     */
    public void setYear(int year) {
        if (this.year != year) {
            this.year = year;
            text = null;
        }
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        if (this.month != month) {
            this.month = month;
            // Clearing the month also clears the day, so a nonzero day always comes with a nonzero
            // month.
            if (this.month == 0) {
                day = 0;
            }
            text = null;
        }
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        if (this.day != day) {
            this.day = day;
            if (this.day != 0 && this.month == 0) {
                month = 1; // Default to jan, if we don't have a month we can't have a day
            }
            text = null;
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DateInfo");
        sb.append('[');
        sb.append("year=").append(year);
        sb.append(", month=").append(month);
        sb.append(", day=").append(day);
        sb.append(']');
        return sb.toString();
    }
}
