/*
 * Sends a Bluetooth device registration request to the REGISTER_BLUETOOTH endpoint through
 * ApiRequest and hands the reply to a ResultCallback. RegisterViewModel is that callback.
 * startRegister creates new LiveData, sends the request and returns the LiveData, which onResult
 * fills with the response.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BluetoothRegisterTask extends ApiRequest<BluetoothRegisterTask.RegisterRequest, BluetoothRegisterTask.RegisterResponse>{

    public BluetoothRegisterTask(ResultCallback<RegisterResponse> callback) {
        super(callback);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.REGISTER_BLUETOOTH;
    }

    public static class RegisterViewModel extends ViewModel implements ResultCallback<RegisterResponse>{
        public MutableLiveData<RegisterResponse> liveResult;

        /**
         * Each call replaces liveResult, so onResult always writes to the LiveData that the most
         * recent call created.
         */
        public MutableLiveData<RegisterResponse> startRegister(RegisterRequest request){
            liveResult = new MutableLiveData<>();
            BluetoothRegisterTask registerTask = new BluetoothRegisterTask(this);
            registerTask.send(request);
            return liveResult;
        }

        @Override
        public void onResult(int response, RegisterResponse result) {
            // LiveData.setValue must be called on the main thread.
            liveResult.setValue(result);
        }

        @Override
        public void onCompleted(int response) {

        }

        /**
         * A failure leaves the returned LiveData without any value.
         */
        @Override
        public void onFailed(int response, Throwable error) {
        }
    }

    /**
     * The fields are ordered by FieldIndex 0 to 3.
     */
    public static class RegisterRequest extends BaseRequest {
        @FieldIndex(index = 0)
        public String deviceId;
        @FieldIndex(index = 1)
        public String deviceName;
        @FieldIndex(index = 2)
        public String deviceAddress;
        @FieldIndex(index = 3)
        public String pin;

        public RegisterRequest(RequestContext requestContext) {
            super(requestContext);
        }
    }

    public static class RegisterResponse {
        @FieldIndex(index = 0)
        public int status;
    }
}
