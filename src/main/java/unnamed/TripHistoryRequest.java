/*
 * A request typed with TripQuery as input and TripHistoryResult as result, whose getUser names the
 * DRIVER_TRIP_V2 endpoint and whose callback is handed to the base class. Each data class tags its
 * fields with FieldIndex positions. A trip item orders itself newest first by timestamp and can be
 * paired with a TripStatus, which maps a status number to label and detail resources.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

public class TripHistoryRequest extends ApiRequest<TripHistoryRequest.TripQuery, TripHistoryRequest.TripHistoryResult> {

    public TripHistoryRequest(ResultCallback<TripHistoryResult> callback) {
        super(callback);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.DRIVER_TRIP_V2;
    }

    public static class TripHistoryItem implements Comparable<TripHistoryItem> {
        @FieldIndex(index = 0)
        public long timestamp;

        @FieldIndex(index = 1)
        public String startPlace;

        @FieldIndex(index = 2)
        public String endPlace;

        @FieldIndex(index = 3)
        public String driverName;

        @FieldIndex(index = 4)
        public int fare;

        @FieldIndex(index = 5)
        public byte status;

        @FieldIndex(index = 6)
        public String plate;

        @FieldIndex(index = 7)
        public String note;

        @FieldIndex(index = 8)
        public int distance;

        @FieldIndex(index = 9)
        public int duration;

        @FieldIndex(index = 10)
        public int points;

        /**
         * seats alone carries serverVersion 3 in its index annotation.
         */
        @FieldIndex(index = 11, serverVersion = 3)
        public int seats;

        // Newest entries first
        @Override
        public int compareTo(@NonNull TripHistoryItem t) {
            // The other item's timestamp is passed first, reversing the usual this-versus-other
            // order of the comparison.
            return AppUtils.compareNumbers(t.timestamp, this.timestamp);
        }

        public enum TripStatus {
            /**
             * DONE and CANCEL have their own detail drawables; the other four statuses share
             * history_detail_item_status.
             */
            DONE(0, R.string.history_status_done, R.drawable.history_detail_item_status_done),
            TIMEOUT(1, R.string.history_status_timeout, R.drawable.history_detail_item_status),
            REJECT(2, R.string.history_status_reject, R.drawable.history_detail_item_status),
            CANCEL(3, R.string.history_status_cancel, R.drawable.history_detail_item_status_cancel),
            WRONG_PASS(4, R.string.history_status_wrong_passanger, R.drawable.history_detail_item_status),
            NO_SELECTED(5, R.string.history_status_no_selected, R.drawable.history_detail_item_status);

            private int labelResId;
            private int code;
            private int detailResId;

            TripStatus(int code, int labelResId, int detailResId) {
                this.code = code;
                this.labelResId = labelResId;
                this.detailResId = detailResId;
            }

            public int getDetailResId() {
                return detailResId;
            }

            public int getLabelResId() {
                return labelResId;
            }

            public int getCode() {
                return this.code;
            }

            /**
             * Matches by ordinal(), not by code; the two agree for each constant as declared (DONE
             * 0 through NO_SELECTED 5), so reordering the constants would change the mapping. Any
             * other number, such as 6 or -1, gives null, which callers must handle.
             */
            public static TripStatus fromOrdinal(int code) {
                TripStatus[] arr = values();
                for (TripStatus status : arr) {
                    if (code == status.ordinal()) return status;
                }
                return null;
            }
        }
    }

    /**
     * FieldIndex positions, not declaration order, number these fields: origin 0, destination 1,
     * startTime 2, endTime 3, mode 4, options 5, passengerCount 6.
     */
    public static class TripQuery {
        @FieldIndex(index = 2)
        public long startTime;

        @FieldIndex(index = 3)
        public long endTime;

        @FieldIndex(index = 4)
        public int mode;

        @FieldIndex(index = 5)
        public List<Byte> options;

        @FieldIndex(index = 0)
        public String origin;

        @FieldIndex(index = 1)
        public String destination;

        @FieldIndex(index = 6)
        public int passengerCount;

        /**
         * Only the route and passenger count are set here; startTime, endTime and mode stay 0 and
         * options stays null until assigned.
         */
        public TripQuery(String origin, String destination, int passengerCount) {
            this.origin = origin;
            this.destination = destination;
            this.passengerCount = passengerCount;
        }
    }

    public static class TripHistoryResult {
        @FieldIndex(index = 0)
        public List<TripHistoryItem> trips;
    }
}
