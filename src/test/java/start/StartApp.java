package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltafen.sdriver.getstart.LoadAppActivity;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.register.RegisterActivity;
import com.peltafen.widget.ImageEditTextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import dispatch.DispatchData;
import dispatch.DispatchServer;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.ServerAddress;

/**
 * The start command (README): starts the app as a phone would, under Robolectric as its host, with the
 * dispatch-server stand-in on 127.0.0.1. It launches the launcher activity through the app's Application,
 * follows each screen the app opens (splash, registration with the key from the input file, login with the
 * driver from the input file), then runs the input's {@code steps} (see {@link Step}), prints the texts of each
 * screen and writes a PNG of the last one. Input: the properties file named by -Dstart (default
 * start.properties). Not part of the test set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        Properties input = new Properties();
        try (FileInputStream in = new FileInputStream(System.getProperty("start", "start.properties"))) {
            input.load(in);
        }
        DispatchServer server = new DispatchServer(DispatchData.sample()).start(0, 0);
        // The phone: permissions granted, overlay and do-not-disturb access, high-accuracy location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // The app's own server setting, pointed at the stand-in.
        AppPreferences.setServerConfig(new ServerAddress("127.0.0.1", server.tcpPort(), server.url()));

        Activity screen = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        for (int step = 0; next != null && step < 6; step++) {
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            // 3 s with the network threads running, so the screen shows the server's first answers
            // (the main screen's relogin clears its "Disconnected" alert).
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            print(screen);
            if (screen instanceof RegisterActivity) {
                type(screen, R.id.register_key, input.getProperty("key"));
                screen.findViewById(R.id.register_btn).performClick();
            } else if (screen instanceof LoginActivity) {
                type(screen, R.id.login_bsx, input.getProperty("plate"));
                type(screen, R.id.login_user_name, input.getProperty("user"));
                type(screen, R.id.login_password, input.getProperty("password"));
                screen.findViewById(R.id.login_btn).performClick();
            }
            next = awaitNextScreen(screen);
        }
        for (String step : System.getProperty("steps", input.getProperty("steps", "")).split(",")) {
            if (!step.trim().isEmpty()) {
                System.out.println("== step " + step.trim());
                screen = ((Step) Class.forName(step.trim()).getDeclaredConstructor().newInstance())
                        .run(screen, server, input);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                print(screen);
            }
        }
        screenshot(screen, input.getProperty("screenshot", "target/start-screen.png"));
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Runs the main looper, with the network threads, until the screen opens another or 10 s pass. */
    private static Intent awaitNextScreen(Activity screen) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void type(Activity screen, int id, String text) {
        ((ImageEditTextLayout) screen.findViewById(id)).getEditText().setText(text == null ? "" : text);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity screen, String path) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot of " + screen.getClass().getSimpleName() + ": " + path);
    }
}
