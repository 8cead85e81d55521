/*
 * Opens support from the drawer and covers its help items and feedback form. The first test reads
 * a help item, sends an empty feedback that is refused, and checks that the camera gets a content
 * URI. It then sends a titled feedback with a gallery photo and reads what the server received.
 * The second test builds its own SupportActivity so it can recreate it, and checks that an open
 * help item does not come back after the recreation.
 */
package com.peltafen.sdriver.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.support.FeedbackFragment;
import com.peltafen.sdriver.support.NewsDetailFragment;
import com.peltafen.sdriver.support.SupportActivity;
import com.peltafen.sdriver.support.SupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import dispatch.DriverScreensReplies;
import unnamed.R;

/** Support from the drawer: help items, a feedback with text and a gallery photo, an empty one refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class SupportScreenTest {

    @Test
    public void supportShowsHelpAndSendsFeedbackWithAPhoto() throws Exception {
        try (DriverSession session = new DriverSession()) {
            SupportActivity support = Drawer.open(session.login(), NavigationUserActivity.NAV_ID_SUPPORT);
            // GetHelper is the request that fills the help list.
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetHelper"));
            DriverSession.runLooper(3, () -> false);
            // The company's help items; one opened shows its text.
            assertTrue(Drawer.texts(support.getWindow().getDecorView()).containsAll(Arrays.asList(
                    "How to take a trip", "How to top up the wallet", "Why was I locked")));
            ListView help = support.findViewById(R.id.support_list);
            help.performItemClick(null, 2, 2);
            DriverSession.runLooper(3, () -> false);
            assertTrue(Drawer.texts(support.getLastFragmentDialog().getView()).contains(
                    "Refusing trips costs points; at 12 points the account is locked for an hour."));
            // The help dialog is closed so that the clicks below reach the activity's own views.
            support.dismissAllDialogs();
            DriverSession.runLooper(3, () -> false);

            support.findViewById(R.id.layout_feedback).performClick();
            DriverSession.runLooper(3, () -> false);
            // Tapping the feedback entry puts FeedbackFragment in place as the current fragment.
            FeedbackFragment feedback = (FeedbackFragment) support.getCurrentFragment();
            // Empty: refused before anything is sent.
            support.findViewById(R.id.feedback_sent_btn).performClick();
            DriverSession.runLooper(3, () -> false);
            assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());
            // The empty form is refused before any DriverFeedback2 request is made.
            assertFalse(session.server.calls.contains("DriverFeedback2"));

            // The camera gets a file of its own through the app's file provider.
            support.findViewById(R.id.feedback_image_first).performClick();
            // Tapping an image slot opens a picker dialog, and the latest dialog is that picker.
            ShadowDialog.getLatestDialog().findViewById(R.id.selector_camara_btn).performClick();
            // getNextStartedActivity returns the camera intent, and EXTRA_OUTPUT is the Uri the
            // camera is asked to write to.
            Uri output = shadowOf(support).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("content", output.getScheme());
            // The authority is the package name plus ".provider", so the file is shared through
            // the app's own content authority rather than as a file: Uri.
            assertEquals(support.getPackageName() + ".provider", output.getAuthority());

            ((EditText) support.findViewById(R.id.feedback_sent_title)).setText("Meter");
            ((EditText) support.findViewById(R.id.feedback_sent_content)).setText("The meter stops at night");
            // A photo from the gallery.
            File photo = new File(support.getCacheDir(), "photo.png");
            // A 1600 by 1200 RGB image is written as PNG into the app's cache directory, so the
            // app can read it back by path.
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", photo);
            support.findViewById(R.id.feedback_image_first).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.selector_album_btn).performClick();
            Intent pick = shadowOf(support).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Delivers the gallery's result to the activity as if the user had picked the file,
            // with a file: Uri pointing at the PNG.
            shadowOf(support).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            support.findViewById(R.id.feedback_sent_btn).performClick();
            DriverSession.runLooper(30, () -> session.server.calls.contains("DriverFeedback2"));
            DriverSession.runLooper(3, () -> false);
            assertEquals("Feedback sent. Thank you!", ShadowToast.getTextOfLatestToast());
            // DriverScreensReplies.feedback returns the feedback entries the session's server
            // recorded.
            List<DriverScreensReplies.Feedback> sent = DriverScreensReplies.feedback(session.server);
            assertEquals(1, sent.size());
            assertEquals("Meter", sent.get(0).title);
            assertEquals("The meter stops at night", sent.get(0).text);
            assertEquals(1, sent.get(0).photos.size());
            // Only checks that the photo arrived with some bytes; the exact size is not compared
            // with the 1600 by 1200 source.
            assertTrue(sent.get(0).photos.get(0).data.length > 0);
            // Back on the help screen.
            assertTrue(support.getCurrentFragment() instanceof SupportFragment);
        }
    }

    @Test
    public void anOpenHelpItemClosesWhenTheScreenIsRecreated() throws Exception {
        try (DriverSession session = new DriverSession()) {
            SupportActivity opened = Drawer.open(session.login(), NavigationUserActivity.NAV_ID_SUPPORT);
            // A second activity is built from the first one's intent, so the test owns an
            // ActivityController and can call recreate on it.
            ActivityController<SupportActivity> screen = Robolectric.buildActivity(SupportActivity.class, opened.getIntent()).setup();
            ListView help = screen.get().findViewById(R.id.support_list);
            // Position 2 exists only once the list has at least 3 rows, so the wait checks both
            // that the adapter is set and that its count is above 2.
            DriverSession.runLooper(30, () -> help.getAdapter() != null && help.getAdapter().getCount() > 2);
            help.performItemClick(null, 2, 2);
            DriverSession.runLooper(3, () -> false);
            // A rotation: the system makes the dialog again, without its item.
            screen.recreate();
            DriverSession.runLooper(3, () -> false);
            // Looks for any NewsDetailFragment among the restored fragments; null means the help
            // item's dialog did not survive the recreation.
            assertNull(screen.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof NewsDetailFragment).findFirst().orElse(null));
        }
    }
}
