/*
 * Shows a centred two-button confirmation dialog for a received trip. Its text comes from string
 * resources; the positive button is wired to ButtonClickListener and the exit button to
 * ButtonClickHandler, and each is given this dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.Gravity;

import com.peltafen.widget.ExtendedTextView;

public class TripConfirmDialog extends BaseDialog {
	ReceivedTripFragment presenter;

	public <T> TripConfirmDialog(ReceivedTripFragment p) {
		super(p.getBaseActivity(), R.layout.dialog_two_button, true, Gravity.CENTER);
		this.presenter = p;
	}

	@Override
	public void configureDialog(Dialog d) {
		// The casts require these views in dialog_two_button to be ExtendedTextView; any other
		// view type fails with ClassCastException.
		ExtendedTextView dialogTitle = (ExtendedTextView) d.findViewById(R.id.dialog_two_btn_content);
		dialogTitle.setValue(R.string.trip_confirm_alert_catched_user);

		ExtendedTextView okButton = (ExtendedTextView) d.findViewById(R.id.positive_btn);
		okButton.setValue(R.string.trip_confirm_gapkhach_btn);
		okButton.setOnClickListener(new ButtonClickListener(this));

		ExtendedTextView cancelButton = (ExtendedTextView) d.findViewById(R.id.negative_btn);
		cancelButton.setValue(R.string.btn_exit);
		cancelButton.setOnClickListener(new ButtonClickHandler(this));

	}

}
