/*
 * Keeps at most one alert per priority ordinal: the winner in current and the rest in a
 * SparseArray keyed by ordinal. Lower ordinals win, so pushing an item with a smaller ordinal
 * moves current into the array. A push with the same priority replaces current outright.
 */
package com.peltafen.widget.alert;

import android.util.SparseArray;

import androidx.annotation.NonNull;

public class AlertQueue {
    private SparseArray<AlertItem> items;
    private AlertItem current;

    private void putItem(@NonNull AlertItem item) {
        if (items == null) return;
        items.put(item.priority.ordinal(), item);
    }

    /**
     * Example: with current at ordinal 1, pushing ordinal 0 stores the old current under key 1 and
     * makes the new item current. Pushing ordinal 2 after that only stores it under key 2.
     */
    public AlertItem push(@NonNull AlertItem alert) {
        if (current == null || current.priority == alert.priority) current = alert;
        else {
            if (items == null) items = new SparseArray<>(3);
            if (current.isBelowItem(alert)) putItem(alert);
            else {
                putItem(current);
                current = alert;
            }
        }
        return current;
    }

    public AlertItem getCurrent() {
        return current;
    }

    public AlertItem peek() {
        return current != null ? current : getTopItem();
    }

    /**
     * Linear scan for the smallest key. The Short.MAX_VALUE branch is taken only when every key is
     * at least that large, and then the first entry is returned.
     */
    public AlertItem getTopItem() {
        if (items == null || items.size() == 0) return null;

        int minPriority = Short.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            if (items.keyAt(i) < minPriority) minPriority = items.keyAt(i);
        }

        return minPriority == Short.MAX_VALUE ? items.valueAt(0) : items.get(minPriority);
    }

    public void clearCurrent() {
        current = null;
    }

    public AlertItem removePriority(AlertItem.Priority priority) {
        if (current == null) return null;
        if (current.priority != priority) {
            if (items != null && items.size() > 0) items.remove(priority.ordinal());
        } else {
            if (items != null && items.size() > 0) {
                // The lowest remaining ordinal is promoted and deleted from the array, so it is
                // not held twice.
                current = getTopItem();
                items.remove(current.priority.ordinal());
            } else current = null;
        }
        return current;
    }

    public AlertItem getByPriority(AlertItem.Priority priority) {
        if (current == null) return null;
        if (current.priority != priority) {
            if (items != null && items.size() > 0) return items.get(priority.ordinal(), null);
            return null;
        }
        return current;
    }

    public void clear() {
        if (items != null) items.clear();
        items = null;
        current = null;
    }
}
