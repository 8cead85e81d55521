/*
 * Click listener that routes clicks on its view to the held NavigationBackActivity's
 * onBackPressed, so the view behaves like back.
 */
package com.peltafen.base.base;

import android.view.View;

class NavigationBackClickListener implements View.OnClickListener {

    final NavigationBackActivity activity;

    NavigationBackClickListener(NavigationBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
