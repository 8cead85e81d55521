/*
 * Shows one survey's questions for answering. When surveyData marks the survey completed, the
 * questions are read-only, the buttons are hidden and a snackbar notice appears. initViews starts
 * a DetailLoadCallback that requests the questions by survey id, user code and session id. Its
 * onResult stores them in detailData and fills the QuestionList, or returns to the list when there
 * are none. sendSurvey converts the answers into FareGroup and RouteSegment lists and runs
 * SendDriverSurveyCommand. SendResultCallback reports the outcome and returns to the list after a
 * success or a missing result.
 */
package com.peltafen.sdriver.survey;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.review.QuestionList;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.DriverSurveyAnswers;
import unnamed.DriverSurveyRequest;
import unnamed.FareGroup;
import unnamed.FlaggedRecord;
import unnamed.LoadingDialog;
import unnamed.Question;
import unnamed.ApiResponseCallback;
import unnamed.RouteSegment;
import unnamed.SendDriverSurveyCommand;
import unnamed.SortableItem;
import unnamed.Toaster;

public class SurveyDetailFragment extends BaseFragment implements View.OnClickListener, BackPressHandler {
    private SurveyActivity activity;
    private QuestionList questionList;
    private DriverSurveyRequest.SurveyResponse detailData;
    private FlaggedRecord sendResult;

    public static SurveyDetailFragment newInstance() {
        SurveyDetailFragment fragment = new SurveyDetailFragment();
        Bundle arguments = createArgumentsNoMenu(-1, R.string.survey, R.layout.survey_detail_fragment);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        activity = (SurveyActivity) getActivity();
        // Unlike the list screen, this one clears the back navigation; leaving goes through
        // onBackPressed to a new list.
        activity.clearBackNavigation();
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_full));
    }

    @Override
    public void initViews(View view) {
        questionList = (QuestionList) view.findViewById(R.id.survey_detail_list_review);
        // A completed survey becomes read-only, and its button layout is hidden so no send can
        // start.
        questionList.setReadOnly(activity.surveyData.isCompleted);
        if (activity.surveyData.isCompleted) {
            view.findViewById(R.id.SurveyDetailFragment_button_layout).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.survey_title)).setText(activity.surveyData.surveyTitle);

        IconTextButton btnSent = (IconTextButton) view.findViewById(R.id.SurveyDetailFragment_sent);
        btnSent.setOnClickListener(this);
        IconTextButton btnBack = (IconTextButton) view.findViewById(R.id.SurveyDetailFragment_back);
        btnBack.setOnClickListener(this);
        // On screens that are not large, both buttons show text only.
        if (!activity.isLargeScreen()) {
            btnSent.icon.setVisibility(View.GONE);
            btnBack.icon.setVisibility(View.GONE);
        }
        // load detail
        DetailLoadCallback callback = new DetailLoadCallback();
        // loadDetail returns without loading when ensureNetworkConnected fails, which leaves the
        // list empty and detailData null.
        callback.loadDetail(activity.surveyData.surveyId);

        if (activity.surveyData.isCompleted) {
            Snackbar snackbar = Snackbar.make(view, R.string.survey_complete_notify, Snackbar.LENGTH_SHORT);
            // The snackbar text is resized in pixels to the body font dimension.
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_body_one));
            snackbar.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows a new SurveyListFragment. It reuses the list cached in the activity extras,
        // unless a successful send cleared them.
        activity.showFragmentDefault(SurveyListFragment.newInstance());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.SurveyDetailFragment_sent) {
            sendSurvey();
        } else if (id == R.id.SurveyDetailFragment_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void applyTitle() {
        // The toolbar shows this survey's own title in place of the generic title set in
        // newInstance.
        activity.setTitle(activity.surveyData.surveyTitle);
    }

    /**
     * Yêu cầu gửi khảo sát lên server.
     */
    public void sendSurvey() {
        // Checks run in a fixed order: connectivity, then answer validation, then whether the
        // details ever loaded. A null detailData returns silently.
        if (!activity.ensureNetworkConnected())
            return;
        if (!questionList.validateAll()) {
            Toaster.show(activity, R.string.survey_alert_send);
            return;
        }
        if (detailData == null)
            return;
        List<Question> results = detailData.items;
        List<FareGroup> questions = new ArrayList<>();
        for (Question question : results) {
            List<RouteSegment> ansSet = new ArrayList<>();
            // Same conversion as in SurveyReviewFragment. A comment question gives one segment
            // with id 0; other types give one segment per option, selected or not.
            if (question.type == Question.QuestionType.COMMENT) {
                //@formatter:off
                ansSet.add(new RouteSegment(0, false, question.comment));
                //@formatter:on
            } else {
                for (SortableItem ans : question.options) {
                    //@formatter:off
                    ansSet.add(new RouteSegment(ans.id, ans.selected, (String) ans.payload));
                    //@formatter:on
                }
            }
            //@formatter:off
			questions.add(new FareGroup(question.sequence, ansSet));
			//@formatter:on
        }
        //@formatter:off
		DriverSurveyAnswers request = new DriverSurveyAnswers(activity.surveyData.surveyId,
															activity.surveyData.userCode,
															questions,
															activity.surveyData.sessionId);
		//@formatter:on
        SendDriverSurveyCommand command = new SendDriverSurveyCommand(new SendResultCallback());
        command.startTask(request, 1);
        activity.showDialogInstance(new LoadingDialog(activity));
    }

    /**
     * (Inner Class) Lớp xử lý kết quả load chi tiết khảo sát.
     */
    public class DetailLoadCallback implements ApiResponseCallback {
        DetailLoadCallback() {
        }

        /**
         * Yêu cầu load khảo sát
         *
         * @param id mã khảo sát
         */
        public void loadDetail(int id) {
            // Sends the survey id with the shared user code and session id, then shows a loading
            // dialog that onResult dismisses.
            if (!activity.ensureNetworkConnected())
                return;
            DriverSurveyRequest request = new DriverSurveyRequest(this);
            DriverSurveyRequest.Query arguments = request.new Query(id, activity.surveyData.userCode, activity.surveyData.sessionId);
            request.execute(arguments);
            activity.showDialogInstance(new LoadingDialog(activity, Integer.valueOf(R.string.survey_load_wait), false));
        }

        @Override
        public <T> void onResult(int requestCode, T result) {
            // A null result shows a toast but stays on this screen. An empty or null item list
            // shows the not-exist toast and goes back to the list.
            activity.dismissAllDialogs();
            if (result == null) {
                Toaster.show(activity, R.string.survey_send_error);
                return;
            }
            detailData = (DriverSurveyRequest.SurveyResponse) result;
            if (detailData.items == null || detailData.items.size() == 0) {
                Toaster.show(activity, R.string.survey_not_exist);
                onBackPressed();
                return;
            }
            questionList.setItems(detailData.items);
        }
    }

    /**
     * (Inner Class) Lớp xử lý kết quả gửi khảo sát.
     */
    public class SendResultCallback implements ApiResponseCallback {
        SendResultCallback() {
        }


        @Override
        public <T> void onResult(int requestCode, T result) {
            // A null result shows the error and returns to the list. On success, clearExtras drops
            // the cached survey list, so the list screen reloads it from the network. A result
            // whose enabled flag is false only shows the error and stays.
            activity.dismissAllDialogs();
            if (result == null) {
                Toaster.show(activity, R.string.survey_send_error);
                onBackPressed();
                return;
            }
            sendResult = (FlaggedRecord) result;
            if (sendResult.enabled) {
                Toaster.show(activity, R.string.survey_send_successful);
                activity.clearExtras();
                onBackPressed();
            } else {
                Toaster.show(activity, R.string.survey_send_error);
            }
        }
    }


}
