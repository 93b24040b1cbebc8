// Stand-in for the sibling module, written from the project's calls: date formatting, parsing and
// comparison by day.
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

public class SWCDateTimeUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "EEE MMM dd HH:mm:ss zzz yyyy"};

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Parses the whole text with the pattern, strictly; a null or empty text does not parse. */
    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null || text.trim().isEmpty()) {
            throw new ParseException("no date: " + text, 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text.trim(), position);
        if (date == null || position.getIndex() != text.trim().length()) {
            throw new ParseException("not a date of pattern " + pattern + ": " + text, position.getErrorIndex());
        }
        return date;
    }

    /** Parses a date with time, a date, or the text of a java.util.Date. */
    public static Date parseDate(String text) throws ParseException {
        for (String pattern : PATTERNS) {
            try {
                return parseDate(text, pattern);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new ParseException("not a date: " + text, 0);
    }

    public static Date getTodayDateWithoutTime() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Whether the day of the first date is before the day of the second (false if either is null). */
    public static boolean dayBefore(Date date, Date other) {
        return date != null && other != null && day(date).isBefore(day(other));
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
