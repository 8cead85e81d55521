/*
 * Registers the device by its device id and app type, then turns the reply into an OperatorInfo
 * that is saved and reported. register must run before onResponse, because it sets the context
 * used for saving. onResponse picks one of four result codes and always calls the listener, with
 * info left null unless the server reported success.
 */
package unnamed;

import android.content.Context;

import com.peltafen.application.Application;

public class RegisterByImeiTask extends ServiceApiRequest {
	/**
	 * Codes passed to the listener's onResult.
	 */
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_NO_RESPONSE = 2;
	public static final int RESULT_INVALID = 3;
	public static final int RESULT_SAVE_FAILED = 4;

	private ApiResponseCallback listener3;
	private Context context;

	public RegisterByImeiTask(ApiResponseCallback listener3) {
		this.listener3 = listener3;
	}

	public void register(Application app) {
		// onResponse saves through this context, so it must be set before the task starts.
		this.context = app;
		RegisterRequest request = new RegisterRequest();
		request.sessionId = UiUtils.getDeviceId(app);
		// The cast keeps only the low 8 bits of the app type id.
		request.checksum = (byte) app.getAppType().getId();
		super.startTask(request, 3);
	}

	@Override
	public ApiEndpoint getServiceInfo() {
		return ApiEndpoint.GET_REGISTER_BY_IMEI;
	}

	@Override
	public void onResponse(byte[] data) {
		int result;
		OperatorInfo info = null;
		if (data != null) {
			RegisterResponse response = new RegisterResponse();
			Serializer.deserialize(response, data);
			if (response.success) {
				info = new OperatorInfo();
				info.imei = response.imei;
				info.plateNumber = response.plateNumber;
				// The single phone value fills both phone and contactPhone.
				info.phone = info.contactPhone = response.phone;
				info.driverId = response.driverId;
				info.token = response.token;
				long companyId = CompanyDao.saveCompany(context, info);

				// saveCompany returning -1 counts as a failed save, and any other value counts as
				// saved. Info is passed on in both cases.
				if (companyId != -1) {
					result = RESULT_SUCCESS;
				} else {
					result = RESULT_SAVE_FAILED;
				}
			} else {
				result = RESULT_INVALID;
			}
		} else {
			result = RESULT_NO_RESPONSE;
		}
		// Runs on every path, so info may be null here.
		LogUtils.logDetailed(info);
		listener3.onResult(result, info);
	}

	public class RegisterRequest {
		/**
		 * Request indices start at 1, while the response's indices start at 0.
		 */
		@FieldIndex(index = 1)
		public String sessionId;
		@FieldIndex(index = 2)
		public byte checksum;
	}

	public class RegisterResponse {
		@FieldIndex(index = 0)
		public boolean success;
		@FieldIndex(index = 1)
		public String imei;
		@FieldIndex(index = 2)
		public String phone;
		@FieldIndex(index = 3)
		public String plateNumber;
		@FieldIndex(index = 4)
		public int driverId;
		@FieldIndex(index = 5)
		public String token;
	}

}
