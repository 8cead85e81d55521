/*
 * Watches the device's default light sensor when the settings enable it. It tells the listener
 * true for readings at or below 45 and false for readings at or above 450; readings in between
 * produce no report. Each report is posted as a SensorChangeTask to the Handler created in the
 * constructor. register must come before unregister, which detaches only if a sensor was found.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public final class ProximitySensorHandler implements SensorEventListener {
	// Ngưỡng cảm biến ánh sáng
	private static final float NEAR_THRESHOLD = 45;
	private static final float FAR_THRESHOLD = 450;

	SensorStateListener listener;

	private Context context;
	private Sensor proximitySensor;
	private SensorSettings settings;
	private Handler handler;

	public ProximitySensorHandler(Context context, SensorStateListener listener, SensorSettings settings){
		this.context = context;
		this.listener = listener;
		this.settings = settings;
		// Handler() binds to the Looper of the constructing thread, so this object must be created
		// on a thread that has one, such as the main thread.
		this.handler = new Handler();
	}

	public void unregister() {
		if (proximitySensor != null) {
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(this);
			proximitySensor = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		float distance = event.values[0];

		// Giá trị thấp --> báo true
		if(listener != null) {
			if (distance <= NEAR_THRESHOLD) {
				notifyProximity(true);
				// Giá trị cao --> báo false
			} else if (distance >= FAR_THRESHOLD) {
				notifyProximity(false);
			}
		}
	}

	public void register() {

		if(settings.isEnabled()) {
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (proximitySensor != null) {
				sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	private void notifyProximity(final boolean disable){
		handler.post(new SensorChangeTask(this, disable));
	}

}
