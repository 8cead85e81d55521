package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Sends a finished trip (RideRecord) with the driver's company code, operator and token to the
 * DriverDoneV2 service; the reply says whether the server took it.
 */
public class NetworkTask extends ApiRequest<NetworkTask.Params, NetworkTask.Result> {

    public NetworkTask(ResultCallback<Result> listener) {
        super(listener);
    }

    public int start(Params params) {
        return send(params);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.DRIVER_DONE_V2;
    }

    /** The trip's fields, followed by the sender's identity. */
    public static class Params extends RideRecord {
        @FieldIndex(index = 15)
        public String companyCode;
        @FieldIndex(index = 16)
        public int operatorId;
        @FieldIndex(index = 17)
        public String token;

        public Params(RideRecord trip) {
            for (Field field : RideRecord.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(this, field.get(trip));
                } catch (IllegalAccessException e) {
                    LogUtils.logException("NetworkTask.Params", e);
                }
            }
        }
    }

    public static class Result {
        @FieldIndex(index = 0)
        public boolean success;
    }
}
