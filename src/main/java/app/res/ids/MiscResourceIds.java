package app.res.ids;

/** Resource id constants. */
public final class MiscResourceIds {
    /**
     * Only the declared value is given here; what it refers to is not defined in this class.
     */
    public static final int resourceId = 2130969392;
}
