/*
 * Lists the surveys for the user and session in the shared surveyData, inside an ExtendedTabView
 * with pull-to-refresh. After a successful load, the list is cached in the activity extras under
 * this class's simple name. Returning from the detail screen then redraws it without a network
 * call, until a successful send clears the extras. Tapping a row copies that survey's id, title
 * and completion flag into surveyData and opens SurveyDetailFragment.
 */
package com.peltafen.sdriver.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.loadmore.ExtendedTabView;

import java.util.Collections;

import unnamed.R;
import unnamed.ApiResponseCallback;
import unnamed.SurveyListRequest;
import unnamed.SurveySummary;

/**
 * Fragment controller for list of surveys.
 */
public class SurveyListFragment extends BaseFragment implements AdapterView.OnItemClickListener, ApiResponseCallback, BackPressHandler {
    private SurveyActivity activity;
    /** View show dữ liệu dạng tab. */
    protected ExtendedTabView tabView;
    /** Yêu cầu danh sách khảo sát. */
    protected SurveyListRequest.Query loader;

    /**
     * Tạo mới SurveyListFragment.
     */
    public static SurveyListFragment newInstance() {
        SurveyListFragment fragment = new SurveyListFragment();
        Bundle args = createArgumentsWithTitle(R.string.survey, R.layout.survey_support_fragment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gửi yêu cầu lấy dữ liệu khảo sát.
     */
    final void loadSurvey() {
        // Passes this fragment as the request callback. It is called from initViews and from
        // SurveyRefreshListener on pull-to-refresh.
        SurveyListRequest task = new SurveyListRequest(this);
        SurveyListRequest.Query request = task.new Query(activity.surveyData.userCode, activity.surveyData.sessionId);
        task.execute(request);
    }

    public void showSurveyList(Object payloadObj) {
        SurveyListRequest.Response payload = (SurveyListRequest.Response) payloadObj;
        // Sorts in place by SurveySummary's natural order. The cached payload is the same object,
        // so it stays sorted too.
        Collections.sort(payload.surveys);
        SurveyListAdapter adapter = new SurveyListAdapter(activity, payload.surveys);
        tabView.showAdapter(adapter);
    }

    @Override
    public void onPreViewReady(View view) {
        activity = (SurveyActivity) getActivity();
        activity.setupBackNavigation();
    }

    @Override
    public void initViews(View view) {
        tabView = (ExtendedTabView) view.findViewById(R.id.SurveyFragment_loadmore);
        tabView.setOnRefreshListener(new SurveyRefreshListener(this));
        tabView.listView.setOnItemClickListener(this);
        // The cache key is the class's simple name, the same key onResult writes under.
        Object object = activity.getExtraValue(SurveyListFragment.class.getSimpleName());
        if (object == null) {
            // check connect network
            if (activity.isNetworkAvailable()) {
                tabView.showProgress();
                loadSurvey();
            } else {
                // Offline with no cache, only an alert appears; a pull-to-refresh can still call
                // loadSurvey.
                tabView.showAlert(Integer.valueOf(R.string.confirm_not_network));
            }
        } else {
            showSurveyList(object);
        }
    }

    @Override
    public void onBackPressed() {
        // Drops the cached list before finishing the activity.
        activity.clearExtras();
        activity.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The detail fragment reads these shared fields. Setting surveyId here replaces the 0 that
        // made SurveyActivity open the list.
        SurveySummary item = (SurveySummary) adapterView.getItemAtPosition(position);
        // show detail
        activity.surveyData.surveyId = item.id;
        activity.surveyData.surveyTitle = item.title;
        activity.surveyData.isCompleted = item.completed;
        activity.showFragmentDefault(SurveyDetailFragment.newInstance());
    }

    @Override
    public <T> void onResult(int requestCode, T result) {
        // The refresh spinner stops in every case. A null or empty result shows an alert and
        // returns before caching, so the cache only ever holds a non-empty list.
        activity.dismissAllDialogs();
        tabView.swipeRefresh.setRefreshing(false);
        if (result == null) {
            tabView.showAlert(Integer.valueOf(R.string.support_use_not_network));
            return;
        }
        SurveyListRequest.Response payload = (SurveyListRequest.Response) result;
        if (payload.surveys == null || payload.surveys.isEmpty()) {
            tabView.showAlert(Integer.valueOf(R.string.survey_not_exist));
            return;
        }
        activity.putExtra(SurveyListFragment.class.getSimpleName(), payload);
        showSurveyList(payload);
        // Loading state is reset only after the new adapter is shown.
        tabView.listView.resetLoading();
    }

}
