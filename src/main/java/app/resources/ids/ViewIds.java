/*
 * Three int view ids; being constant variables, their values are compiled into every class that
 * reads them.
 */
package app.resources.ids;

/** View resource ids. */
public final class ViewIds {

  public static final int firstViewId = 2131361794;

  public static final int secondViewId = 2131361825;

  public static final int thirdViewId = 2131361837;
}
