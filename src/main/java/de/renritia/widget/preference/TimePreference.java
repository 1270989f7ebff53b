package de.renritia.widget.preference;

/**
 * The notification time window preference. Its value holds the start and the end of the window as
 * "HH:mm-HH:mm", for example "08:00-22:00"; outside the window notifications are quiet.
 */
public class TimePreference {

    private static final String SEPARATOR = "-";

    /** "08:00-22:00" gives "08:00". */
    public static String getStartPart(String value) {
        return value.split(SEPARATOR)[0];
    }

    /** "08:00-22:00" gives "22:00". */
    public static String getEndPart(String value) {
        return value.split(SEPARATOR)[1];
    }

    /** "22:30" gives 22. */
    public static int parseHour(String time) {
        return Integer.parseInt(time.split(":")[0].trim());
    }

    /** "22:30" gives 30. */
    public static int parseMinute(String time) {
        return Integer.parseInt(time.split(":")[1].trim());
    }
}
