package app.math;

import kotlin.ranges.IntRange;

/**
 * Utility methods related to dealing with numbers.
 */
public final class NumberUtils extends NumberOps {
    public static int maxInt(int a, int b) {
        return NumberOps.atLeast(a, b);
    }

    public static long maxLong(long a, long b) {
        return NumberOps.atLeast(a, b);
    }

    public static int minInt(int a, int b) {
        return NumberOps.atMost(a, b);
    }

    public static long minLong(long a, long b) {
        return NumberOps.atMost(a, b);
    }

    public static long clampLong(long x, long min, long max) {
        return NumberOps.clamp(x, min, max);
    }

    /**
     * Builds a range over start up to, but not including, endExclusive.
     */
    public static IntRange toSpan(int start, int endExclusive) {
        return NumberOps.range(start, endExclusive);
    }
}
