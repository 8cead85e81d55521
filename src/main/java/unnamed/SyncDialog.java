/*
 * Waiting dialog that syncs reference data with the server and stores it locally. startSync loads
 * the stored per-table versions into feeOptions and sends them with the user's details through
 * DriverSyncRequest. The response handler writes each non-empty section in one database
 * transaction and updates feeOptions as it goes. Success dismisses the dialog through
 * onSyncFinished; a failed call, a null response or a failed write switches to the retry view,
 * whose button runs startSync again.
 */
package unnamed;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltafen.base.base.BaseActivity;

public class SyncDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Reloaded on every startSync. The response handler raises its fields for each section it
	 * saves, then writes them back through VersionDataTable.recreate.
	 */
	private FeeOptions feeOptions;
	private SyncFinishCallback finishCallback;
	private TextView reasonText;
	private BaseActivity activity;
	private View footerLayout;
	private ProgressBar progressBar;
	private User request;
	/**
	 * When null, a finished sync only shows a toast and finishCallback is never called.
	 */
	private SyncListener retryListener;
	private ApiRequest<ReceivedRecord, DriverOutput> syncTask;
	/**
	 * True only when a sync wrote data; an up-to-date response leaves it false.
	 */
	public boolean succeeded;

	public interface SyncFinishCallback {
		void onFinished(BaseDialog baseDialog, Object obj);
	}

	public interface SyncListener {
		void onSyncRetry(BaseDialog baseDialog);

		void onSyncSucceeded(BaseDialog baseDialog, Object obj);
	}

	public SyncDialog(BaseActivity activity, User request) {
		this(activity, request, null);
	}

	public SyncDialog(BaseActivity activity, User request, SyncListener retryListener) {
		super(activity, R.layout.dialog_waiting_request_retry, false, 17);
		this.activity = activity;
		this.request = request;
		this.retryListener = retryListener;
	}

	@Override
	public void configureDialog(Dialog dialog) {
		this.progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
		this.reasonText = (TextView) dialog.findViewById(R.id.waiting_reason);
		this.footerLayout = dialog.findViewById(R.id.footer_layout_content);
		dialog.findViewById(R.id.btn_retry).setOnClickListener(this);
	}

	/**
	 * Integer reasons are used as string resources and String reasons as text; null or any other
	 * type leaves the text unchanged. configureDialog must have run first.
	 */
	public <T> void setReason(T reason) {
		if (reason instanceof Integer) {
			this.reasonText.setText(((Integer) reason).intValue());
		} else if (reason instanceof String) {
			this.reasonText.setText((String) reason);
		}
	}

	/**
	 * With a retryListener, onSyncSucceeded fires for both outcomes, and finishCallback fires only
	 * when newData is true.
	 */
	private void onSyncFinished(boolean status, Object data, boolean newData) {
		dismiss();
		this.succeeded = status;
		if (this.retryListener != null) {
			this.retryListener.onSyncSucceeded(this, data);
			if (newData && this.finishCallback != null) {
				this.finishCallback.onFinished(this, data);
				return;
			}
			return;
		}
		Toaster.show(this.activity, Integer.valueOf(R.string.sync_complete));
	}

	public void startSync() {
		if (this.activity.isNetworkAvailable()) {
			showLoading();
			this.feeOptions = VersionDataTable.load(this.activity);
			ReceivedRecord command = new ReceivedRecord();
			command.code = this.request.companyCode;
			command.label = this.request.name;
			command.count = this.request.operatorInfo.id;
			command.note = this.request.note;
			// The server version is narrowed to a byte, so 300 is sent as 44.
			command.checksum = (byte) this.request.getVersionServer();
			// Each record field carries one stored version: surcharge holds the landmark version,
			// discount the commands, pricing the vehicle types and tax the settings, followed by
			// acronyms, quotation, additional fee types and advertisement.
			command.type = this.feeOptions.surcharge;
			command.status = this.feeOptions.discount;
			command.priority = this.feeOptions.pricing;
			command.flags = this.feeOptions.tax;
			command.distance = this.feeOptions.acronyms;
			command.amount = this.feeOptions.region;
			command.duration = this.feeOptions.quotation;
			command.delay = this.feeOptions.additionalFeeType;
			command.extra = this.feeOptions.advertisement;
			// DefaultSyncHandler's shouldRetry always returns true and never restarts the sync.
			this.syncTask = new DriverSyncRequest(new DefaultSyncHandler());
			this.syncTask.send(command);
			return;
		}
		showNoNetwork();
	}

	public void showLoading() {
		this.footerLayout.setVisibility(View.GONE);
		this.progressBar.setVisibility(View.VISIBLE);
		this.reasonText.setText(R.string.sync_waiting_title);
	}

	public void showRetry() {
		this.footerLayout.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
		this.reasonText.setText(R.string.sync_waiting_retry);
		if (this.retryListener != null) {
			this.retryListener.onSyncRetry(this);
		}
	}

	public void showNoNetwork() {
		this.footerLayout.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
		this.reasonText.setText(R.string.sync_not_network);
	}

	public void setCallback(SyncFinishCallback finishCallback) {
		this.finishCallback = finishCallback;
	}

	/**
	 * Only dismisses the dialog; the retry button goes through onClick, which restarts the sync.
	 */
	public void onRetryClicked() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_retry) {
			startSync();
		}
	}

	private class SyncResponseHandler implements ResultCallback<DriverOutput> {
		private SyncResponseHandler() {
		}

		@Override
		public void onFailed(int what, Throwable throwable) {
			LogUtils.logDebug("Lỗi khi gọi api đồng bộ dữ liệu");
			LogUtils.logDetailed(throwable);
			SyncDialog.this.showRetry();
		}

		@Override
		public void onResult(int what, DriverOutput data) {
			if (data == null) {
				LogUtils.logDebug("Không có dữ liệu đồng bộ, response null");
				SyncDialog.this.showRetry();
				return;
			}
			boolean receivedNew;
			// No table is written for the advertisement version. A higher server value, such as 5
			// over a stored 3, is kept in feeOptions and marks the response as new.
			if (data.advertisementVersion > SyncDialog.this.feeOptions.advertisement) {
				receivedNew = true;
				SyncDialog.this.feeOptions.advertisement = data.advertisementVersion;
			} else {
				receivedNew = false;
			}
			// Nothing is written when the data is up to date and no new advertisement arrived; the
			// dialog then finishes with status false.
			if (!data.isUpToDate() || receivedNew) {
				boolean result = false;
				SQLiteDatabase database = null;
				try {
					database = DriverDatabaseHelper.getInstance(SyncDialog.this.activity).openWritable();
					database.beginTransaction();
					// Each non-empty section is written to its table and takes the server's
					// version; empty sections keep their stored version.
					if (!data.isCommandsEmpty()) {
						MobileOperationCommandTable.recreateAndInsert(database, data.commands);
						SyncDialog.this.feeOptions.discount = data.commandVersion;
					}
					if (!data.isLandmarksEmpty()) {
						LandmarkTable.saveLandmarks(database, data.landmarks);
						SyncDialog.this.feeOptions.surcharge = data.landmarkVersion;
					}
					if (!data.isVehicleTypesEmpty()) {
						VehicleTypeDao.saveAll(database, data.vehicleTypes);
						SyncDialog.this.feeOptions.pricing = data.vehicleTypeVersion;
					}
					if (!data.isSettingsEmpty()) {
						SettingDao.saveAll(database, data.settings, SettingManager.getAllSettings());
						SyncDialog.this.feeOptions.tax = data.settingVersion;
					}
					if (!data.isAcronymsEmpty()) {
						AcronymDao.insertAcronyms(database, data.acronyms);
						SyncDialog.this.feeOptions.acronyms = data.acronymVersion;
					}
					if (!data.isQuotationsEmpty()) {
						QuotationTable.replaceAll(database, data.quotations);
						SyncDialog.this.feeOptions.quotation = data.quotationVersion;
					}
					if (!data.isAdditionalFeeTypesEmpty()) {
						AdditionalFeeTypeTable.insertList(database, data.additionalFeeTypes);
						SyncDialog.this.feeOptions.additionalFeeType = data.additionalFeeTypeVersion;
					}
					// The transaction commits only if the version table is rewritten. Otherwise
					// endTransaction rolls back every section, so stored rows and versions stay in
					// step. An exception also leaves result false and leads to the retry view.
					boolean recreated = VersionDataTable.recreate(database, SyncDialog.this.feeOptions);
					if (recreated) {
						database.setTransactionSuccessful();
					}
					result = recreated;
				} catch (Exception e) {
					LogUtils.logException("", e);
				} finally {
					if (database != null) {
						database.endTransaction();
					}
					// The helper is released in every case, even when opening the database threw.
					DriverDatabaseHelper.getInstance(SyncDialog.this.activity).release();
				}
				if (result) {
					SyncDialog.this.onSyncFinished(true, data, receivedNew);
					return;
				} else {
					LogUtils.logDebug("Đồng bộ dữ liệu không thành công, ret = false");
					SyncDialog.this.showRetry();
					return;
				}
			}
			SyncDialog.this.onSyncFinished(false, data, false);
		}

		/**
		 * Returns true when next is not positive or what is at least next. Otherwise, with what 3
		 * and next 5 for example, it stores 5 as the server version, restarts the sync and returns
		 * false.
		 */
		protected boolean shouldRetry(int what, int next) {
			if (next <= 0 || what >= next) {
				return true;
			}
			SyncDialog.this.request.setVersionServer(next);
			SyncDialog.this.startSync();
			return false;
		}

		@Override
		public void onCompleted(int what) {
		}
	}

	private class DefaultSyncHandler extends SyncResponseHandler {
		private DefaultSyncHandler() {
			super();
		}

		@Override
		protected boolean shouldRetry(int code, int status) {
			return true;
		}
	}
}
