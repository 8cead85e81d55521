/*
 * Shows a one-button dialog telling the user there is no network, and gates an action on
 * connectivity. isLoggedIn checks the activity's network state and shows this dialog when offline.
 * Pressing OK checks again. While still offline, it opens the data roaming settings. Once online,
 * it dismisses all dialogs and passes the click to the supplied listener.
 */
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

public class NoNetworkDialog extends BaseDialog implements View.OnClickListener {
    private ExtendedTextView okButton;
    protected ExtendedTextView alertTextView;
    private View.OnClickListener listener;

    public <T> NoNetworkDialog(BaseActivity activity,
                               View.OnClickListener listener) {
        super(activity, R.layout.dialog_one_button, false, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        this.listener = listener;
    }

    @Override
    public void configureDialog(Dialog dialog) {
        alertTextView = dialog.findViewById(R.id.alert_textview);
        // The message is given as a string resource id boxed into an Integer.
        alertTextView.setValue(Integer.valueOf(R.string.confirm_not_network));
        okButton = dialog.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
    }

    /** Returns true when the network is available, otherwise shows this dialog. */
    public boolean isLoggedIn() {
        boolean isNetworkAvailable = activity.isNetworkAvailable();
        if (isNetworkAvailable) {
            return true;
        } else {
            activity.showDialogInstance(this);
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // This call also shows the dialog again while offline, before the settings screen opens.
        if (!isLoggedIn()) {
            UiUtils.openDataRoamingSettings(activity);
        } else {
            activity.dismissAllDialogs();
            // The listener may be null; OK then only closes the dialogs.
            if (listener != null) {
                listener.onClick(view);
            }
        }
    }
}
