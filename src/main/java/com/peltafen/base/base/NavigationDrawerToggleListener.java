/*
 * Click listener that toggles the NavigationMenuActivity's drawer, closing drawerFrame when
 * isDrawerOpen reports it open and opening it otherwise.
 */
package com.peltafen.base.base;

import android.view.View;
import android.view.WindowManager;

class NavigationDrawerToggleListener implements View.OnClickListener
{
    final NavigationMenuActivity activity;

    NavigationDrawerToggleListener(final NavigationMenuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (activity.isDrawerOpen())
        {
            activity.drawerLayout.closeDrawer(activity.drawerFrame);
        }
        else
        {
            activity.drawerLayout.openDrawer(activity.drawerFrame);
            // On opening, the keyboard is kept hidden so it does not sit over the drawer.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
