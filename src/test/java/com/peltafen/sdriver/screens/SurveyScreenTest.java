/*
 * Turns on surveys in the server's settings, opens them from the drawer and checks that both
 * surveys are listed. It opens the first survey and tries to send it unanswered, which the phone
 * refuses without any request. It then picks the first option of the choice question and sends
 * again. The test checks the success toast, the answers the server recorded and the return to the
 * survey list.
 */
package com.peltafen.sdriver.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.survey.SurveyActivity;
import com.peltafen.sdriver.survey.SurveyListFragment;
import com.peltafen.widget.loadmore.ExtendedTabView;
import com.peltafen.widget.review.QuestionList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import dispatch.DriverScreensReplies;
import unnamed.R;

/** Surveys from the drawer: the list, one answered and sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class SurveyScreenTest {

    @Test
    public void surveysListOneIsAnsweredAndSent() throws Exception {
        try (DriverSession session = new DriverSession()) {
            // Set in the server's data before login, as with the other drawer features.
            session.server.data.settings.put("ENABLE_SURVEY", true);
            SurveyActivity surveys = Drawer.open(session.login(), NavigationUserActivity.NAV_ID_SURVEY);
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetAllDriverSurvey"));
            DriverSession.runLooper(3, () -> false);
            // The company's two surveys.
            assertTrue(Drawer.texts(surveys.getWindow().getDecorView()).containsAll(
                    Arrays.asList("Service quality", "Night shifts")));
            ListView list = ((ExtendedTabView) surveys.findViewById(R.id.SurveyFragment_loadmore)).listView;
            // Position 0 is the first survey, and its id is checked as 1 further down.
            list.performItemClick(null, 0, 0);
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetDriverSurveyById"));
            DriverSession.runLooper(10, () -> false);
            assertTrue(Drawer.texts(surveys.getWindow().getDecorView()).containsAll(
                    Arrays.asList("How is the dispatch service?", "Good", "Fair", "Poor")));
            // Sent unanswered: refused on the phone.
            surveys.findViewById(R.id.SurveyDetailFragment_sent).performClick();
            DriverSession.runLooper(3, () -> false);
            assertEquals("Please answer the required questions before sending.", ShadowToast.getTextOfLatestToast());
            // Refused on the phone: no SendDriverSurvey request reaches the server.
            assertFalse(session.server.calls.contains("SendDriverSurvey"));

            QuestionList questions = surveys.findViewById(R.id.survey_detail_list_review);
            // The choice question's first option, on the row the list shows.
            View first = questions.getListView().getChildAt(0) != null ? questions.getListView().getChildAt(0)
                    : questions.getListView().getAdapter().getView(0, null, questions.getListView());
            ListView options = first.findViewById(R.id.single_gridview);
            // Option 0 of the single-choice grid is "Good".
            options.performItemClick(null, 0, 0);
            // The send button takes one tap each 500 ms of wall-clock time (System.currentTimeMillis,
            // which the looper's fake clock does not move): wait that long for real.
            DriverSession.runLooper(6, () -> false);
            surveys.findViewById(R.id.SurveyDetailFragment_sent).performClick();
            // Waits on the toast itself rather than on the server call, because the screen has to
            // finish handling the reply before the toast text is set.
            DriverSession.runLooper(50, () -> "Survey sent. Thank you!".equals(ShadowToast.getTextOfLatestToast()));
            // "Good" chosen and sent; back on the list.
            assertEquals("Survey sent. Thank you!", ShadowToast.getTextOfLatestToast());
            List<DriverScreensReplies.SurveyAnswers> sent = DriverScreensReplies.answers(session.server);
            assertEquals(1, sent.size());
            // Survey id 1 is the first survey in the list, the one opened above.
            assertEquals(1, sent.get(0).surveyId);
            // The first choice of the first answer is "Good", and it must arrive marked as
            // selected.
            assertTrue(sent.get(0).answers.get(0).choices.get(0).selected);
            assertTrue(surveys.getCurrentFragment() instanceof SurveyListFragment);
        }
    }
}
