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
        @LogField(index = 0)
        public float  totalRating;
        @LogField(index = 1)
        public List<RatingHistoryItem> items;
    }

    public static class RatingHistoryParams {
        @LogField(index = 0)
        public String sessionId;
        @LogField(index = 1)
        public long startTime;
        @LogField(index = 2)
        public long endTime;
        @LogField(index = 3)
        public int pageIndex;
        @LogField(index = 4)
        public int pageSize;

        /**
         * startTime, endTime and pageSize stay 0 unless set after construction.
         */
        public RatingHistoryParams(String sessionId, int pageIndex) {
            this.sessionId = sessionId;
            this.pageIndex = pageIndex;
        }
    }

    public static class RatingHistoryItem implements Comparable<RatingHistoryItem> {
        @LogField(index = 0)
        public long timestamp;
        @LogField(index = 1)
        public String tripId;
        @LogField(index = 2)
        public String passengerName;
        @LogField(index = 3)
        public String pickupAddress;
        @LogField(index = 4)
        public float rating;
        @LogField(index = 5)
        public float fare;
        /**
         * HistoryStatus.fromCode maps values 0 to 4. Anything else yields null.
         */
        @LogField(index = 6)
        public byte status;

        // Newest first.
        @Override
        public int compareTo(@NonNull RatingHistoryItem o) {
            return AppUtils.compareNumbers(o.timestamp, timestamp);
        }

        public static enum HistoryStatus {
            /**
             * Codes equal declaration order, and fromCode depends on that. Add new constants only
             * at the end, using the next code.
             */
            DONE(0, AppResources.StringRes2.history_status_done, AppResources.drawable.history_detail_item_status_done),
            TIMEOUT(1, AppResources.StringRes2.history_status_timeout, AppResources.drawable.history_detail_item_status),
            REJECT(2, AppResources.StringRes2.history_status_reject, AppResources.drawable.history_detail_item_status),
            CANCEL(3, AppResources.StringRes2.history_status_cancel, AppResources.drawable.history_detail_item_status_cancel),
            WRONG_PASS(4, AppResources.StringRes2.history_status_wrong_passanger, AppResources.drawable.history_detail_item_status);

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

            public static HistoryStatus fromCode(int code) {
                HistoryStatus[] values = values();
                for (int i = 0, count = values.length; i < count; i++) {
                    // This compares against the ordinal, not the code field. The two agree only
                    // while each code equals its position, DONE 0 through WRONG_PASS 4.
                    if (code == values[i].ordinal()) {
                        return values[i];
                    }
                }
                // Callers must handle null for any code outside 0 to 4.
                return null;
            }
        }

    }
}
