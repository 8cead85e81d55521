/*
 * Menu list listener that passes the tapped row position to the NavigationMenuActivity's
 * closeDrawerDelayed, which handles the rest.
 */
package com.peltafen.base.base;

import android.view.View;
import android.widget.AdapterView;

class NavigationMenuItemClickListener implements AdapterView.OnItemClickListener {

    final NavigationMenuActivity activity;

    NavigationMenuItemClickListener(NavigationMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        activity.closeDrawerDelayed(position);
    }
}
