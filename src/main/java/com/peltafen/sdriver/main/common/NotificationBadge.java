/*
 * Keeps the list of pending notifications and shows their count on the notify item of the
 * activity's menu. The number shown is stored both as text and as an Integer tag on the badge text
 * view: applyBadge writes both, onNotificationDismissed decrements the tag, and applyBadge empties
 * the list whenever it draws zero or less. Without a menu the badge drawing is skipped, though
 * addNotification still records the item.
 */
package com.peltafen.sdriver.main.common;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.notify.NotifyItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.LogUtils;
import unnamed.R;

public class NotificationBadge {
    /**
     * Never null after construction, because clearList creates it once and afterwards only empties
     * it.
     */
    private List<NotifyItem> notifications;
    public MainActivity mainActivity;

    public NotificationBadge(MainActivity activity) {
        mainActivity = activity;
        clearList();
    }

    private void clearList() {
        if (notifications == null) {
            notifications = new ArrayList<>();
        } else {
            notifications.clear();
        }
    }

    private Menu getMenu() {
        return mainActivity.getMenu();
    }

    /**
     * Null items are ignored and duplicates are added as separate entries; the badge is redrawn
     * from the list size.
     */
    public void addNotification(NotifyItem item) {
        if (item == null) {
            return;
        }

        notifications.add(item);
        updateBadgeCount(getCount());
    }

    /**
     * Removes every IN_TRIP item through the iterator, which avoids
     * ConcurrentModificationException, then draws what remains; for example, 5 items with 2 in
     * trip draws 3. An empty list draws 0, which also clears it.
     */
    public void removeInTripNotifications() {
        int total = 0, removed = 0;
        if (notifications != null && !notifications.isEmpty()) {
            total = notifications.size();
            Iterator<NotifyItem> iterator = notifications.iterator();
            while (iterator.hasNext()) {
                NotifyItem item = iterator.next();
                if (item != null && item.status == NotifyItem.TripStatus.IN_TRIP) {
                    iterator.remove();
                    removed++;
                }
            }
        }

        applyBadge(total - removed, false);
    }

    public int getCount() {
        return notifications == null ? 0 : notifications.size();
    }

    public List<NotifyItem> getNotifications() {
        return notifications;
    }

    /**
     * Matches by timestamp alone, so the first entry with an equal timestamp is removed even if it
     * is a different object. Returning right after remove stops the for-each loop from going on
     * over a modified list.
     */
    private boolean removeNotification(NotifyItem item) {
        if (notifications == null || notifications.isEmpty()) {
            return false;
        }

        if (item == null) {
            return false;
        }

        for (NotifyItem value : notifications) {
            if (value != null && value.timestamp == item.timestamp) {
                notifications.remove(value);
                return true;
            }
        }
        return false;
    }

    public void updateBadge(View.OnClickListener... listeners) {
        applyBadge(getCount(), false, listeners);
    }

    public void updateBadgeCount(int count) {
        applyBadge(count, false);
    }

    /**
     * Clears first so the list is emptied even when there is no menu and applyBadge returns early.
     */
    public void resetBadge() {
        clearList();
        applyBadge(0, false);
    }

    /**
     * When add is true, count is added to the number stored in the tag; for example, tag 3 and
     * count 2 draws 5. A tag that cannot be read as an Integer is logged and counted as 0.
     */
    public void applyBadge(int count, boolean add, View.OnClickListener... listenerArray) {
        if (getMenu() == null) {
            return;
        }

        MenuItem item = getMenu().findItem(R.id.menu_notify);
        final ExtendedTextView textView = (ExtendedTextView) item.getActionView().findViewById(R.id.notify_menu_textview);

        if (add) {
            int current = 0;
            try {
                if (textView.getTag() != null) {
                    current = (Integer) textView.getTag();
                }
            } catch (Exception e) {
                LogUtils.logDetailed(e);
            }
            count += current;
        }

        // update UI & logic
        if (count > 0) {
            // assign click handler
            if (listenerArray == null || listenerArray.length == 0) {
                // The default handler resets the badge and list only while no trip is started, and
                // sends event 1017 with the list in either case.
                item.getActionView().setOnClickListener(v -> {
                    if (!mainActivity.isTripStarted()) {
                        textView.setText(String.valueOf(0));
                        item.setVisible(false);
                        textView.setTag(0);
                        clearList();
                    }
                    mainActivity.onEvent2(1017, getNotifications());
                });
            } else {
                // Only the first listener passed is used.
                item.getActionView().setOnClickListener(listenerArray[0]);
            }

            // apply notification counter
            if (count >= 10) {
                // Counts of 10 or more show an ellipsis; for example, 12 shows "...".
                textView.setText("...");
            } else {
                textView.setText(String.valueOf(count));
            }
            textView.setBoldStyle();
            // The tag keeps the exact count even when the text shows the ellipsis, so later add
            // and dismiss steps start from the real number.
            textView.setTag(count);
            item.setVisible(true);
            mainActivity.onEvent2(1018, count);
        } else {
            // A zero or negative count hides the item and empties the list.
            textView.setText(String.valueOf(0));
            item.setVisible(false);
            textView.setTag(0);
            clearList();
        }
    }

    /**
     * Does nothing when there is no menu or no entry with the item's timestamp. Otherwise the new
     * count comes from the tag, not the list; for example, tag 1 becomes 0, which hides the item
     * and leaves the list as it is.
     */
    public void onNotificationDismissed(NotifyItem item) {
        if (getMenu() == null) {
            return;
        }

        if (!removeNotification(item)) {
            return;
        }

        final MenuItem itemNG = getMenu().findItem(R.id.menu_notify);
        final ExtendedTextView textNG = (ExtendedTextView) itemNG.getActionView().findViewById(R.id.notify_menu_textview);
        try {
            int count = 0;
            if (textNG.getTag() != null) {
                count = (Integer) textNG.getTag() - 1;
            }
            if (count > 0) {
                itemNG.setVisible(true);
                textNG.setText(String.valueOf(count));
                textNG.setBoldStyle();
            } else {
                textNG.setText(String.valueOf(0));
                itemNG.setVisible(false);
            }
            textNG.setTag(count);
        } catch (NumberFormatException e) {
            itemNG.setVisible(false);
        }
    }
}
