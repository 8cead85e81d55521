/*
 * Builds a list of four runtime permissions in this order: write storage, read contacts, fine
 * location and phone state. It also keeps a reference to the loading activity that asked for it.
 */
package com.peltafen.sdriver.getstart;

import android.Manifest;

import java.util.ArrayList;

/**
 * The permissions requested by the loading screen.
 */
class PermissionList extends ArrayList<String> {
    final ScreenLoadActivity activity;

    PermissionList(ScreenLoadActivity activity, int initialCapacity) {
        super(initialCapacity);
        this.activity = activity;
        add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add(Manifest.permission.READ_CONTACTS);
        add(Manifest.permission.ACCESS_FINE_LOCATION);
        add(Manifest.permission.READ_PHONE_STATE);
    }
}
