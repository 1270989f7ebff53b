package app.util;

import android.util.Log;

/**
 * The app's logger: a thin wrapper on android.util.Log. The source is an object or a class; its
 * simple name is the tag, the method name prefixes the message.
 */
public final class Logger {

    private Logger() {
    }

    private static String tag(Object src) {
        Class<?> c = src instanceof Class ? (Class<?>) src : src == null ? Logger.class : src.getClass();
        return c.getSimpleName().isEmpty() ? c.getName() : c.getSimpleName();
    }

    public static void log(Object src, String method, String msg) {
        Log.d(tag(src), method + ": " + msg);
    }

    public static void debug(Object src, String method, String msg) {
        Log.d(tag(src), method + ": " + msg);
    }

    public static void debugFrom(Object src, String method, String msg) {
        debug(src, method, msg);
    }

    public static void info(Object src, String method, String msg) {
        Log.i(tag(src), method + ": " + msg);
    }

    public static void warn(Object src, String method, String msg) {
        Log.w(tag(src), method + ": " + msg);
    }

    public static void logClass(Class<?> src, String method, String msg) {
        log(src, method, msg);
    }

    public static void logStatic(Class<?> src, String method, String msg) {
        log(src, method, msg);
    }

    /** Configuration and background-work messages. */
    public static void logcfg(Object src, String method, String msg) {
        Log.v(tag(src), method + ": " + msg);
    }
}
