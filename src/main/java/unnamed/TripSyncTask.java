/*
 * API request that sends a driver's TripInfo to the MISS_FINISH_TRIP_COUNT endpoint and passes a
 * TripTime result to the listener.
 */
package unnamed;

import androidx.annotation.NonNull;

public class TripSyncTask extends ApiRequest<TripSyncTask.TripInfo, TripSyncTask.TripTime> {


    public TripSyncTask(ResultCallback<TripTime> listener) {
        super(listener);
    }

    /**
     * Just a public name for send, with the model as given.
     */
    public void enqueue(TripInfo model) {
        send(model);
    }


    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.MISS_FINISH_TRIP_COUNT;
    }

    /**
     * Result time split into hour, minute, second and millis at FieldIndex 0–3.
     */
    public static class TripTime {
        @FieldIndex(index = 0)
        public int hour;

        @FieldIndex(index = 1)
        public int minute;

        @FieldIndex(index = 2)
        public int second;

        @FieldIndex(index = 3)
        public int millis;
    }

    public static class TripInfo {
        @FieldIndex(index = 0)
        public String code;
        @FieldIndex(index = 1)
        public String label;
        @FieldIndex(index = 2)
        public int type;
        @FieldIndex(index = 3)
        public long deadline;
        @FieldIndex(index = 4)
        public long elapsed;

        /**
         * The user's vehicleInfo must be non-null. elapsed stays 0 until setElapsed is called.
         */
        public TripInfo(@NonNull User user) {
            this.code = user.driverCode;
            this.label = user.vehiclePlate;
            this.type = user.vehicleInfo.vehicleType;
            long startTimer = user.workingTime;
            long delta = SessionStore.getDeltaTime();
            // The working time plus the session delta is divided by 1000 with integer truncation.
            // Example: 90,000 + 2,500 = 92,500 → 92.
            this.deadline = (startTimer + delta) / 1000L;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public void setElapsed(long elapsed) {
            this.elapsed = elapsed;
        }
    }
}
