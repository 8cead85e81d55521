/*
 * Holds notify items in a list created with the given item as its first element, and keeps that
 * item and the activity in fields.
 */
package com.peltafen.sdriver.main;

import com.peltafen.widget.notify.NotifyItem;

import java.util.ArrayList;

//MARK: Notification
class NotificationList extends ArrayList<NotifyItem> {

    final MainActivity mainActivity;
    final NotifyItem notification;

    NotificationList(MainActivity activity, NotifyItem item) {
        super();
        mainActivity = activity;
        notification = item;
        add(notification);
    }
}
