/*
 * Wires every child of the menu layout to one click handler, which opens the matching debug screen
 * through MainActivity. The screenshot button instead schedules a ScreenshotPoller on the UI
 * thread and returns to the main screen. saveScreenshot renders the window into a numbered PNG.
 * The clicks, back press and screenshots all go through mainActivity, so they rely on
 * onPreViewReady having run first.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The developer menu (toolbar item menu_developer, behind PasswordDialog): one button per debug
 * screen, and the screenshot job that captures one shot per trip state into Download.
 */
public class DebugFragment extends BaseFragment implements BackPressHandler, View.OnClickListener {

    /**
     * Set in onPreViewReady and cast without a check, so the fragment must sit inside
     * MainActivity.
     */
    MainActivity mainActivity;

    /**
     * The title and layout are packed into the arguments, so a recreated fragment can rebuild its
     * screen from them.
     */
    public static DebugFragment newInstance() {
        DebugFragment fragment = new DebugFragment();
        fragment.setArguments(createArgumentsWithTitle(R.string.zdev_title, R.layout.zdebug_fragment));
        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        // Every direct child of the menu gets this listener, so a button added to the layout is
        // wired here automatically, but it does nothing until onClick matches its id.
        ViewGroup menu = view.findViewById(R.id.zdebug_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            menu.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Screenshots start a background job rather than a screen, so this case returns before the
        // screen lookup.
        if (id == R.id.zdebug_btn_screenshot) {
            startScreenshots();
            return;
        }
        // Stays null for an id with no branch below, and then the click is ignored.
        BaseFragment next = null;
        if (id == R.id.zdebug_btn_settings) {
            next = ConfigValueFragment.newInstance();
        } else if (id == R.id.zdebug_btn_profile) {
            next = DriverProfileFragment.newInstance();
        } else if (id == R.id.zdebug_btn_acronyms) {
            next = AcronymListFragment.newInstance();
        } else if (id == R.id.zdebug_btn_fee_types) {
            next = FeeTypeListFragment.newInstance();
        } else if (id == R.id.zdebug_btn_versions) {
            next = ConfigValuesFragment.newInstance();
        } else if (id == R.id.zdebug_btn_commands) {
            next = SettingValueFragment.newInstance();
        } else if (id == R.id.zdebug_btn_ip) {
            next = DebugIpFragment.newInstance();
        } else if (id == R.id.zdebug_btn_vehicles) {
            next = DebugVehicleOnlineFragment.newInstance();
        } else if (id == R.id.zdebug_btn_ack) {
            next = AckDebugFragment.newInstance();
        } else if (id == R.id.zdebug_btn_manual_trip) {
            next = DebugManualTripFragment.newInstance(false);
        } else if (id == R.id.zdebug_btn_bit_status) {
            next = BitStatusFragment.newInstance();
        } else if (id == R.id.zdebug_btn_bit_status2) {
            next = BlackBoxStatusBitsFragment.newInstance();
        } else if (id == R.id.zdebug_btn_bit_status3) {
            next = VehicleStateBitsFragment.newInstance();
        } else if (id == R.id.zdebug_btn_bb_messages) {
            next = BlackBoxMessageFragment.newInstance();
        } else if (id == R.id.zdebug_btn_direction) {
            next = DirectionCheckFragment.newInstance();
        } else if (id == R.id.zdebug_btn_input) {
            next = InputPanel.newInstance();
        } else if (id == R.id.zdebug_btn_values) {
            next = ValueListFragment.newInstance();
        } else if (id == R.id.zdebug_btn_vehicle_types) {
            next = VehicleListFragment.newInstance();
        } else if (id == R.id.zdebug_btn_log_tools) {
            next = DebugSettingsFragment.newInstance();
        }
        if (next != null) {
            mainActivity.showFragmentDefault(next);
        }
    }

    /**
     * Polls the trip state every second for up to ten minutes and returns to the app, so the trip
     * screens can be captured as they come.
     */
    private void startScreenshots() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A Handler built here is tied to the calling thread's Looper; onClick runs on the UI
        // thread, so the poller runs there too.
        Handler handler = new Handler();
        // 600 passes spaced 1000 ms apart gives 600 × 1 s, the ten minutes; the first pass also
        // waits 1000 ms, which gives the main screen time to appear.
        handler.postDelayed(new ScreenshotPoller(this, 600, handler, 1000, new ArrayMap(), dir), 1000);
        // Leaving the debug menu puts the trip screens in front, so they are what the poller
        // captures.
        mainActivity.navigateMain();
    }

    /**
     * Draws the activity's window into screenshot_index.png in dir; false when that fails.
     */
    public boolean saveScreenshot(File dir, int index) {
        try {
            View root = mainActivity.getWindow().getDecorView().getRootView();
            // The bitmap takes the root view's size; if the view has no size yet (width or height
            // 0), createBitmap throws and the catch returns false.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // The directory is created when missing; if it cannot be made, nothing is written.
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            // Index 3 gives screenshot_3.png; a file already there with that name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(dir, "screenshot_" + index + ".png"));
            // PNG is lossless, so the quality 100 has no effect; the result is whether the
            // encoding succeeded.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return ok;
        } catch (Exception e) {
            // Every failure, I/O included, is logged and reported as false rather than thrown to
            // the caller.
            LogUtils.logException("DebugFragment saveScreenshot", e);
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens a new settings screen instead of popping the back stack.
        mainActivity.showFragmentDefault(SettingFragment.newInstance());
    }
}
