/*
 * Adds hasCalendarData to ControllerHost; CalendarController forwards its answer to
 * loadCalendarRows.
 */
package app.control;

public interface CalendarHost extends ControllerHost {
    boolean hasCalendarData();
}
