/*
 * Click listener that sends any click on its view to the held NavigationBackActivity's
 * onBackPressed, making that view act as back.
 */
package com.peltafen.base.base;

import android.view.View;

class NavigationBackButtonListener implements View.OnClickListener {

    final NavigationBackActivity activity;

    NavigationBackButtonListener(NavigationBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
