/*
 * Holds one alert for the alert bar: its content, a priority, optional colour resources and a
 * click handler. Items are ranked only by the priority's ordinal, and -1 in either colour field
 * means the current colour is left alone.
 */
package com.peltafen.widget.alert;

import android.view.View;

import androidx.annotation.ColorRes;

public class AlertItem implements Comparable<AlertItem> {
    public interface Priority {
        int ordinal();
    }

    public Object content;
    public Priority priority;
    @ColorRes public int textColor = -1, backgroundColor = -1;
    public View.OnClickListener clickListener;

    public AlertItem(Priority priority, Object content) {
        this.content = content;
        this.priority = priority;
    }

    public AlertItem(Priority priority, Object content, @ColorRes int backgroundColor) {
        this.content = content;
        this.priority = priority;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns true when this item's ordinal is strictly smaller than the given one, or when the
     * argument is null. For example, this 0 against 2 gives true, and equal ordinals give false;
     * isBelowItem applies the same test to another item's priority.
     */
    public boolean isBelow(Priority priority) {
        if (priority == null) return true;
        return !(this.priority.ordinal() >= priority.ordinal());
    }

    public boolean isBelowItem(AlertItem item) {
        if (item == null) return true;
        return !(this.priority.ordinal() >= item.priority.ordinal());
    }

    // Orders items by priority; a lower ordinal ranks higher.
    @Override
    public int compareTo(AlertItem another) {
        return (priority.ordinal() - another.priority.ordinal());
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
