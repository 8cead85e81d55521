package com.peltafen.module.advert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.peltafen.module.advert.video.VideoPlayerActivity;
import com.peltafen.module.advert.video.VideoPlayerTest;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import unnamed.AdvertScreen;
import unnamed.Advertisement;
import unnamed.AdvertisementDao;
import unnamed.R;

/** Adverts: the list from the dispatch stand-in, the stored videos, and the fullscreen player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class AdvertTest {

    static final String ADVERTS_ON = "{\"isEnableAdvert\":true,\"repeat\":1}";

    @Test
    public void loginScreenFetchesAdvertsAndPlaysTheServedVideo() throws Exception {
        try (DriverSession session = new DriverSession()) {
            session.server.data.settings.put("CONFIG_ADVERTISEMENT", ADVERTS_ON);
            // As in a new app process: no setting parsed by an earlier screen is cached.
            unnamed.SettingManager.clearSettings();
            File folder = new File(Environment.getExternalStorageDirectory() + "/TaxiDriver/Videos/");
            folder.mkdirs();
            // A video the server does not list; the test later requires that loading the adverts
            // deletes it.
            File stale = new File(folder, "old-campaign.mp4");
            Files.write(stale.toPath(), new byte[]{1, 2, 3});

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Polls up to 100 tenths, about 10 s, until the advert fragment is attached.
            DriverSession.runLooper(100, () -> advertScreen(login) != null);
            AdvertScreen screen = advertScreen(login);
            assertNotNull("no advert screen", screen);
            assertTrue(session.server.calls.contains("GetAdvertise"));
            assertFalse("stale video kept", stale.exists());
            List<Advertisement> stored = AdvertisementDao.getDownloadedList(login);
            assertEquals(2, stored.size());
            assertEquals("promo-1.mp4", stored.get(0).fileName);
            int serverId = stored.get(0).idInServer;

            // The row's action fetches the video from the stand-in; a tap then plays it.
            ListView list = screen.findView(R.id.advert_list);
            // Rows are laid out only after the looper runs, so getChildAt(0) would be null before
            // this wait.
            DriverSession.runLooper(10, () -> list.getChildCount() > 0);
            list.getChildAt(0).findViewById(R.id.advert_icon_download_state).performClick();
            File video = new File(folder, "promo-1.mp4");
            DriverSession.runLooper(50, () -> AdvertisementDao.getDownloadedMap(login).containsKey("promo-1.mp4"));
            assertArrayEquals(session.server.files.get("adverts/promo-1.mp4"), Files.readAllBytes(video.toPath()));
            // The row saved as downloaded keeps its server id.
            assertEquals(serverId, AdvertisementDao.getDownloadedMap(login).get("promo-1.mp4").idInServer);
            list.performItemClick(list.getChildAt(0), 0, 0);
            // Robolectric records the started intent instead of launching it, so the player is
            // opened separately below with a 3000 ms clip.
            Intent play = shadowOf(login).getNextStartedActivity();
            assertEquals(video.getPath(), play.getStringExtra(VideoPlayerActivity.EXTRA_FILE_PATH));

            VideoPlayerActivity player = VideoPlayerTest.start(video.getPath(), 3000);
            assertTrue("not playing", VideoPlayerTest.findPlayer((ViewGroup) player.getWindow().getDecorView()).isPlaying());
        }
    }

    @Test
    public void olderAdvertScreenOpens() {
        // setup() runs create, start and resume; the test passes if the screen does not finish
        // itself during them.
        AdvertisementActivity screen = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        assertFalse(screen.isFinishing());
    }

    /**
     * Returns the first AdvertScreen among the login screen's fragments, or null while none is
     * attached, which is what the polling condition above tests.
     */
    static AdvertScreen advertScreen(LoginActivity login) {
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AdvertScreen) {
                return (AdvertScreen) fragment;
            }
        }
        return null;
    }
}
