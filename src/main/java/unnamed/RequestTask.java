/*
 * AsyncTask that sends one HTTP request. The payload is serialized, encoded into the "Param"
 * header, and sent as GET or POST through HttpUtils, with retries on ConnectionException. The
 * response is decoded and deserialized into the callback's second type argument. The result, or an
 * error Result, reaches the callback in onPostExecute together with an id taken from a static
 * AtomicInteger, so ids are unique across tasks in the process.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.lang.reflect.ParameterizedType;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestTask<Data, Response> extends AsyncTask<RequestBuilder, Void, Result<Response>> {
    public static final String PARAM_KEY = "Param";
    private static final AtomicInteger idCounter = new AtomicInteger();
    private Callback<Response> callback;
    private int requestId;
    private Data payload;

    /**
     * Reads the second type argument of the callback's generic superclass. This only works when
     * the callback's class extends a parameterized class with at least two type arguments. A
     * callback that implements Callback directly has a non-parameterized superclass, so the cast
     * throws and null is returned.
     */
    private Class<Response> getResponseClass() {
        try {
            return (Class)((ParameterizedType)this.callback.getClass().getGenericSuperclass()).getActualTypeArguments()[1];
        } catch (Exception err) {
            AppLog.warning("", err);
            return null;
        }
    }

    public RequestTask(@NonNull Callback<Response> callback, Data payload) {
        this.callback = callback;
        this.requestId = idCounter.incrementAndGet();
        this.payload = payload;
    }

    @Override
    protected Result<Response> doInBackground(RequestBuilder... params) {
        // Returning null here still yields a NO_RESULT_ERROR Result, because onPostExecute
        // substitutes one.
        if (params == null || params.length == 0) {
            return null;
        }
        RequestBuilder builder = params[0];
        try {
            byte[] dataBytes;
            if (payload instanceof byte[]) {
                dataBytes = (byte[]) payload;
            } else {
                dataBytes = Serializer.serialize(payload);
            }
            // The builder's isRetryOnFail value chooses between HttpUtils encoding and plain
            // Base64, and sendRequest uses the same value to pick the matching decoding.
            builder.addHeader(PARAM_KEY, encodeBody(dataBytes, builder.isRetryOnFail()));
            return sendRequest(builder);
        } catch (Exception err) {
            AppLog.error("", err);
            return null;
        }
    }

    public int getRequestId() {
        return this.requestId;
    }

    private Result<Response> sendRequest(RequestBuilder builder) {
        Result result = new Result<>();
        // The recursion below lowers this count on each failure, so its depth is bounded by the
        // starting count.
        if (builder.getRetryCount() > 0) {
            try {
                String responseText;
                if (builder.getMethod() == RequestBuilder.HttpMethod.POST) {
                    responseText = HttpUtils.postRequest(builder);
                } else {
                    responseText = HttpUtils.getRequest(builder);
                }
                // An empty response body throws ConnectionException here, so it is retried like a
                // connection error.
                byte[] responseBytes = decodeBody(responseText, builder.isRetryOnFail());
                Class<Response> responseType = getResponseClass();
                if (responseType != null) {
                    result.setValue(Serializer.deserialize(responseType, responseBytes));
                } else {
                    // Without a resolvable response type, the raw decoded bytes become the value.
                    result.setValue(responseBytes);
                }
            } catch (Exception err) {
                // Each failure uses one attempt. Only ConnectionException is retried; other errors
                // fail at once. With a count of 3 and repeated ConnectionException, three calls are
                // made and the last error is returned.
                builder.setRetryCount(builder.getRetryCount() - 1);
                if (builder.getRetryCount() <= 0) {
                    result.setError(err);
                } else if (err instanceof ConnectionException) {
                    return sendRequest(builder);
                } else {
                    result.setError(err);
                }
            }
        } else {
            // A count of zero or less fails at once without any request being made.
            result.setError(new ConnectionException(ErrorType.NO_RESULT_ERROR));
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result<Response> result) {
        if (result == null) {
            result = new Result<>();
            result.setError(new ConnectionException(ErrorType.NO_RESULT_ERROR));
        }
        // The request id is also copied into the Result's flag field, so the Result can be matched
        // to its request.
        result.flag = this.requestId;
        this.callback.onResult(this.requestId, result);
    }

    /**
     * Null or empty data gives an empty header value. NO_WRAP keeps the Base64 output on one line
     * with no line breaks.
     */
    public static String encodeBody(byte[] data, boolean crypt) {
        if (data == null || data.length == 0) {
            return "";
        }
        if (crypt) {
            return HttpUtils.toBase64(data);
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * A null string throws NullPointerException at isEmpty. An empty string raises
     * NO_RESULT_ERROR.
     */
    public static byte[] decodeBody(String base64, boolean decrypt) throws ConnectionException {
        if (base64.isEmpty()) {
            throw new ConnectionException(ErrorType.NO_RESULT_ERROR);
        }
        if (decrypt) {
            return HttpUtils.fromBase64(base64);
        }
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public Data getPayload() {
        return this.payload;
    }

    public interface Callback<T> {
        void onResult(int requestId, Result<T> result);
    }
}
