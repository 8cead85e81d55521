/*
 * Listener whose only action is on the drawer reaching fully open, where it sets the activity
 * window's soft input mode to always hidden; sliding, closing and state changes are ignored.
 */
package com.peltafen.base.menu;

import android.view.View;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;

import com.peltafen.base.base.NavigationMenuActivity;

/**
 * Hides the soft keyboard when the drawer is swiped open, as the toolbar toggle does.
 */
public class NavigationDrawerListener implements DrawerLayout.DrawerListener {
    /**
     * The activity whose window mode is changed, set once in the constructor.
     */
    final NavigationMenuActivity activity;

    public NavigationDrawerListener(NavigationMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Closing the drawer does not restore the earlier mode.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
