/*
 * Base fragment for trip screens that forwards NEW_TRIP packets to a lazily built NewTripHandler
 * and reports a confirm-trip reason for binding. onPreViewReady stores the host MainActivity,
 * which the handler receives when first built, so the handler should be requested only after that
 * call.
 */
package unnamed;

import android.view.View;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.general.BindingProvider;
import com.peltafen.sdriver.main.MainActivity;

public abstract class BaseTripFragment extends BaseFragment implements BindingProvider {
    protected MainActivity mainActivity;

    private boolean disabled;

    protected NewTripHandler tripHandler;

    /**
     * Synchronized, so concurrent calls on one fragment are handled one at a time; packets of any
     * other type are ignored.
     */
    public synchronized void onMessageReceived(TcpPacket msg) {
        if (msg.messageType == MessageType.NEW_TRIP) {
            LogUtils.logDebug("Giao diện nhận NewTrip:" + getClass().getSimpleName());
            getTripHandler().onNewTripMessage(msg);
        }
    }

    @Override
    public void onPreViewReady(View view) {
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View v) {

    }

    @Override
    public ConfirmTripPacket.Reason getBinding() {
        // Disabling replaces the subclass default with NONE.
        if (disabled) {
            return ConfirmTripPacket.Reason.NONE;
        }
        return getDefaultMode();
    }

    protected abstract ConfirmTripPacket.Reason getDefaultMode();

    public NewTripHandler getTripHandler() {
        if (tripHandler == null) {
            tripHandler = new NewTripHandler(mainActivity);
        }
        return tripHandler;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }


}
