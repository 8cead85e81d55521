/*
 * Base for POST API calls. send() builds a RequestBuilder from the URL, timeout and user name, and
 * hands it to a RequestTask, which reports back through onResult. Each task is kept by request id
 * until its result arrives, so cancelAll can reach every pending task. The single listener is told
 * onCompleted first, then onResult or onFailed.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

public abstract class ApiRequest<Data, Response>
        implements RequestTask.Callback<Response> {
    /**
     * This is the only receiver of notifications; when it is null, results are dropped silently.
     */
    protected ResultCallback<Response> listener;
    @Nullable
    private SparseArray<RequestTask<Data, Response>> requests;
    private Data data;
    private NamedItem user;

    public ApiRequest() {
    }

    protected void notifySuccess(int requestId, Response response) {
        if (listener != null) listener.onResult(requestId, response);
    }

    public Data getData() {
        return data;
    }

    public NamedItem getUser() {
        return user;
    }

    protected void notifyError(int requestId, Throwable t) {
        if (listener != null) listener.onFailed(requestId, t);
    }

    protected void notifyStart(int requestId) {
        if (listener != null) listener.onCompleted(requestId);
    }

    @MainThread
    @Override
    synchronized public void onResult(int requestId, Result<Response> result) {
        if (requests != null && requests.size() > 0) {
            requests.remove(requestId);
        }
        notifyStart(requestId);
        if (result.hasError()) {
            Log.e("BAProtocol", "doRequest không nhận được dữ liệu từ server: " + result.getError().getMessage());
            notifyError(requestId, result.getError());
        } else {
            try {
                notifySuccess(requestId, result.getValue());
            } catch (Exception e) {
                notifyError(requestId, e);
            }
        }
    }

    public int send(Data data) {
        return send(null, data, 1, true);
    }

    public int send(NamedItem user, Data data) {
        return send(user, data, 1, true);
    }

    public int send(Data data, int retryCount) {
        return send(null, data, retryCount, true);
    }

    public int send(Data data, int retryCount, boolean retryOnFail) {
        return send(null, data, retryCount, retryOnFail);
    }

    /**
     * Overwrites the shared user and data fields, so getUser and getData reflect the latest call
     * rather than a given request id. The task is registered before execute so that onResult can
     * find and remove it.
     */
    public int send(NamedItem user, Data data, int retryCount, boolean retryOnFail) {
        this.user = user;
        this.data = data;
        if (this.requests == null) this.requests = new SparseArray<>(1);
        RequestTask<Data, Response> requestTask = new RequestTask<>(this, data);
        requests.put(requestTask.getRequestId(), requestTask);
        requestTask.execute(buildRequest(retryCount, retryOnFail));
        return requestTask.getRequestId();
    }

    /**
     * Resends the last stored data with a retry count of 1 and retry-on-fail on; passing null also
     * clears the stored user.
     */
    public int execute() {
        return send(null, this.data, 1, true);
    }

    /**
     * Uses the caller's builder as is and leaves the stored user and data untouched.
     */
    public int send(Data data, RequestBuilder requestBuilder) {
        if (this.requests == null) this.requests = new SparseArray<>(1);
        RequestTask<Data, Response> requestTask = new RequestTask<>(this, data);
        requests.put(requestTask.getRequestId(), requestTask);
        requestTask.execute(requestBuilder);
        return requestTask.getRequestId();
    }

    /**
     * The body is a bare name string; if neither user nor getUser yields one, no body is set.
     */
    private RequestBuilder buildRequest(int retryCount, boolean retryOnFail) {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setUrl(getApiUrl());
        // Fall back to getUser() when no explicit user with a name was given
        if (user == null || TextUtils.isEmpty(user.getName())) {
            NamedItem fallback = getUser();
            if (fallback != null) requestBuilder.setBody(fallback.getName());
        } else {
            requestBuilder.setBody(user.getName());
        }
        requestBuilder.setMethod(RequestBuilder.HttpMethod.POST);
        requestBuilder.setTimeout(getTimeout());
        requestBuilder.setRetryOnFail(retryOnFail);
        requestBuilder.setRetryCount(retryCount);
        return requestBuilder;
    }

    /**
     * Each cancel passes true so a running task may be interrupted; entries are left in the map.
     */
    public void cancelAll() {
        if (requests != null && requests.size() > 0) {
            for (int i = 0; i < requests.size(); i++) {
                requests.valueAt(i).cancel(true);
            }
        }
    }

    public String getApiUrl() {
        return AppPreferences.getServerHost() + "/api";
    }

    public String getParamName() {
        return "Param";
    }

    public int getTimeout() {
        return 10000;
    }

    /**
     * These setters return this so calls can chain, e.g. setListener(l).setData(d).execute().
     */
    public ApiRequest setUser(NamedItem user) {
        this.user = user;
        return this;
    }

    public ApiRequest setListener(ResultCallback<Response> listener) {
        this.listener = listener;
        return this;
    }

    public ApiRequest setData(Data data) {
        this.data = data;
        return this;
    }

    public ApiRequest(ResultCallback<Response> listener) {
        this.listener = listener;
    }
}
