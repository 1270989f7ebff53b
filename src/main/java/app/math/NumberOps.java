package app.math;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/** Bounds and ranges of numbers, as kotlin.ranges has them. */
public class NumberOps {
    /** The greater of value and minimum. */
    public static int atLeast(int value, int minimum) {
        return RangesKt.coerceAtLeast(value, minimum);
    }

    public static long atLeast(long value, long minimum) {
        return RangesKt.coerceAtLeast(value, minimum);
    }

    /** The smaller of value and maximum. */
    public static int atMost(int value, int maximum) {
        return RangesKt.coerceAtMost(value, maximum);
    }

    public static long atMost(long value, long maximum) {
        return RangesKt.coerceAtMost(value, maximum);
    }

    /** value kept within min..max; throws IllegalArgumentException when min > max. */
    public static long clamp(long value, long min, long max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /** start up to, not including, endExclusive (empty when endExclusive <= start). */
    public static IntRange range(int start, int endExclusive) {
        return RangesKt.until(start, endExclusive);
    }
}
