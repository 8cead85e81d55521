/*
 * Registers the device with the DRIVER_REGISTER endpoint. register fills a RegisterRequest with
 * the caller's tag, the device id, build properties, the network operator name and the app's
 * region id, then hands it to startTask. onResponse turns the reply bytes into a RegisterResponse
 * and forwards it to the callback, using the endpoint's ordinal as the result id.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.peltafen.application.Application;

public class RegisterSender extends ServiceApiRequest {
    private ApiResponseCallback callback;

    public RegisterSender(ApiResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.DRIVER_REGISTER;
    }

    public void register(String tag, Application app) {
        RegisterRequest request = new RegisterRequest();
        request.deviceId = tag;
        request.imei = UiUtils.getDeviceId(app);
        request.model = Build.MODEL;
        request.manufacturer = Build.MANUFACTURER;
        request.osVersion = Build.VERSION.RELEASE;
        request.device = Build.DEVICE;
        // Cast to byte, so ids outside -128..127 wrap.
        request.regionId = (byte) app.getAppType().getId();

        final TelephonyManager tManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Calls getNetworkOperatorName on the TelephonyManager from getSystemService.
        request.carrier = tManager.getNetworkOperatorName();

        startTask(request, 1);
    }

    @Override
    public void onResponse(byte[] response) {
        // A null response reaches the callback as null data, so callers must handle that case.
        RegisterResponse data = null;
        if (response != null) {
            data = new RegisterResponse();
            Serializer.deserialize(data, response);
        }
        LogUtils.logDetailed(data);
        // The endpoint ordinal tells a shared callback which request this result belongs to.
        callback.onResult(ApiEndpoint.DRIVER_REGISTER.ordinal(), data);
    }

    public class RegisterRequest {
        @FieldIndex(index = 0)
        public String deviceId;
        @FieldIndex(index = 1)
        public String imei;
        @FieldIndex(index = 2)
        public String model;
        @FieldIndex(index = 3)
        public String manufacturer;
        @FieldIndex(index = 4)
        public String osVersion;
        @FieldIndex(index = 5)
        public String carrier;
        @FieldIndex(index = 6)
        public String device;
        @FieldIndex(index = 7)
        public byte regionId;
    }

    public class RegisterResponse {
        @FieldIndex(index = 0)
        public boolean success;
        @FieldIndex(index = 1)
        public String message;
        @FieldIndex(index = 2)
        public String token;
        @FieldIndex(index = 3)
        public String tag;
        @FieldIndex(index = 4)
        public int code;
        @FieldIndex(index = 5)
        public String operator;
    }
}
