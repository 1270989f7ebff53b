/*
 * Converts between datatransport Priority values and integer codes through two lookup tables built
 * once in a static block. Unknown inputs throw instead of returning null.
 */
package priority;

import android.util.SparseArray;

import com.google.android.datatransport.Priority;

import java.util.HashMap;

public final class PriorityMapping {
    private static SparseArray<Priority> priorityByValue = new SparseArray<>();
    private static HashMap<Priority, Integer> valueByPriority = new HashMap<>();
    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);
        // The reverse table is filled from the forward map, so the two always agree, and only
        // three priorities are mapped.
        for (Priority priority : valueByPriority.keySet()) {
            priorityByValue.append(valueByPriority.get(priority), priority);
        }
    }

    /**
     * A Priority missing from the map raises IllegalStateException; for example, HIGHEST gives 2.
     */
    public static int toValue(Priority priority) {
        final Integer priorityValue = valueByPriority.get(priority);
        if (priorityValue == null)
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        return priorityValue;
    }

    /**
     * Codes other than 0, 1 and 2 raise IllegalArgumentException.
     */
    public static Priority fromValue(int priorityValue) {
        final Priority priority = priorityByValue.get(priorityValue);
        if (priority == null)
            throw new IllegalArgumentException("Unknown Priority for value " + priorityValue);
        return priority;
    }
}
