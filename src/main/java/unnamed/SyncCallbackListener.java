/*
 * Responds to a SyncDialog's outcome for a SettingFragment by showing a result message, disabling
 * the fragment, or offering to restart the app with cleared settings.
 */
package unnamed;

import android.view.View;

class SyncCallbackListener implements SyncDialog.SyncListener {
	final SettingFragment fragment;
	SyncCallbackListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSyncRetry(BaseDialog dialog) {
		// A retry result dismisses the dialog, shows that sync did not complete, and disables the
		// fragment.
		dialog.dismiss();
		Toaster.show(fragment.activity, Integer.valueOf(R.string.sync_not_complete));
		fragment.setDisabled(true);
	}

	@Override
	public void onSyncSucceeded(BaseDialog dialog, Object data) {
		SyncDialog syncDialog = (SyncDialog) dialog;
		// When data was synced, a dialog is shown whose click clears the settings and restarts the
		// app; otherwise a no-data message is shown and the fragment is disabled.
		if (syncDialog.succeeded) {
			View.OnClickListener restartListener = (v) -> {
				SettingManager.clearSettings();
				syncDialog.getActivity().restartApp();
			};
			SimpleDialog.Builder myDialog = new SimpleDialog.Builder()
					.setContent(Integer.valueOf(R.string.sync_has_data))
					.setOnClickListener(restartListener);
			myDialog.show(fragment.activity);
		} else {
			Toaster.show(fragment.activity, Integer.valueOf(R.string.sync_not_data));
			fragment.setDisabled(true);
		}
	}
}
