/*
 * Defines a paged request for a driver's violations within a time range. ViolateHistoryQuery holds
 * the request fields and ViolateHistoryResult the list of entries that comes back, while getUser
 * names GET_DRIVER_VIOLATION_DETAIL as the endpoint. The listener given to the constructor is
 * passed straight to ApiRequest.
 */
package unnamed;

import java.util.List;

/**
 * The driver's violations in a time range, one page at a time (LockViolateHistoryTab).
 */
public class ViolateHistoryLoader extends ApiRequest<ViolateHistoryLoader.ViolateHistoryQuery, ViolateHistoryLoader.ViolateHistoryResult> {

    public ViolateHistoryLoader(ResultCallback<ViolateHistoryResult> listener) {
        super(listener);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.GET_DRIVER_VIOLATION_DETAIL;
    }

    public static class ViolateHistoryQuery {
        @FieldIndex(index = 0)
        public String transactionId;
        @FieldIndex(index = 1)
        public int type;
        @FieldIndex(index = 2)
        public long fromTime;
        @FieldIndex(index = 3)
        public long toTime;
        @FieldIndex(index = 4)
        public int page;

        /**
         * Sets only transactionId and type; fromTime, toTime and page stay 0 until the caller
         * assigns them, so a time range or a later page needs those fields set on the query.
         */
        public ViolateHistoryQuery(String transactionId, int type) {
            this.transactionId = transactionId;
            this.type = type;
        }
    }

    public static class ViolateHistoryResult {
        @FieldIndex(index = 0)
        public List<ViolateHistoryEntry> entries;
    }

    public static class ViolateHistoryEntry {
        /** Seconds. */
        @FieldIndex(index = 0)
        public long timestamp;
        @FieldIndex(index = 1)
        public String type;
        @FieldIndex(index = 2)
        public String address;
    }
}
