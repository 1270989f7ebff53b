/*
 * Holds three consecutive integer resource id constants, each one above the last.
 */
package app.res.ids;

/** Resource id constants. */
public final class DimenResourceIds {
    public static final int firstDimen = 2131165341;
    public static final int secondDimen = 2131165342;
    public static final int thirdDimen = 2131165343;
}
