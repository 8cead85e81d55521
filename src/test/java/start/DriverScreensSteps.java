package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.peltafen.base.menu.NavigationItem;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import dispatch.DispatchServer;
import unnamed.R;

/**
 * Start steps for the driver's other screens: each taps a drawer entry of the main screen, as a
 * driver does, and returns the screen it opens once its first answers from the server are in. The main screen
 * is the one the first step gets; each later step goes back to it.
 */
public final class DriverScreensSteps {

    private static MainActivity main;

    private DriverScreensSteps() {
    }

    static Activity open(Activity screen, int navigationId) throws Exception {
        if (screen instanceof MainActivity) {
            main = (MainActivity) screen;
        } else if (screen != main) {
            screen.finish();
        }
        ListView list = main.findViewById(R.id.drawer_list);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NavigationItem) list.getAdapter().getItem(i)).id == navigationId) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                found = true;
            }
        }
        if (!found) {
            System.out.println("  (no drawer entry " + navigationId + ": the company has it off)");
            return main;
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return await(main);
    }

    static Activity await(Activity from) throws Exception {
        for (int i = 0; i < 30 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(type, next).setup().get();
        // The screen's first requests to the server.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return opened;
    }

    /** Trip history: statistics of today. */
    public static class History implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            return open(screen, NavigationUserActivity.NAV_ID_HISTORY);
        }
    }

    /** Lock and violation history: today's violation summary. */
    public static class Locks implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            return open(screen, NavigationUserActivity.NAV_ID_LOCK_HISTORY);
        }
    }

    /** Wallet: balance and the last 30 days (only when the company has the wallet on). */
    public static class Wallet implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            return open(screen, NavigationUserActivity.NAV_ID_WALLET);
        }
    }

    /** The company turns the wallet on (the stand-in's sample has it off); the next start's data sync brings it. */
    public static class WalletOn implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) {
            server.data.settings.put("ENABLE_WALLET", true);
            server.data.settingVersion++;
            return screen;
        }
    }

    /** Ratings of today's trips. */
    public static class Ratings implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            return open(screen, NavigationUserActivity.NAV_ID_RATE_MARK);
        }
    }

    /** News: the first page. */
    public static class News implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            return open(screen, NavigationUserActivity.NAV_ID_ARTICLE);
        }
    }

    /** Support: the help items. */
    public static class Support implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            return open(screen, NavigationUserActivity.NAV_ID_SUPPORT);
        }
    }

    /** Surveys: the list. */
    public static class Surveys implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            return open(screen, NavigationUserActivity.NAV_ID_SURVEY);
        }
    }

    /** QR code of the driver's VTP number. */
    public static class QRCode implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            return open(screen, NavigationUserActivity.NAV_ID_QR_CODE);
        }
    }

    /** The profile, from the drawer's header. */
    public static class Profile implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            if (screen instanceof MainActivity) {
                main = (MainActivity) screen;
            } else if (screen != main) {
                screen.finish();
            }
            main.onClickUserNavigation(null);
            return await(main);
        }
    }
}
