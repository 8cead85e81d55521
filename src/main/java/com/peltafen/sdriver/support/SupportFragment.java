/*
 * Shows a support help list and, when the transfer data asks for it, a button that leads to a
 * survey. On setup it reuses the item payload cached in the activity's callback field. Otherwise
 * it executes a HelperResponseHandler record and renders the result through onResult and
 * showSurvey. With no network it shows a red header that retries the same record when tapped.
 * Tapping the survey button builds a NamedCount from the activity's transfer data and runs
 * LoadDriverSurveyCommand; its SurveyLoadCallback stores the survey on the activity and opens
 * SurveyReviewFragment. onPreViewReady must run before initViews, since every later method reads
 * the activity and task runner it sets.
 */
package com.peltafen.sdriver.support;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;

import unnamed.R;
import unnamed.DriverSurvey;
import unnamed.DuplicateButtonDialog;
import unnamed.HelperResponseHandler;
import unnamed.LoadDriverSurveyCommand;
import unnamed.NamedCount;
import unnamed.LoadingDialog;
import unnamed.ApiResponseCallback;
import unnamed.Toaster;

public class SupportFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, ApiResponseCallback, BackPressHandler {
    private SupportActivity activity;
    /** Mã yêu cầu. */
    private long requestId = 0;
    private ListView listView;
    private TextView headerText;
    /** Nút khảo sát. */
    private View surveyLayout;
    /** Bộ xử lý dữ liệu từ network. */
    private HelperResponseHandler taskRunner;
    /** Tác vụ dùng cho hỗ trợ. */
    private HelperResponseHandler.Record surveyTask;
    /** Yêu cầu tải khảo sát cho lập gửi. */
    private NamedCount surveyRequest;
    /** Kết quả khảo sát. */
    private DriverSurvey surveyResult;

    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        fragment.setArguments(createArgumentsWithTitle(R.string.support, R.layout.support_fragment));
        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        // The cast requires the host to be a SupportActivity; the reference is kept for all later
        // view, dialog and navigation calls.
        activity = (SupportActivity) getActivity();
        activity.setupBackNavigation();
        taskRunner = new HelperResponseHandler(this);
    }

    @Override
    public void initViews(View view) {
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_medium));
        View feedBackLayout = view.findViewById(R.id.layout_feedback);
        feedBackLayout.setOnClickListener(this);
        surveyLayout = view.findViewById(R.id.layout_survey);
        surveyLayout.setOnClickListener(this);
        surveyLayout.setVisibility(View.GONE);
        headerText = (TextView) view.findViewById(R.id.header_list);
        headerText.setTextColor(ContextCompat.getColor(activity, R.color.FeedBackFragment_text_color));
        listView = (ListView) view.findViewById(R.id.support_list);
        listView.setOnItemClickListener(this);
        // The empty, selectable footer is added here, before showSurvey ever sets an adapter on
        // the list.
        listView.addFooterView(new View(activity), null, true);
        // There are three cases. A payload cached by an earlier onResult is drawn at once with no
        // network call. Otherwise the list is fetched if the network is up, with a loading dialog
        // that onResult dismisses. With no network, the header becomes a retryable error.
        boolean success = activity.callback != null;
        if (success) {
            showSurvey(activity.callback);
        } else if (activity.isNetworkAvailable()) {
            surveyTask = taskRunner.new Record(activity.transferData.transferType, requestId, activity.transferData.transferTitle);
            taskRunner.execute(surveyTask);
            // show dialog
            activity.showDialogInstance(new LoadingDialog(activity, Integer.valueOf(R.string.survey_load_wait), false));
        } else {
            showError(R.string.no_network);
        }
    }

    /**
     * Turns the header into a red, tappable message. Each tap first checks ensureNetworkConnected
     * and returns if that fails. It then executes the stored record, building it first when the
     * no-network path of initViews never created one.
     */
    public void showError(int messageResId) {
        headerText.setVisibility(View.VISIBLE);
        headerText.setText(messageResId);
        headerText.setTextColor(ContextCompat.getColor(activity, R.color.red_main));
        headerText.setOnClickListener(view -> {
            if (!activity.ensureNetworkConnected())
                return;
            if (surveyTask == null)
                surveyTask = taskRunner.new Record(activity.transferData.transferType, requestId, activity.transferData.transferTitle);
            taskRunner.execute(surveyTask);
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole support activity instead of returning to an earlier screen.
        activity.finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_feedback) {
            activity.showFragmentDefault(FeedbackFragment.newInstance());
        } else if (id == R.id.layout_survey) {
            // The request is rebuilt from the current transfer title and type on every tap. It
            // must be assigned before requestSurvey, which reads this field.
            surveyRequest = new NamedCount(activity.transferData.transferTitle, activity.transferData.transferType);
            requestSurvey();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows come from SupportItemAdapter, whose items are NewsItem objects; the chosen item
        // opens as a NewsDetailFragment dialog.
        NewsItem item = (NewsItem) adapterView.getItemAtPosition(position);
        activity.showDialog(NewsDetailFragment.newInstance(item));
    }

    /**
     * Resets the header to its normal caption and removes the retry listener. An empty or null
     * item list returns before any adapter is set, so the survey button keeps the GONE state from
     * initViews. The button is shown only when both the payload's success flag and
     * transferData.needsResult are true.
     */
    public void showSurvey(HelperResponseHandler.ItemsPayload response) {
        headerText.setText(R.string.support_use);
        headerText.setTextColor(ContextCompat.getColor(activity, R.color.FeedBackFragment_text_color));
        headerText.setOnClickListener(null);
        // show listView
        if (response.items == null || response.items.isEmpty())
            return;
        // show result list
        SupportItemAdapter adapter = new SupportItemAdapter(activity, response.items);
        listView.setAdapter(adapter);
        // show survey button
        if (response.success && activity.transferData.needsResult)
            surveyLayout.setVisibility(View.VISIBLE);
        else
            surveyLayout.setVisibility(View.GONE);
    }

    @Override
    public <T> void onResult(int requestCode, T result) {
        // Dismisses the loading dialog first. A null result means the load failed, and the header
        // switches to the retryable error. Otherwise the payload is cached on activity.callback,
        // so a later SupportFragment draws it in initViews without reloading.
        activity.dismissAllDialogs();
        if (result == null) {
            showError(R.string.support_use_not_network);
            return;
        }
        headerText.setVisibility(View.VISIBLE);
        // cache the support result
        activity.callback = (HelperResponseHandler.ItemsPayload) result;
        showSurvey(activity.callback);
    }

    /**
     * Yêu cầu load khảo sát
     */
    final void requestSurvey() {
        // Returns without doing anything when ensureNetworkConnected fails. Otherwise it runs the
        // load with a fresh SurveyLoadCallback and shows a loading dialog that the callback
        // dismisses.
        if (!activity.ensureNetworkConnected())
            return;
        LoadDriverSurveyCommand request = new LoadDriverSurveyCommand(new SurveyLoadCallback());
        request.execute(surveyRequest);
        activity.showDialogInstance(new LoadingDialog(activity, Integer.valueOf(R.string.survey_load_wait), false));
    }

    /**
     * (Inner Class) Lớp xử lý kết quả load khảo sát.
     */
    public class SurveyLoadCallback implements ApiResponseCallback {
        final SupportFragment supportFragment = SupportFragment.this;

        SurveyLoadCallback() {
        }

        @Override
        public <T> void onResult(int requestCode, T result) {
            // On a null result, a dialog reports the error, with OwnerClickListener on its
            // positive button. Any other result is stored through setPayload before the checks
            // below, because SurveyReviewFragment reads it back with getPayload in its initViews.
            activity.dismissAllDialogs();
            if (result == null) {
                new DuplicateButtonDialog.Builder()
                        .setContent(Integer.valueOf(R.string.survey_get_error))
                        .setPositiveListener(new OwnerClickListener(this))
                        .showIn(activity);
                return;
            }
            // save survey for the send screen
            activity.setPayload(result);
            surveyResult = (DriverSurvey) result;
            // A survey counts as missing when it is not available or its question list is null or
            // empty. In that case the survey button is hidden and a toast explains why, instead of
            // opening the review screen.
            if (!surveyResult.available || surveyResult.questions == null || surveyResult.questions.size() == 0) {
                surveyLayout.setVisibility(View.GONE);
                Toaster.show(activity, R.string.survey_not_exist);
            } else {
                activity.showFragmentDefault(SurveyReviewFragment.newInstance());
            }
        }
    }

}
