/*
 * Sends a driver password change. sendChangeDriverPass fills an index-annotated Request from the
 * user and the new password, then passes it to startTask. onResponse turns the reply bytes into a
 * Response for the callback.
 */
package unnamed;

public class ChangeDriverPassMessage extends ServiceApiRequest {
	
    public class Request {
        @FieldIndex(index = 0)
        public String tripId;
        @FieldIndex(index = 1)
        public String driverId;
        @FieldIndex(index = 2)
        public String passId;
        @FieldIndex(index = 3)
        public String password;
        @FieldIndex(index = 4)
        public int requestType;
    }
    
    public class Response {
        @FieldIndex(index = 0)
        public String newPassword;

    }
    
    private ApiResponseCallback callback;
    
    public ChangeDriverPassMessage(ApiResponseCallback callback) {
        this.callback = callback;
    }
    
    public void sendChangeDriverPass(User user, String newPass) {
    	Request request = new Request();
    	// The user's username goes into tripId and its current password into passId, as the
    	// request fields stand.
    	request.tripId = user.username;
    	// The operator info must be set on the user, since it is dereferenced here.
    	OperatorInfo driver = user.operatorInfo;
    	request.driverId = String.valueOf(driver.driverId);
    	request.passId = user.password;
    	request.password = newPass;
    	request.requestType = driver.type;
    	// Only the ids are logged; neither password appears in this log line.
    	LogUtils.logDetailed("driverId=" + request.driverId + ", requestType=" + request.requestType);
        startTask(request, 1);
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.CHANGE_DRIVER_PASS;
    }

    @Override
    public void onResponse(byte[] res) {
        // A null payload skips deserialization, so the callback gets a null response; the status
        // passed is 0 in both cases.
        Response response = null;
        if (res != null) {
            response = new Response();
            Serializer.deserialize(response, res);
        }
        LogUtils.logDetailed("change driver pass response received: " + (response != null));
        callback.onResult(0, response);
    }
}
