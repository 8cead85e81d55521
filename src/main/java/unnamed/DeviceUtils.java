/*
 * Two static checks: whether a service class is running, found by comparing class names among the
 * running services, and whether the default Bluetooth adapter exists and is on.
 */
package unnamed;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Device state checks of the black-box link: a running service of this app, Bluetooth on.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Every running service the system reports is scanned; the first class name equal to the
        // given class's name answers true.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter gives false, as if Bluetooth were off.
        return adapter != null && adapter.isEnabled();
    }
}
