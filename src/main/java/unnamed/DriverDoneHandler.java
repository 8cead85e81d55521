/*
 * Sends a request to the DRIVER_DONE endpoint. The reply is read as a single boolean and passed on
 * as onResult(0, result), and a null reply counts as false. FieldCopyRequest copies another
 * RideRecord's field values into itself by reflection and adds two extra fields.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DriverDoneHandler extends ServiceApiRequest {

    public static class FieldCopyRequest extends RideRecord {
        @FieldIndex(index = -1)
        public String label2;
        @FieldIndex(index = -2)
        public int order;

        public FieldCopyRequest(RideRecord gf) {
            copyFieldsFrom(gf);
        }

        public void copyFieldsFrom(RideRecord p) {
            // Fields are taken from the source's runtime class but looked up by name on
            // RideRecord. Any field that RideRecord lacks, or that cannot be read or set, is
            // logged and skipped, and the remaining fields still copy.
            Field[] fields = p.getClass().getDeclaredFields();
            Class<?> clazz = FieldCopyRequest.class.getSuperclass();
            for (Field f : fields) {
                try {
                    Field f2 = clazz.getDeclaredField(f.getName());
                    if (Modifier.isFinal(f2.getModifiers())) {
                        continue;
                    }
                    f2.set(this, f.get(p));
                } catch (Exception e) {
                    Log.e("", "", e);
                }
            }
        }
    }

    public static class BooleanResult {
        @FieldIndex(index = 0)
        public boolean success;
    }

    private ApiResponseCallback listener5;

    public DriverDoneHandler(ApiResponseCallback listener5) {

        this.listener5 = listener5;
    }

    @Override
    public void onResponse(byte[] data) {
        boolean result = false;
        if (data != null) {
            result = ((BooleanResult) Serializer.deserialize(new BooleanResult(), data)).success;
        }
        listener5.onResult(0, result);
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.DRIVER_DONE;
    }

}
