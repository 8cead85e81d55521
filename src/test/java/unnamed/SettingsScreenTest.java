/*
 * Drives the settings screen of a logged-in MainActivity through a DriverSession. openDrawerEntry
 * and openSettings are shared helpers, also called by LogUploadTest, that tap a drawer item and
 * wait for its delayed run. The test turns keep-screen-on off, turns TTS on by faking an installed
 * engine and its voice data, and accepts the restart dialog. It then rebuilds the activity from
 * the old intent to check both choices still apply, and checks that the sync button sends
 * DriverSync to the test server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;
import android.widget.ListView;

import com.peltafen.base.menu.NavigationItem;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The settings screen (drawer entry 6): keep-screen-on, the TTS choice and the data sync. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class SettingsScreenTest {

    /** Taps the drawer entry with the given id, as the user does. */
    static void openDrawerEntry(MainActivity main, int id) throws InterruptedException {
        ListView list = main.findViewById(R.id.drawer_list);
        // Checks every adapter position and clicks each item whose NavigationItem id matches; if
        // none matches, nothing is clicked and openSettings' assertion fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NavigationItem) list.getAdapter().getItem(i)).id == id) {
                list.performItemClick(null, i, i);
            }
        }
        // The drawer closes first and runs the entry 100 ms later.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    static SettingFragment openSettings(MainActivity main) throws InterruptedException {
        // 6 is the id of the settings entry in the drawer.
        openDrawerEntry(main, 6);
        assertTrue("no settings screen", main.getCurrentFragment() instanceof SettingFragment);
        return (SettingFragment) main.getCurrentFragment();
    }

    static boolean keepsScreenOn(Activity activity) {
        // Reads the window's flag bits, so the result shows what the activity applied, not the
        // stored preference.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void keepScreenOnAndTtsAreStoredAndTakeEffectAndSyncRuns() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            openSettings(main);

            // The screen is kept on by default; the user turns that off.
            assertTrue(keepsScreenOn(main));
            // One click stores SCREEN_OFF and clears the window flag at once, with no restart
            // needed.
            main.findViewById(R.id.setting_screen_on_btn).performClick();
            assertEquals(KeepScreenMode.SCREEN_OFF, AppPreferences.getKeepScreenMode());
            assertFalse(keepsScreenOn(main));

            // Turning TTS on: the Google engine is installed and has Vietnamese voice data.
            PackageInfo tts = new PackageInfo();
            tts.packageName = main.getString(R.string.TTS_PACKAGE_GOOGLE_TTS);
            // The fake engine's package name comes from the app's own string resource, so it
            // matches the name the app reads from that resource.
            shadowOf(main.getPackageManager()).installPackage(tts);
            ShadowTextToSpeech.addLanguageAvailability(new Locale("vi"));
            main.findViewById(R.id.setting_enable_tts).performClick();
            // Enabling TTS starts a voice-data check for a result; the test answers it with
            // CHECK_VOICE_DATA_PASS, as an engine with the data would.
            Intent check = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", check.getAction());
            shadowOf(main).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
            // The engine reports that it is ready.
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            // A condition that is never true makes runLooper just run for its given count, which
            // lets the choice dialog appear.
            DriverSession.runLooper(5, () -> false);
            Dialog choice = ShadowDialog.getLatestDialog();
            // After this button on the latest dialog, TTS is stored as enabled.
            choice.findViewById(R.id.center_btn).performClick();
            assertTrue(AppPreferences.isTextToSpeechEnabled());
            DriverSession.runLooper(5, () -> false);
            // The restart dialog: the app starts again and speaks from then on.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
            // The restart shows as a newly started activity together with the old one finishing.
            Intent restart = shadowOf(main).getNextStartedActivity();
            assertNotNull("the app did not restart", restart);
            assertTrue(main.isFinishing());

            // The data sync from the settings screen reaches the server.
            MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
            // The rebuilt activity gets the same intent; a set controller and the screen flag
            // still off show that both stored settings took effect at start.
            DriverSession.runLooper(20, () -> false);
            assertNotNull("no speech after the restart", again.controller);
            assertFalse("the screen is kept on again after the restart", keepsScreenOn(again));
            // Clearing the recorded calls first means any DriverSync seen later comes from this
            // button, not from login.
            session.server.calls.clear();
            openSettings(again);
            again.findViewById(R.id.setting_sync_data_btn).performClick();
            // The wait ends once the server has seen some call and the activity is finishing; the
            // assertion below then looks for DriverSync by name.
            DriverSession.runLooper(50, () -> !session.server.calls.isEmpty() && again.isFinishing());
            assertTrue(session.server.calls.toString(), session.server.calls.contains("DriverSync"));
        }
    }
}
