/*
 * Thin wrappers around android.util.Log that prefix every tag with TransportRuntime., so a class
 * name of Uploader logs under TransportRuntime.Uploader.
 */
package app.logging;

import android.util.Log;

/** Utility class for common debug and error logging in the Transport scope. */
public final class TransportLog {

  public static void error(String className, String text, Throwable exception) {
    Log.e(tag(className), text, exception);
  }

  public static void warn(String className, String text, Object result) {
    // text is a format string with result as its only argument; a missing placeholder just drops
    // result, while extra placeholders throw.
    Log.w(tag(className), String.format(text, result));
  }

  public static void debug(String className, String text, Object result) {
    Log.d(tag(className), String.format(text, result));
  }

  public static void info(String className, String text) {
    Log.i(tag(className), text);
  }

  public static void debugWithArgs(String className, String text, Object... args) {
    Log.d(tag(className), String.format(text, args));
  }

  private static String tag(String className) {
    return "TransportRuntime." + className;
  }
}
