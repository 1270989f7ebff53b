package app.startup.factory;

/** Holds a resource id constant. */
public final class DefaultStyleIds {

  /**
   * Generated resource id; its value changes whenever the resources are rebuilt.
   */
  public static final int defaultStyleId = 2131820654;
}
