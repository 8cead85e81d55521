/*
 * Pairs the query and reply types with the endpoint returned by getUser; the fields of each are
 * numbered by FieldIndex. The reply's histories list is filled from a field declared
 * List<LockHistory>, which gives the item type for reading.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The driver's automatic lock and unlock events in a time range (LockHistoryTab).
 */
public class LockAutoHistoryRequest extends ApiRequest<LockAutoHistoryRequest.LockHistoryQuery, LockAutoHistoryRequest.LockHistoryResponse> {

    public LockAutoHistoryRequest(ResultCallback<LockHistoryResponse> listener) {
        super(listener);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.GET_DRIVER_LOCK_AUTO_HISTORIES;
    }

    public static class LockHistoryQuery {
        @FieldIndex(index = 0)
        public String transactionId;
        @FieldIndex(index = 1)
        public int type;
        @FieldIndex(index = 2)
        public long fromTime;
        @FieldIndex(index = 3)
        public long toTime;
        @FieldIndex(index = 4)
        public int limit;

        /**
         * Only the id and type are set here; fromTime, toTime and limit stay 0 until the caller
         * fills them.
         */
        public LockHistoryQuery(String transactionId, int type) {
            this.transactionId = transactionId;
            this.type = type;
        }
    }

    public static class LockHistoryResponse {
        @FieldIndex(index = 0)
        public List<LockHistory> histories;
    }

    /** One lock period; newest first. */
    public static class LockHistory implements Comparable<LockHistory> {
        @FieldIndex(index = 0)
        public String driver;
        @FieldIndex(index = 1)
        public long startTime;
        @FieldIndex(index = 2)
        public long endTime;
        @FieldIndex(index = 3)
        public LockAction action;

        @Override
        public int compareTo(@NonNull LockHistory other) {
            // The arguments are swapped, other before this: with start times 200 and 100, the
            // entry at 200 sorts before the one at 100.
            return AppUtils.compareNumbers(other.startTime, this.startTime);
        }

        /**
         * Marks whether the period was a lock or an unlock.
         */
        public enum LockAction {
            LOCKING, UNLOCK
        }
    }
}
