/*
 * Opens one of three log tools, each as a new instance shown through MainActivity. Back likewise
 * shows a new developer menu rather than returning to a saved screen.
 */
package unnamed;

import android.view.View;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;

/**
 * The log tools of the developer menu: replaying the bundled test logs (LogFileFragment), loading
 * the app's log files (LogFileLoadFragment) and drawing a logged route.
 */
public class DebugSettingsFragment extends BaseFragment implements BackPressHandler, View.OnClickListener {

    /**
     * Assigned in onPreViewReady; both the clicks and the back press use it, so they assume it ran
     * first.
     */
    MainActivity mainActivity;

    public static DebugSettingsFragment newInstance() {
        DebugSettingsFragment fragment = new DebugSettingsFragment();
        fragment.setArguments(createArgumentsWithTitle(R.string.zdev_title, R.layout.zdebug_settings_fragment));
        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        // Only these three views get the listener, so a new button needs a line here and a branch
        // in onClick.
        view.findViewById(R.id.zdebug_btn_replay_log).setOnClickListener(this);
        view.findViewById(R.id.zdebug_btn_load_log).setOnClickListener(this);
        view.findViewById(R.id.zdebug_btn_draw_log).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.zdebug_btn_replay_log) {
            mainActivity.showFragmentDefault(LogFileFragment.newInstance());
        } else if (id == R.id.zdebug_btn_load_log) {
            mainActivity.showFragmentDefault(LogFileLoadFragment.newInstance());
        } else if (id == R.id.zdebug_btn_draw_log) {
            mainActivity.showFragmentDefault(DrawPolylineLogFileFragment.newInstance());
        }
    }

    @Override
    public void onBackPressed() {
        // A fresh DebugFragment is built, so the menu is recreated rather than restored.
        mainActivity.showFragmentDefault(DebugFragment.newInstance());
    }
}
