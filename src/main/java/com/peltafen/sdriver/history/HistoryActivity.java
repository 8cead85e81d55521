package com.peltafen.sdriver.history;

import android.os.Bundle;
import android.view.View;

import com.peltafen.base.base.NavigationBackActivity;

import unnamed.User;
import unnamed.UserDao;

/**
 * Trip history screen (drawer entry): hosts HistoryPagerFragment with its statistics and trip
 * list tabs.
 */
public class HistoryActivity extends NavigationBackActivity {

    public User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tabs read activity.user when they are built.
        user = UserDao.getUser(this);
        showFragmentDefault(HistoryPagerFragment.newInstance());
    }

    /**
     * The pager brings its own tab strip under the toolbar, so the toolbar shadow is hidden.
     */
    public void setupHistoryScreen() {
        setupBackNavigation();
        shadowView.setVisibility(View.GONE);
    }
}
