package unnamed;

/**
 * Base of the API calls that hand their reply to a ApiResponseCallback: POST &lt;server&gt;/api with the
 * endpoint name as body and the serialized request, Base64, in the Param header; run by
 * ServiceRequestTask. By default the reply is read into converter, and the listener gets converter,
 * or null when there is no reply.
 */
public abstract class ServiceApiRequest implements ServiceRequestCallback<byte[]> {

    protected ApiResponseCallback listener;

    protected BinaryWrapper converter;

    public ServiceApiRequest() {
    }

    public ServiceApiRequest(ApiResponseCallback listener) {
        this.listener = listener;
    }

    public abstract NamedItem getServiceInfo();

    public void startTask(Object request, int retryCount) {
        startTask(request, retryCount, true);
    }

    public void startTask(Object request, int retryCount, boolean useEncryption) {
        new ServiceRequestTask(this, retryCount, useEncryption).execute(request);
    }

    @Override
    public RequestBuilder createRequest(String param) {
        RequestBuilder builder = new RequestBuilder();
        builder.setUrl(AppPreferences.getServerHost() + "/api");
        builder.setBody(getServiceInfo().getName());
        builder.addHeader(PARAM, param);
        return builder;
    }

    @Override
    public void onSuccess(byte[] data) {
        onResponse(data);
    }

    @Override
    public void onError(Exception e) {
        onResponse(null);
    }

    public void onResponse(byte[] data) {
        listener.onResult(0, data == null ? null : converter.deserialize(data));
    }
}
