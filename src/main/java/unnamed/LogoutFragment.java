/*
 * Screen for leaving driver mode. It opens with back navigation, sets the toolbar and drawer
 * visibility, and starts with setDisabled(true). The logout button sends a LogoutMessage built
 * from the current driver, but only when the activity reports a connected operator. Back press
 * resets the main screen.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ImageEditTextLayout;

/**
 * ui for actions in leaving driver mode
 */

public class LogoutFragment extends BaseTripFragment implements BackPressHandler {

    protected long startTime;
    protected ImageEditTextLayout imageEditLayout;

    @Override
    protected ConfirmTripPacket.Reason getDefaultMode() {
        // Tells the base trip fragment that this screen confirms a logout.
        return ConfirmTripPacket.Reason.LOGOUT;
    }

    public static LogoutFragment newInstance() {
        LogoutFragment fragment = new LogoutFragment();

        Bundle args = BaseFragment.createArgumentsWithTitle(R.string.driver_logout_title, R.layout.logout_fragment);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPreViewReady(View contentView) {
        super.onPreViewReady(contentView);

        mainActivity.setupBackNavigation();
        mainActivity.setToolbarVisibility(0);
        mainActivity.setDrawerVisibility(0);

        setDisabled(true);
    }

    @Override
    public void initViews(View contentView) {
        View btnLogout = contentView.findViewById(R.id.btn_out_work);
        btnLogout.setOnClickListener((view) -> {
            logout();
        });
    }

    private void logout() {
        if (!mainActivity.hasConnectedOperator()) {
            return;
        }

        // setDisabled is switched to false just before the message goes out; with no connected
        // operator the earlier return leaves it true.
        setDisabled(false);
        mainActivity.sendMessage(LogoutMessage.fromTrip(mainActivity, mainActivity.getDriverUser()));
    }

    @Override
    public void onBackPressed() {
        mainActivity.resetScreen(new Object[0]);
    }
}
