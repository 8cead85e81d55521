package com.peltafen.sdriver.main.common.heatmap;

import android.os.Bundle;
import android.view.View;

import com.peltafen.base.base.NavigationBackActivity;

import unnamed.User;
import unnamed.UserDao;

/**
 * Hosts {@link HeatMapFragment}: the trip points of a recent time window as map clusters.
 */
public class HeatMapActivity extends NavigationBackActivity {
    private User loginInfo;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        loginInfo = UserDao.getUser(this);
        showFragmentDefault(HeatMapFragment.newInstance());
    }

    /** Shows the toolbar that carries the fragment's title. */
    public void prepareLayout() {
        setToolbarAndShadowVisibility(View.VISIBLE);
    }

    public User getLoginInfo() {
        return loginInfo;
    }

    public int getDimen(int dimenId) {
        return dimenToPixels(dimenId);
    }
}
