/*
 * Sends one payload to a service in the background and delivers the decoded reply bytes to the
 * callback. doInBackground turns the payload into bytes and encodes them to a string, the callback
 * builds the request from it, and executeRequest sends it through HttpUtils and decodes the reply.
 * retryCount is shared state: each attempt decrements it, and only a ConnectionException triggers
 * another attempt. Every failure reaches the callback as onSuccess with null.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Base64;

public class ServiceRequestTask extends AsyncTask<Object, Void, TaskResult<byte[]>> {

    /**
     * Attempts left for this task; every constructor overwrites the default of 3, and the
     * one-argument constructor sets 1.
     */
    private int retryCount = 3;
    /**
     * Picks the codec pair used by both encode and decode.
     */
    public boolean useEncryption = true;
    private ServiceRequestCallback<byte[]> resultCallback;

    public ServiceRequestTask(ServiceRequestCallback<byte[]> requestBuidler) {
        this(requestBuidler, 1, true);
    }

    public ServiceRequestTask(ServiceRequestCallback<byte[]> requestBuidler, int retryCount) {
        this(requestBuidler, retryCount, true);
    }

    public ServiceRequestTask(ServiceRequestCallback<byte[]> requestBuidler, int retryCount, boolean useEncryption) {

        this.resultCallback = requestBuidler;
        this.retryCount = retryCount;
        this.useEncryption = useEncryption;
    }




    @Override
    protected TaskResult<byte[]> doInBackground(Object... params) {
        if (params == null || params.length == 0) return null;
        try {
            Object obj = params[0];
            // Payloads that are not byte[] are converted by Serializer first.
            byte[] data = obj instanceof byte[] ? (byte[]) obj : Serializer.serialize(obj);
            // The callback turns the encoded string into the request that is sent.
            RequestBuilder builder = this.resultCallback.createRequest(encode(data, useEncryption));
            return executeRequest(builder, useEncryption);
        } catch (Exception ex) {
            AppLog.error("ServiceTaskResult ====", ex);
        }

        return null;
    }

    @Override
    protected void onPostExecute(TaskResult<byte[]> result) {
        try {
            if(result == null)
            {
                AppLog.debug("doRequest không nhận được dữ liệu từ server: result =  null");
                resultCallback.onSuccess((byte[]) null);
            }
            else
            {
                // A reported error and a missing body are both delivered as null.
                if (result.hasError() || result.getData() == null) {
                    AppLog.debug("doRequest không nhận được dữ liệu từ server: "+ result.getError());
                    resultCallback.onSuccess((byte[]) null);
                } else {
                    resultCallback.onSuccess(result.getData());
                }
            }
        } catch (Exception ex) {
            // Exceptions thrown by the callback are logged and not rethrown.
            AppLog.error("", ex);
        }
    }

    private TaskResult<byte[]> executeRequest(RequestBuilder builder, boolean useEncryption) {
        TaskResult<byte[]> result = new TaskResult<>();
        // With retryCount 3 and three ConnectionExceptions, attempts run at 3, 2 and 1, then the
        // fourth call returns NO_RESULT_ERROR; at 0 or less no request is sent.
        if (retryCount > 0) {
            retryCount--;
            try {
                String response;
                if (builder.getMethod() == RequestBuilder.HttpMethod.POST) {
                    response = HttpUtils.postRequest(builder);
                } else {
                    response = HttpUtils.getRequest(builder);
                }
                result.setData(decode(response, useEncryption));
            } catch (Exception ex) {
                // Other exceptions end without retry, leaving a result with neither data nor
                // error, which onPostExecute treats as no data.
                if (ex instanceof ConnectionException) {
                    result.setError(ex);
                    // retry while attempts remain
                    return executeRequest(builder, useEncryption);
                }
            }

        } else {
            result.setError(new ConnectionException(ErrorType.NO_RESULT_ERROR));
        }
        return result;
    }

    public static String encode(byte[] data, boolean useEncryption) {
        if (data == null) return null;
        if (!useEncryption) {
            // Base64.DEFAULT inserts line breaks into long output.
            return Base64.encodeToString(data,  Base64.DEFAULT);
        } else {
            return HttpUtils.toBase64(data);
        }
    }

    public static byte[] decode(String base64, boolean useEncryption) throws ConnectionException {
        // An empty reply throws ConnectionException, so executeRequest retries it like a network
        // failure.
        if (base64.isEmpty())
            throw new ConnectionException(ErrorType.NO_RESULT_ERROR);
        if (!useEncryption) {
            return Base64.decode(base64,  Base64.DEFAULT);
        } else {
            return HttpUtils.fromBase64(base64);
        }
    }

    /**
     * Sets the attempts left for the next executeRequest call.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
