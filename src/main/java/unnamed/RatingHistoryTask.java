/*
 * Defines one API request for rating history: its parameters, its result and each history item,
 * with fields mapped by their FieldIndex order. The endpoint is fixed by getUser, and the callback
 * given to the constructor is handed to ApiRequest.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

public class RatingHistoryTask extends ApiRequest<RatingHistoryTask.RatingHistoryParams, RatingHistoryTask.RatingHistoryResult> {

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.GET_RATING_HISTORY;
    }

    public RatingHistoryTask(ResultCallback<RatingHistoryResult> listener) {
        super(listener);
    }

    public static class RatingHistoryResult {
        @FieldIndex(index = 0)
        public float  totalRating;
        @FieldIndex(index = 1)
        public List<RatingHistoryItem> items;
    }

    public static class RatingHistoryParams {
        @FieldIndex(index = 0)
        public String sessionId;
        @FieldIndex(index = 1)
        public long startTime;
        @FieldIndex(index = 2)
        public long endTime;
        @FieldIndex(index = 3)
        public int pageIndex;
        @FieldIndex(index = 4)
        public int pageSize;

        /**
         * Only the session and page index are set here; startTime, endTime and pageSize stay 0
         * unless they are assigned afterwards.
         */
        public RatingHistoryParams(String sessionId, int pageIndex) {
            this.sessionId = sessionId;
            this.pageIndex = pageIndex;
        }
    }

    public static class RatingHistoryItem implements Comparable<RatingHistoryItem> {
        @FieldIndex(index = 0)
        public long timestamp;
        @FieldIndex(index = 1)
        public String tripId;
        @FieldIndex(index = 2)
        public String passengerName;
        @FieldIndex(index = 3)
        public String pickupAddress;
        @FieldIndex(index = 4)
        public float rating;
        @FieldIndex(index = 5)
        public float fare;
        @FieldIndex(index = 6)
        public byte status;

        // Newest first.
        @Override
        public int compareTo(@NonNull RatingHistoryItem o) {
            // Passing the other item's timestamp first reverses the usual order, so an item at 200
            // sorts before one at 100.
            return AppUtils.compareNumbers(o.timestamp, timestamp);
        }

        /**
         * Pairs each status with a numeric code, a label string resource and an icon drawable
         * resource.
         */
        public static enum HistoryStatus {
            DONE(0, R.string.history_status_done, R.drawable.history_detail_item_status_done),
            TIMEOUT(1, R.string.history_status_timeout, R.drawable.history_detail_item_status),
            REJECT(2, R.string.history_status_reject, R.drawable.history_detail_item_status),
            CANCEL(3, R.string.history_status_cancel, R.drawable.history_detail_item_status_cancel),
            WRONG_PASS(4, R.string.history_status_wrong_passanger, R.drawable.history_detail_item_status);

            private int code;
            private int labelRes;
            private int iconRes;

            private HistoryStatus(int code, int labelRes, int iconRes) {
                this.code = code;
                this.labelRes = labelRes;
                this.iconRes = iconRes;
            }

            public int getIconRes() {
                return iconRes;
            }
            public int getLabelRes() {
                return labelRes;
            }
            public int getCode() {
                return code;
            }

            /**
             * Matches on ordinal(), not on the code field. For these constants the two agree,
             * because the codes run from 0 to 4 in declaration order. A value such as 7 matches
             * nothing and yields null.
             */
            public static HistoryStatus fromCode(int code) {
                HistoryStatus[] values = values();
                for (int i = 0, count = values.length; i < count; i++) {
                    if (code == values[i].ordinal()) {
                        return values[i];
                    }
                }
                return null;
            }
        }

    }
}
