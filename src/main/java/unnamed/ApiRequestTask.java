package unnamed;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.peltafen.base.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tác vụ gửi yêu cầu HTTP và xử lý phản hồi.
 */
public class ApiRequestTask extends AsyncTask<Object, Integer, TaskResult<ApiResult>> {

	/**
	 * Activity hiển thị dialog tiến trình.
	 */
	private BaseActivity activity;

	/**
	 * Giao diện callback yêu cầu gửi về.
	 */
	private ServiceRequestCallback<ApiResult> callback;

	/**
	 * Số lần kết nối.
	 */
	private int retryCount = 1;

	/**
	 * Dialog tiến trình.
	 */
	private LoadingDialog progressDialog;

	public boolean useEncryption = true;

	/**
	 * Khởi tạo lớp {@link ApiRequestTask}.
	 * 
	 * @param activity
	 *            đối tượng {@link BaseActivity}
	 */
	public ApiRequestTask(BaseActivity activity, ServiceRequestCallback<ApiResult> callback) {
		super();
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(TaskResult<ApiResult> response) {
		// Every failure, including a null response, an error or missing data, reaches the callback
		// as onSuccess(null), so callers must treat null as failure. Exceptions thrown by the
		// callback are logged and dropped.
		progressDialog.close();
		try {
			if (response == null || response.hasError() || response.getData() == null) {
				callback.onSuccess((ApiResult) null);
			} else {
				callback.onSuccess(response.getData());
			}
		} catch (Exception ex) {
			LogUtils.logException("", ex);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new LoadingDialog(activity);
		progressDialog.setCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task. onCancelled then routes to
				// onPostExecute, so the dialog still closes and the callback still fires once.
				cancel(true);
			}
		});
		activity.showDialogInstance(progressDialog);
	}

	/**
	 * Thử gọi lệnh lấy dữ liệu cho đến khi đạt tới số lần cho phép.
	 *
	 * @param request
	 *            đối tượng {@link RequestBuilder}
	 * @param rqObject
	 *            cờ được truyền lại khi thử lại
	 * @return kết quả yêu cầu
	 */
	private TaskResult<ApiResult> requestWithRetry(RequestBuilder request, boolean rqObject) {
		TaskResult<ApiResult> response = new TaskResult<>();
		// Each call uses up one attempt. With the default of 1 there is a single request, and a
		// count already at zero or below yields NO_RESULT_ERROR without connecting.
		if (retryCount > 0) {
			AppLog.debug("Kết nối lần: " + retryCount);
			retryCount--;
			try {
				ApiResult apiResponse = executeRequest(request);
				response.setData(apiResponse);
			} catch (Exception ex) {
				LogUtils.logException("", ex);
				// Every exception is recorded as the error; only ConnectionException is retried.
				response.setError(ex);
				if (ex instanceof ConnectionException && retryCount > 0) {
					return requestWithRetry(request, rqObject);
				}
			}
		} else {
			response.setError(new ConnectionException(ErrorType.NO_RESULT_ERROR));
		}
		return response;
	}

	@Override
	protected TaskResult<ApiResult> doInBackground(Object... params) {
		if (params == null || params.length == 0) {
			return null;
		}
		try {
			Object rqMessage = params[0];
			// Only params[0] is used. A byte[] is sent as is; any other object is converted by
			// Serializer first.
			byte[] authorization = rqMessage instanceof byte[] ? (byte[]) rqMessage
					: Serializer.serialize(rqMessage);
			String encodedData = encodeBytes(authorization, useEncryption);
			RequestBuilder requestParams = callback
					.createRequest(encodedData);
			return requestWithRetry(requestParams, useEncryption);
		} catch (Exception ex) {
			LogUtils.logException("", ex);
			if (isCancelled()) {
				LogUtils.logDebug("Lái xe hủy cuốc rồi");
			}
		}
		return null;
	}

	/**
	 * Tải file về bộ nhớ máy.
	 * 
	 * @param conn
	 *            đối tượng {@link HttpURLConnection}
	 * @param request
	 *            đối tượng {@link RequestBuilder}
	 * @return đối tượng {@link ApiResult}
	 * @throws IOException
	 */
	public ApiResult downloadFile(HttpURLConnection conn, RequestBuilder request)
			throws IOException {
		ApiResult apiResponse = new ApiResult();
		InputStream is = conn.getInputStream();
		FileOutputStream os = null;
		File outFile = null;
		try {
			File downDir = getDownloadDir();
			String fileName = "";
			int contentLength = conn.getContentLength();
			LogUtils.logDebug("Content-Length = " + contentLength);
			// A zero or unknown (-1) length returns an unsuccessful result before any file is
			// created. It also keeps the progress division below from running with a zero divisor.
			if (contentLength <= 0) {
				return apiResponse;
			}
			String contentDisposition = conn
					.getHeaderField("Content-Disposition");
			LogUtils.logDebug("Content-Disposition = " + contentDisposition);
			if (contentDisposition != null) {
				String key = "filename=";
				int index = contentDisposition.indexOf(key);
				// The key must appear after the first character. Everything after "filename=" up
				// to the end of the header becomes the name, e.g. "attachment; filename=app.apk"
				// gives "app.apk". If the header lacks the key, the name stays empty and the check
				// below rejects it.
				if (index > 0) {
					fileName = contentDisposition.substring(index + key.length(),
							contentDisposition.length());
				}
			} else {
				fileName = request.tag.toString();
			}
			LogUtils.logDebug("fileName = " + fileName);
			outFile = new File(downDir, fileName);
			String downDirPath = downDir.getCanonicalPath() + File.separator;
			// Comparing canonical paths with a trailing separator keeps the written file inside
			// downDir. A name containing "../" fails the prefix test, and so does an empty name,
			// which resolves to downDir itself.
			if (!outFile.getCanonicalPath().startsWith(downDirPath)) {
				throw new IOException("Invalid file name: " + fileName);
			}
			os = new FileOutputStream(outFile);

			byte dataBuffer[] = new byte[4096];
			long total = 0;
			int bytesRead;
			boolean isCancelled = false;
			while ((bytesRead = is.read(dataBuffer, 0, dataBuffer.length)) >= 0) {
				// Cancellation is checked once per 4096-byte chunk. A cancelled download leaves
				// the partial file on disk and marks the result CANCEL.
				if (isCancelled = isCancelled()) {
					apiResponse.status = ApiResult.Status.CANCEL;
					apiResponse.message = activity.getString(R.string.about_version_app_alert);
					break;
				}
				os.write(dataBuffer, 0, bytesRead);
				os.flush();
				total += bytesRead;
				// Multiplying as a long before dividing keeps large files from overflowing int.
				// For example, 2048 of 8192 bytes gives 100 * 2048 / 8192 = 25.
				int progress = (int) (100L * total / contentLength);
				publishProgress(progress);
			}
			if (!isCancelled) {
				apiResponse.success = true;
				apiResponse.message = downDir.getAbsolutePath() + "/" + fileName;
			}
		} catch (Exception e) {
			LogUtils.logException("", e);
			if (os != null) {
				outFile.delete();
			}
			throw e;
		} finally {
			// Both streams are closed here on success, cancel or failure.
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		}
		return apiResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		progressDialog.updateProgress((float) values[0].intValue());
	}

	@Override
	protected void onCancelled(TaskResult<ApiResult> result) {
		// Cancellation goes through the same path as completion, so the callback gets null or the
		// partial result.
		onPostExecute(result);
	}

	/**
	 * Chuyển dữ liệu byte thành chuỗi để gửi đi.
	 * 
	 * @param source
	 *            dữ liệu gốc
	 * @param encrypted
	 *            không được sử dụng
	 * @return chuỗi đã chuyển đổi
	 */
    public static String encodeBytes(byte source[], boolean encrypted) {
    	if (source == null) {
			return null;
		}
		return HttpUtils.toBase64(source);
    }

	/**
	 * Đặt số lần thử lần kết nối.
	 * 
	 * @param retryCount
	 *            số lần thử lần kết nối
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Thực hiện kết nối và đọc phản hồi.
	 * 
	 * @param request
	 *            đối tượng {@link RequestBuilder}
	 * @return phản hồi từ yêu cầu gửi
	 */
    public ApiResult executeRequest(RequestBuilder request) {
    	try {
	    	ApiResult apiResponse = new ApiResult();
	    	HttpURLConnection conn = null;
	        try {
	        	conn = HttpUtils.openConnection(request);
	        	HttpUtils.prepareConnection(conn, request);
	        	conn.connect();
	            int responseCode = conn.getResponseCode();
	            if (responseCode == HttpURLConnection.HTTP_OK) {
	            	String contentType = conn.getContentType();
	                LogUtils.logDebug("Content-Type = " + contentType);
					// Only an exact, case-insensitive match of the octet MIME type is saved as a
					// file. Any other content type, including one with added parameters, is parsed
					// as JSON.
					if (contentType.equalsIgnoreCase(RequestBuilder.ContentType.Octet.getMimeType())) {
						apiResponse = downloadFile(conn, request);
					} else {
						apiResponse = readJsonResult(conn, request);
					}
	            } else {
	                // A non-200 response returns an empty ApiResult instead of throwing, so it
	                // never triggers another attempt.
	                Log.e("", "Response Code:" + responseCode);
	            }
			} catch (MalformedURLException us) {
				throw us;
			} catch (ConnectException ex) {
				// Refused and timed-out connections become ConnectionException, the only type that
				// requestWithRetry treats as retryable.
				throw new ConnectionException(ErrorType.REFUSE_CONNECTION);
			} catch (SocketTimeoutException ex) {
				throw new ConnectionException(ErrorType.TIMEOUT_CONNECTION);
			} catch (Exception ex) {
				throw ex;
			} finally {
	            if (conn != null) {
	            	conn.disconnect();
	            }
	        }
	        return apiResponse;
    	} catch (Throwable t) {
    		// rethrowUnchecked never returns. The throw only satisfies the compiler and lets
    		// checked exceptions escape without a throws clause.
    		throw rethrowUnchecked(t);
    	}
    }

	/**
	 * Đọc chuỗi JSON gửi về từ cổng dịch vụ.
	 * 
	 * @param conn
	 *            đối tượng {@link HttpURLConnection}
	 * @param requestData
	 *            dữ liệu phản hồi.
	 * @return đối tượng {@link ApiResult}
	 * @throws IOException
	 * @throws JSONException
	 */
	public ApiResult readJsonResult(HttpURLConnection conn, RequestBuilder requestData)
			throws IOException, JSONException {
		ApiResult apiResponse = new ApiResult();
		InputStream is = conn.getInputStream();
		apiResponse.success = false;
		String responseText = HttpUtils.readString(is);
		JSONObject json = new JSONObject(responseText);
		apiResponse.message = json.getString("message");
		return apiResponse;
	}

	/**
	 * Lấy đường dẫn tải tải tập tin về máy.
	 * 
	 * @return đối tượng {@link File}
	 */
	public File getDownloadDir() {
		String downDirPath = Environment.getExternalStorageDirectory() + File.separator +
				Environment.DIRECTORY_DOWNLOADS + File.separator + activity.getResources().getString(R.string.APK_FOLDER);
		File downDir = new File(downDirPath);
		if (AppUtils.isExternalStorageMounted() && !downDir.exists()) {
			// mkdir creates only the last folder, so the parent Downloads folder must already
			// exist.
			downDir.mkdir();
		}
		return downDir;
	}

	/**
	 * Ném lại ngoại lệ mà không cần khai báo.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
