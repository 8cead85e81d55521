/*
 * Maps each of three datatransport priorities to 0, 1 or 2 and back. The static block fills
 * valueByPriority first and then mirrors each entry into priorityBySensorValue, so the two lookups
 * always agree.
 */
package unnamed;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.android.datatransport.Priority;

import java.util.EnumMap;

/**
 * Maps each Priority to a fixed integer value and back.
 */
public final class PriorityMapper {

    private static SparseArray<Priority> priorityBySensorValue = new SparseArray<>();
    private static EnumMap<Priority, Integer> valueByPriority = new EnumMap<>(Priority.class);

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        for (Priority priority : valueByPriority.keySet()) {
            priorityBySensorValue.append(valueByPriority.get(priority), priority);
        }
    }

    @NonNull
    public static Priority priorityFromValue(int value) {
        // An int outside 0–2 has no entry and throws IllegalArgumentException. Likewise, a
        // Priority missing from the static block makes valueFromPriority throw
        // IllegalStateException.
        Priority priority = priorityBySensorValue.get(value);
        if (priority == null) {
            throw new IllegalArgumentException(MiscUtil.concatInt("Unknown Priority for value ", value));
        }

        return priority;
    }

    public static int valueFromPriority(@NonNull Priority priority) {
        Integer value = valueByPriority.get(priority);
        if (value == null) {
            throw new IllegalStateException(MiscUtil.concatObject("PriorityMapping is missing known Priority value ", priority));
        }

        return value;
    }

}
