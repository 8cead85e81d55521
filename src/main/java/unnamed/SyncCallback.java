/*
 * Reacts to a sync dialog's outcome for one driver command. A retry closes the dialog and shows a
 * toast. A finished sync runs the command only if the dialog reports success and the looked-up
 * trip data matches the active trip.
 */
package unnamed;

class SyncCallback implements SyncDialog.SyncListener {
	final DriverCommandHandler host;
	final TcpPacket command;

	SyncCallback(DriverCommandHandler host, TcpPacket command) {
		this.host = host;
		this.command = command;
	}

	@Override
	public void onSyncRetry(BaseDialog dialog) {
		dialog.dismiss();
		Toaster.show(this.host.mainActivity, R.string.sync_not_complete);
	}

	@Override
	public void onSyncSucceeded(BaseDialog dialog, Object e) {
		final SyncDialog syncDialog = (SyncDialog) dialog;
		if (syncDialog.succeeded) {
			final JsonPayload payload = (JsonPayload) this.command.getMessage();
			final TripData tripData = MobileOperationCommandTable.findById(this.host.mainActivity, payload.kind);
			final DriverState activeTrip = this.host.mainActivity.getTrip();
			// Needs a trip in the looked-up data, an active trip, and equal status ids; any
			// mismatch shows the no-command-data toast instead.
			if (tripData.hasTrip() && activeTrip != null && tripData.statusId == activeTrip.tripStatus.getId()) {
				this.command.extra = tripData;
				this.host.onOperatorCmd(this.command);
			} else {
				Toaster.show(this.host.mainActivity, R.string.sync_not_command_data);
			}
		} else {
			Toaster.show(this.host.mainActivity, R.string.sync_not_data);
		}
	}
}
