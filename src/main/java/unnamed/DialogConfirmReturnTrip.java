/*
 * Dialog where the driver enters a return distance in kilometres and gets it back in metres.
 * Builder.show hands a new dialog to the MainActivity, then configureDialog fetches the activity
 * and its trip before bindViews wires the views, so those fields stay null until then. The input
 * is pre-filled from the trip's segment record. Both the Done key and the positive button go
 * through onSubmit, which checks the value against a speed bound and the fare calculator's
 * minimum. Only then does it dismiss and pass the metres to the builder's callback.
 */
package unnamed;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

public class DialogConfirmReturnTrip extends BaseDialog {


    private MainActivity mainActivity;
    private ImageEditTextLayout distanceInput;
    private ExtendedTextView positiveButton;

    /**
     * Bounds a plausible distance: 144 km/h is 40 metres per second.
     */
    public static final int MAX_SPEED_KMH = 144;      // km/h

    private Builder builder;
    private DriverState driverSession;


    public static class Builder {

        private View.OnClickListener negativeListener;
        private ValueConsumer<Integer> callback;

        public Builder setNegativeListener(View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setCallback(ValueConsumer<Integer> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Returns whatever showDialogInstance gives for the new dialog.
         */
        public int show(MainActivity activity) {
            return activity.showDialogInstance(new DialogConfirmReturnTrip(activity, this));
        }

    }

    /**
     * Dismisses before calling back, so the callback runs with the dialog already closed; a null
     * callback just closes it.
     */
    private void onConfirm(int distanceMeters) {
        dismiss();
        if (builder.callback != null)
            builder.callback.accept(distanceMeters);
    }

    private void bindViews(Dialog dialog) {
        ExtendedTextView alertTextView = (ExtendedTextView) dialog.findViewById(R.id.dialog_confirm_alert_textview);
        alertTextView.setText(UiUtils.fromHtmlCompat(mainActivity.getString(R.string.passenger_return_dialog_content)));

        ExtendedTextView distanceTextView = (ExtendedTextView) dialog.findViewById(R.id.dialog_confirm_return_distance_textview);
        // minBackDistance is in metres; dividing by 1000f shows kilometres, e.g. 2500 becomes
        // "2.5".
        distanceTextView.setText(mainActivity.getString(R.string.passenger_return_valid_distance_5, String.valueOf(mainActivity.fareCalculator.minBackDistance / 1000f)));
        distanceInput = (ImageEditTextLayout) dialog.findViewById(R.id.dialog_confirm_return_input_edt);
        distanceInput.setupInput(6, "", "", null);


        distanceInput.setEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The Done key submits the same way the positive button does, after toggling the
                // input method.
                UiUtils.toggleInputMethod(mainActivity);
                onSubmit(v);
                return true;
            }
            return false;
        });
        // Pre-fills kilometres from getMinDistance, e.g. 1500 m shows "1.5"; with no segments it
        // shows "0.0".
        distanceInput.setText(String.valueOf(getMinDistance() / 1000f));
        ExtendedTextView negativeButton = (ExtendedTextView) dialog.findViewById(R.id.dialog_confirm_return_negative_btn);
        negativeButton.setOnClickListener(view -> {
            dismiss();
            LogUtils.logDebug("DialogConfirmReturnTrip Click: " + negativeButton.getText().toString());
            if (builder.negativeListener != null)
                builder.negativeListener.onClick(view);
        });

        positiveButton = (ExtendedTextView) dialog.findViewById(R.id.dialog_confirm_return_positive_btn);
        positiveButton.setOnClickListener(view -> {
            LogUtils.logDebug("DialogConfirmReturnTrip Click: " + positiveButton.getText().toString());
            onSubmit(view);
        });
    }


    /**
     * Prefers segment 1's distance, then segment 0's, and falls back to 0 when findSegment finds
     * neither.
     */
    private int getMinDistance() {
        DriverState.TripSegment segment = driverSession.getSegmentRecord().findSegment(1);
        if (segment != null)
            return segment.getDistance();
        segment = driverSession.getSegmentRecord().findSegment(0);
        if (segment != null)
            return segment.getDistance();
        return 0;
    }

    private boolean isReturnAllowed() {
        return SettingManager.getBlackboxStatusConfig().back;
    }

    @Override
    public void configureDialog(Dialog mDialog) {
        setCancelable(true);
        mainActivity = (MainActivity) getActivity();
        driverSession = mainActivity.getTrip();
        bindViews(mDialog);
    }

    private DialogConfirmReturnTrip(BaseActivity baseActivity, Builder builder) {
        super(baseActivity, R.layout.dialog_confirm_return_trip, false, 17);
        this.builder = builder;
    }


    private void onSubmit(View view) {
        // Converts kilometres to whole metres by truncation: "1.2345" gives 1234.
        int distanceToEndMeters = (int) (AppUtils.parseFloatSafe(distanceInput.getText()) * 1000);
        if (!validateDistance(distanceToEndMeters))
            return;
        onConfirm(distanceToEndMeters);
    }


    private boolean validateDistance(int distanceMeters) {
        // Empty text is refused before any parsing.
        if (TextUtils.isEmpty(distanceInput.getText())) {
            Toaster.show(mainActivity, R.string.passenger_return_valid_distance_0);
            return false;
        }
        // The text is parsed again here; the local name shadows the field, which is why the field
        // is read through this.
        int distanceInput = (int) (AppUtils.parseFloatSafe(this.distanceInput.getText()) * 1000);
        if (distanceInput < 0) {
            Toaster.show(mainActivity, R.string.passenger_return_valid_distance_1);
            return false;
        }
        // Elapsed milliseconds since the segment record started, taken against currentTimeMillis,
        // so startTime is read as epoch milliseconds.
        long elapsedTimeMs = System.currentTimeMillis() - driverSession.getSegmentRecord().startTime;
        // farthest distance in meters reachable at MAX_SPEED_KMH since the route started
        float maxDistanceInputCanBeReached = (1f * elapsedTimeMs) / 3600000 * MAX_SPEED_KMH * 1000;
        // Example: 30 minutes elapsed is 1,800,000 ms, giving 1800000 / 3600000 * 144 * 1000 =
        // 72,000 m, so any entry above 72 km is refused with that bound in the message.
        if (maxDistanceInputCanBeReached < distanceInput) {
            Toaster.show(mainActivity, mainActivity.getString(R.string.passenger_return_valid_distance_9, AppUtils.formatNumber(maxDistanceInputCanBeReached)));
            return false;
        }
        else {
            // The minimum-back-distance check applies only when segment 1 exists; with segment 0
            // alone, any distance within the speed bound passes.
            if (driverSession.getSegmentRecord().findSegment(1) != null &&
                distanceInput < mainActivity.fareCalculator.minBackDistance) {
                Toaster.show(mainActivity, R.string.passenger_return_valid_distance_4);
                return false;
            }



        }

        return true;
    }
}
