/*
 * Checks the min and max helpers, clampLong and toSpan in NumberUtils. clampLong rejects bounds
 * that are given in reverse order. toSpan(a, b) gives a half-open Kotlin IntRange, so (2, 5)
 * covers 2 to 4 and (3, 3) is empty.
 */
package app.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import kotlin.ranges.IntRange;

import org.junit.Test;

public class NumberUtilsTest {
    @Test
    public void boundsClampAndSpans() {
        assertEquals(5, NumberUtils.maxInt(3, 5));
        assertEquals(5L, NumberUtils.maxLong(5, 3));
        assertEquals(3, NumberUtils.minInt(3, 5));
        assertEquals(3L, NumberUtils.minLong(5, 3));
        assertEquals(10L, NumberUtils.clampLong(12, 0, 10));
        assertEquals(0L, NumberUtils.clampLong(-1, 0, 10));
        assertEquals(7L, NumberUtils.clampLong(7, 0, 10));
        assertThrows(IllegalArgumentException.class, () -> NumberUtils.clampLong(1, 5, 0));
        IntRange span = NumberUtils.toSpan(2, 5);
        assertEquals(2, span.getFirst());
        assertEquals(4, span.getLast());
        assertTrue(NumberUtils.toSpan(3, 3).isEmpty());
    }
}
