package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.peltafen.module.advert.video.VideoPlayer;
import com.peltafen.module.advert.video.VideoPlayerActivity;
import com.peltafen.sdriver.getstart.LoadAppActivity;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.user.UserActivity;
import com.peltafen.widget.ImageEditTextLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import dispatch.DispatchServer;
import unnamed.AdvertScreen;
import unnamed.Advertisement;
import unnamed.AdvertisementDao;
import unnamed.R;
import unnamed.SettingManager;
import unnamed.User;

/**
 * Start steps of adverts, the advert player and the avatar (start.AdvertSteps$Avatar, $AdvertsOn, $Logout, $Reopen,
 * $Download, $Play, $Pause, $Resume, $Finish, $Login): the driver opens the profile and sees the avatar; the
 * stand-in turns adverts on in the settings it syncs; the driver leaves (back twice) and opens the app again: the
 * login screen's start sync brings the setting, the advert list is fetched and the advert screen shown; the driver
 * downloads a row's video and plays it, taps the picture to pause and the play button to resume; the player ends
 * after the setting's passes; the driver logs in again and the main screen opens with adverts on.
 */
public final class AdvertSteps {

    /** The main screen and login screen left under a screen a step opened (the profile, the player). */
    static MainActivity main;
    static LoginActivity login;

    private AdvertSteps() {
    }

    /** Taps the drawer's header: the profile opens and shows the avatar from the login's address. */
    public static class Avatar implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            main = (MainActivity) screen;
            main.findViewById(R.id.header_drawer_layout).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            UserActivity profile = Robolectric.buildActivity(UserActivity.class, next).setup().get();
            ImageView avatar = profile.findViewById(R.id.user_avatar);
            User user = profile.user;
            OfferSteps.await(50, () -> user.avatarBitmap != null
                    || avatar.getDrawable() instanceof RoundedDrawable);
            Drawable shown = avatar.getDrawable();
            String source = user.avatarBitmap != null && shown instanceof RoundedDrawable
                    && ((RoundedDrawable) shown).getSourceBitmap() == user.avatarBitmap
                    ? user.avatarBitmap.getWidth() + "x" + user.avatarBitmap.getHeight() + " image loaded"
                    : "placeholder " + (shown instanceof RoundedDrawable ? "ic_user_menu (resource "
                    + shadowOf(((RoundedDrawable) shown).getSourceBitmap()).getCreatedFromResId() + ")" : shown);
            System.out.println("  (profile avatar: " + source + " from " + user.avatarLink + ")");
            return profile;
        }
    }

    /** The company switches adverts on (input advertConfig); the stand-in's next sync sends the new setting. */
    public static class AdvertsOn implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) {
            server.data.settings.put("CONFIG_ADVERTISEMENT",
                    input.getProperty("advertConfig", "{\"isEnableAdvert\":true,\"repeat\":2}"));
            server.data.settingVersion++;
            System.out.println("  (stand-in settings version " + server.data.settingVersion + ": CONFIG_ADVERTISEMENT "
                    + server.data.settings.get("CONFIG_ADVERTISEMENT") + ")");
            return screen;
        }
    }

    /**
     * Leaves the profile if it shows, then presses back twice on the main screen: the app sends its logout, the
     * stand-in agrees and the login screen opens.
     */
    public static class Logout implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            if (!(screen instanceof MainActivity)) {
                screen.onBackPressed();
                screen = main;
            }
            MainActivity main = (MainActivity) screen;
            main.onBackPressed();
            main.onBackPressed();
            OfferSteps.await(50, () -> shadowOf(main).peekNextStartedActivity() != null);
            Intent next = shadowOf(main).getNextStartedActivity();
            return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        }
    }

    /**
     * The driver closes the app and opens it again from the launcher: the login screen's start sync brings the
     * new settings, then the advert list is fetched and the advert screen shown.
     */
    public static class Reopen implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            screen.finish();
            Activity shown = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
            for (int i = 0; i < 4 && !(shown instanceof LoginActivity); i++) {
                Activity from = shown;
                OfferSteps.await(100, () -> shadowOf(from).peekNextStartedActivity() != null);
                Intent next = shadowOf(from).getNextStartedActivity();
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                System.out.println("  (opens " + type.getSimpleName() + ")");
                shown = Robolectric.buildActivity(type, next).setup().get();
            }
            login = (LoginActivity) shown;
            OfferSteps.await(100, () -> advertScreen() != null);
            printAdverts(server);
            return login;
        }
    }

    /** Taps the download badge of a row (input advertRow, default 0) and waits until its video is stored. */
    public static class Download implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            ListView list = advertScreen().findView(R.id.advert_list);
            Advertisement advert = (Advertisement) list.getItemAtPosition(row(input));
            list.getChildAt(row(input)).findViewById(R.id.advert_icon_download_state).performClick();
            OfferSteps.await(50, () -> advert.downloadState != 1);
            File file = new File(Environment.getExternalStorageDirectory() + login.getString(R.string.Video_FOLDER),
                    advert.fileName);
            System.out.println("  (" + advert.fileName + ": state " + advert.downloadState + ", " + file.length()
                    + " bytes on the phone, stored " + AdvertisementDao.getDownloadedMap(login).containsKey(advert.fileName)
                    + ")");
            printAdverts(server);
            return screen;
        }
    }

    /**
     * Taps the row (input advertRow): the player screen opens and plays the stored file. The platform player
     * is told the clip's length (input advertMs, default 5000), as it reads no media under Robolectric.
     */
    public static class Play implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            ListView list = advertScreen().findView(R.id.advert_list);
            Advertisement advert = (Advertisement) list.getItemAtPosition(row(input));
            String path = Environment.getExternalStorageDirectory() + login.getString(R.string.Video_FOLDER)
                    + advert.fileName;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(input.getProperty("advertMs", "5000")), 0));
            list.performItemClick(list.getChildAt(row(input)), row(input), 0);
            Intent next = shadowOf(login).getNextStartedActivity();
            VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
            EventBus.getDefault().register(FINISHED);
            // The display gives the player's picture its surface.
            player(activity).onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
            ShadowLooper.idleMainLooper();
            System.out.println("  (player: " + next.getStringExtra(VideoPlayerActivity.EXTRA_FILE_PATH)
                    + ", playing " + player(activity).isPlaying() + ")");
            return activity;
        }
    }

    /** After a second of play, taps the picture: the player pauses and shows its play button. */
    public static class Pause implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) {
            VideoPlayer player = player(screen);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            player.getChildAt(1).performClick();
            System.out.println("  (playing " + player.isPlaying() + " at " + player.getCurrentPosition() + " ms, play button "
                    + (playButton(player).getVisibility() == View.VISIBLE ? "shown" : "hidden") + ")");
            return screen;
        }
    }

    /** Taps the play button: the clip plays on. */
    public static class Resume implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) {
            VideoPlayer player = player(screen);
            playButton(player).performClick();
            System.out.println("  (playing " + player.isPlaying() + " at " + player.getCurrentPosition() + " ms)");
            return screen;
        }
    }

    /** Lets the clip play out its passes (the setting's repeat); the player ends and closes with its finish event. */
    public static class Finish implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) {
            VideoPlayer player = player(screen);
            int from = player.getCurrentPosition();
            int last = from;
            int restarts = 0;
            int tenths = 0;
            while (tenths < 600 && FINISHED.reason == null) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                tenths++;
                // The position going back to the start is a new pass of the clip.
                if (FINISHED.reason == null && player.getCurrentPosition() < last) {
                    restarts++;
                }
                last = player.getCurrentPosition();
            }
            EventBus.getDefault().unregister(FINISHED);
            System.out.println("  (setting repeat " + SettingManager.getAdvertisementConfig().repeat + "; from " + from
                    + " of " + player.getDuration() + " ms, " + restarts + " new pass(es), " + tenths / 10.0
                    + " s: finish event reason " + FINISHED.reason + (FINISHED.reason != null
                    && FINISHED.reason == VideoPlayerActivity.REASON_COMPLETE ? " (complete)" : "")
                    + ", player screen finishing " + screen.isFinishing() + ")");
            return login;
        }
    }

    /**
     * Closes the advert screen and logs in again: the main screen opens with adverts on (its advert player is the
     * first commit's do-nothing NoopPlayerListener, fed by MainAdvertHandler).
     */
    public static class Login implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            if (advertScreen() != null) {
                advertScreen().dismiss();
            }
            ((ImageEditTextLayout) login.findViewById(R.id.login_bsx)).getEditText().setText(input.getProperty("plate"));
            ((ImageEditTextLayout) login.findViewById(R.id.login_user_name)).getEditText().setText(input.getProperty("user"));
            ((ImageEditTextLayout) login.findViewById(R.id.login_password)).getEditText().setText(input.getProperty("password"));
            login.findViewById(R.id.login_btn).performClick();
            OfferSteps.await(100, () -> shadowOf(login).peekNextStartedActivity() != null);
            main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
            OfferSteps.await(30, () -> false);
            System.out.println("  (adverts on " + SettingManager.getAdvertisementConfig().enableAdvert + "; main screen's advert player "
                    + (main.getAdvertPlayer() == null ? "none" : main.getAdvertPlayer().getClass().getSimpleName()) + ")");
            return main;
        }
    }

    /** Records the player's finish event. */
    public static class Finished {
        Integer reason;

        @Subscribe
        public void onFinish(VideoPlayerActivity.FinishEvent event) {
            reason = event.reason;
        }
    }

    static final Finished FINISHED = new Finished();

    static int row(Properties input) {
        return Integer.parseInt(input.getProperty("advertRow", "0"));
    }

    static AdvertScreen advertScreen() {
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AdvertScreen) {
                return (AdvertScreen) fragment;
            }
        }
        return null;
    }

    /** The advert screen is a dialog (its own window): its rows as the driver sees them. */
    static void printAdverts(DispatchServer server) {
        AdvertScreen screen = advertScreen();
        System.out.println("  (GetAdvertise asked " + server.calls.contains("GetAdvertise") + "; advert screen "
                + (screen == null ? "not shown" : "shown") + ")");
        if (screen == null) {
            return;
        }
        ListView list = screen.findView(R.id.advert_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Advertisement advert = (Advertisement) list.getItemAtPosition(i);
            System.out.println("  row " + i + ": " + advert.name + " | " + advert.description + " | " + advert.fileName
                    + " | downloaded " + advert.downloaded + " (state " + advert.downloadState + ")");
        }
    }

    static VideoPlayer player(Activity screen) {
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof VideoPlayer) {
                return (VideoPlayer) decor.getChildAt(i);
            }
        }
        throw new IllegalStateException("no player on " + screen);
    }

    /** The centred image of the player (its play/pause button). */
    static View playButton(VideoPlayer player) {
        for (int i = 0; i < player.getChildCount(); i++) {
            View child = player.getChildAt(i);
            if (child instanceof ImageView && child.getLayoutParams() instanceof FrameLayout.LayoutParams
                    && ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == Gravity.CENTER) {
                return child;
            }
        }
        throw new IllegalStateException("no play button");
    }
}
