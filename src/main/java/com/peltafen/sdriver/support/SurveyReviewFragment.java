/*
 * Shows the survey that SupportFragment's load callback placed on the activity payload, lets the
 * driver answer it in a QuestionList, and sends the answers. Sending validates every answer and
 * turns each Question into a FareGroup of RouteSegment answers. These are wrapped with the
 * transfer title and type in DriverSurveyAnswers and run through SendDriverSurveyCommand.
 * SurveySendCallback reports the outcome. On success it clears the cached help payload's success
 * flag and returns to a new SupportFragment, where the survey button then stays hidden.
 */
package com.peltafen.sdriver.support;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.review.QuestionList;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.DriverSurveyAnswers;
import unnamed.DriverSurvey;
import unnamed.FareGroup;
import unnamed.FlaggedRecord;
import unnamed.LoadingDialog;
import unnamed.Question;
import unnamed.ApiResponseCallback;
import unnamed.RouteSegment;
import unnamed.SendDriverSurveyCommand;
import unnamed.SortableItem;
import unnamed.Toaster;

public class SurveyReviewFragment extends BaseFragment implements View.OnClickListener, BackPressHandler {
    private SupportActivity activity;
    private QuestionList reviewList;
    /** Object data khảo sát. */
    private DriverSurvey survey;
    private FlaggedRecord sendResult;

    public static SurveyReviewFragment newInstance() {
        SurveyReviewFragment fragment = new SurveyReviewFragment();
        fragment.setArguments(createArgumentsWithTitle(R.string.survey, R.layout.support_survey_fragment));
        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        activity = (SupportActivity) getActivity();
        activity.setupBackNavigation();
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_full));
    }

    @Override
    public void initViews(View view) {
        reviewList = (QuestionList) view.findViewById(R.id.fragment_list_review);
        // Reads the DriverSurvey stored by SupportFragment's load callback, which opens this
        // screen only when the survey has at least one question.
        survey = (DriverSurvey) activity.getPayload();
        TextView title = view.findViewById(R.id.survey_title);
        // A null title leaves the layout's default text in place.
        if (survey.title != null) {
            title.setText(survey.title);
        }
        reviewList.setItems(survey.questions);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back builds a new SupportFragment, which redraws from activity.callback without a
        // network call.
        activity.showFragmentDefault(SupportFragment.newInstance());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Connectivity is checked before the view id, so any click while offline returns here.
        if (!activity.ensureNetworkConnected())
            return;
        if (id == R.id.btn_send) {
            // If any question fails validation, a toast asks for complete answers and nothing is
            // sent.
            if (!reviewList.validateAll()) {
                Toaster.show(activity, R.string.survey_alert_send);
                return;
            }
            List<Question> results = survey.questions;
            List<FareGroup> questions = new ArrayList<>();
            for (Question question : results) {
                List<RouteSegment> ansSet = new ArrayList<>();
                // A comment question sends one segment: id 0, not selected, carrying the typed
                // comment. Every other type sends one segment per option, with its id, selected
                // flag and payload cast to String. For example, a three-option question yields
                // three segments whether or not each option is chosen.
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
            DriverSurveyAnswers request = new DriverSurveyAnswers(survey.surveyId,
                                                                activity.transferData.transferTitle,
                                                                questions,
                                                                activity.transferData.transferType);
            //@formatter:on
            SendDriverSurveyCommand task = new SendDriverSurveyCommand(new SurveySendCallback());
            task.startTask(request, 1);
            activity.showDialogInstance(new LoadingDialog(activity));
        }
    }

    /**
     * (Inner Class) Lớp xử lý kết quả gửi khảo sát.
     */
    public class SurveySendCallback implements ApiResponseCallback {
        SurveySendCallback() {
        }

        @Override
        public <T> void onResult(int requestCode, T result) {
            // Dismisses the loading dialog first. A null result, or one whose enabled flag is
            // false, shows the send-error toast and stays on this screen so the driver can resend.
            activity.dismissAllDialogs();
            if (result == null) {
                Toaster.show(activity, R.string.survey_send_error);
                return;
            }
            sendResult = (FlaggedRecord) result;
            if (sendResult.enabled) {
                Toaster.show(activity, R.string.survey_send_successful);
                // activity.callback holds the payload that made the survey button visible.
                // Clearing its success flag makes showSurvey hide the button when SupportFragment
                // is rebuilt.
                activity.callback.success = false;
                onBackPressed();
            } else {
                Toaster.show(activity, R.string.survey_send_error);
            }
        }
    }

}
