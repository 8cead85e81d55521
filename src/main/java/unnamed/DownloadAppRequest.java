/*
 * Builds a POST request for the DOWNLOAD_APP_V2 endpoint, sending the caller's parameter string in
 * a "Param" header and tagging the request with the app label and version code. executeTask passes
 * the params to an ApiRequestTask, with this object as its callback. Errors are turned into a
 * success with a null result, so the supplied listener always receives status 0 and must handle a
 * null response.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.peltafen.base.base.BaseActivity;

import java.util.HashMap;

public class DownloadAppRequest implements ServiceRequestCallback<ApiResult> {
	protected ApiResponseCallback listener;
	protected BaseActivity activity;

	public DownloadAppRequest(BaseActivity activity, ApiResponseCallback callback) {
		this.listener = callback;
		this.activity = activity;
	}

	/**
	 * Protected so a subclass can target another endpoint; the endpoint's name becomes the request
	 * body.
	 */
	protected ApiEndpoint getRequestType() {
		return ApiEndpoint.DOWNLOAD_APP_V2;
	}

	public <T> void executeTask(DownloadParams params) {
		new ApiRequestTask(activity, this).execute(params);
	}

	@Override
	public RequestBuilder createRequest(String params) {
		RequestBuilder requestBuilder = new RequestBuilder();
		HashMap<String, String> headers= new HashMap<String, String>();
		headers.put("Param", params);
		requestBuilder.setHeaders(headers);
		// The URL comes from AppPreferences, not from the endpoint, which is identified only by
		// its name in the body.
		requestBuilder.setUrl(AppPreferences.getServerHost());
		requestBuilder.setBody(getRequestType().getName());
		requestBuilder.setMethod(RequestBuilder.HttpMethod.POST);
		requestBuilder.tag = getAppIdentifier(activity);
		return requestBuilder;
	}

	@Override
	public void onError(Exception exception) {
		// Failure is reported exactly like a success with no result, so status alone cannot tell
		// an error from an empty response.
		onSuccess((ApiResult) null);
	}

	@Override
	public void onSuccess(ApiResult response) {
		LogUtils.logDetailed(response);
		listener.onResult(0, response);
	}

	/**
	 * Example: label "Driver" at versionCode 12 gives "Driver_12"; if the package lookup throws
	 * NameNotFoundException, the fallback "download" is returned.
	 */
	public String getAppIdentifier(Activity activity) {
		String identifier = "download";
		final PackageManager pm = activity.getApplicationContext().getPackageManager();
		try {
			ApplicationInfo ai;
			ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String label = (String)pm.getApplicationLabel(ai);
			PackageInfo pInfo = pm.getPackageInfo(activity.getPackageName(), 0);
			identifier = label + "_" + pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return identifier;
	}

	/**
	 * FieldIndex fixes the order of the five fields from 0 to 4; the constructor sets only key and
	 * value, leaving count and flags at 0 and extra null.
	 */
	public static class DownloadParams {
		@FieldIndex(index = 0)
		public String key;

		@FieldIndex(index = 1)
		public String value;

		@FieldIndex(index = 2)
		public int count;

		@FieldIndex(index = 3)
		public int flags;

		@FieldIndex(index = 4)
		public String extra;

		public DownloadParams(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
}
