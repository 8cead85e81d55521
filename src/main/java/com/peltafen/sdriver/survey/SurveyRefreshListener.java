/*
 * Pull-to-refresh listener that keeps the spinner visible and reloads the survey list through the
 * fragment's loadSurvey; the fragment's onResult turns the spinner off.
 */
package com.peltafen.sdriver.survey;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class SurveyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final SurveyListFragment fragment;

    SurveyRefreshListener(SurveyListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.tabView.swipeRefresh.setRefreshing(true);
        fragment.loadSurvey();
    }
}
