/*
 * Lists the ways games can be ordered, with helpers that sort the choices into reversed and
 * date-based groups.
 */
package app.league.model;

public enum SortOrder {

    ORDER_NORMAL, ORDER_DATE, ORDER_REVERSED, ORDER_NORMAL_DATE, ORDER_REVERSED_DATE;

    public static boolean isReversed(SortOrder sortOrder) {
        return sortOrder == SortOrder.ORDER_REVERSED || sortOrder == SortOrder.ORDER_REVERSED_DATE;
    }

    /**
     * ORDER_DATE counts as neither date order nor reversed in these helpers.
     */
    public static boolean isDateOrder(SortOrder sortOrder) {
        return sortOrder == SortOrder.ORDER_NORMAL_DATE || sortOrder == SortOrder.ORDER_REVERSED_DATE;
    }

}
