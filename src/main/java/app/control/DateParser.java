/*
 * Turns timestamp strings into Calendar values, returning null for empty or unparseable input;
 * every call reuses one lazily created formatter.
 */
package app.control;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateParser {

    private static SimpleDateFormat formatter;

    private static SimpleDateFormat getFormatter() {
        if (formatter == null) {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
        }
        return formatter;
    }

    public static Calendar parseDate(String dateString) {
        if (TextUtils.isEmpty(dateString))
            return null;

        Calendar calendar = GregorianCalendar.getInstance();
        String firstAttempt = dateString.replace("Z", "+00:00");
        try {
            // After Z becomes "+00:00" at index 19, removing the colon at index 22 leaves "+0000",
            // the offset form the formatter's Z pattern parses; strings under 23 characters throw
            // here and yield null.
            String secondAttempt = firstAttempt.substring(0, 22) + firstAttempt.substring(23);  // to get rid of the ":"
            calendar.setTime(getFormatter().parse(secondAttempt));
        } catch (Exception ignored) {
            return null;
        }
        return calendar;
    }

}
