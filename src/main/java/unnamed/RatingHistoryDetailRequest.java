/*
 * Defines the API call that fetches rating history details. It names its endpoint, the parameters
 * it sends and the shape of the response, with each field's position fixed by FieldIndex. Response
 * items compare by timestamp with the argument order reversed.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

public class RatingHistoryDetailRequest extends ApiRequest<RatingHistoryDetailRequest.RatingHistoryParams, RatingHistoryDetailRequest.RatingHistoryResponse> {
    public RatingHistoryDetailRequest(ResultCallback<RatingHistoryResponse> callback) {
        super(callback);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.GET_RATING_HISTORY_DETAIL;
    }

    public static class RatingHistoryParams {
        @FieldIndex(index = 0)
        public String fromDate;
        @FieldIndex(index = 1)
        public String toDate;
        /**
         * Index 2 is not used, so pageSize sits at position 3.
         */
        @FieldIndex(index = 3)
        public int pageSize;

        /**
         * The constructor takes pageSize between the two dates, which differs from the field index
         * order.
         */
        public RatingHistoryParams(String fromDate, int pageSize, String toDate) {
            this.fromDate = fromDate;
            this.pageSize = pageSize;
            this.toDate = toDate;
        }
    }


    public static class RatingHistoryResponse {
        @FieldIndex(index = 0)
        public String status;
        @FieldIndex(index = 1)
        public List<RatingHistoryItem> items;
    }

    public static class RatingHistoryItem implements Comparable<RatingHistoryItem> {
        @FieldIndex(index = 0)
        public String label;
        @FieldIndex(index = 1)
        public float score;
        @FieldIndex(index = 2)
        public float maxScore;
        @FieldIndex(index = 3)
        public long timestamp;

        @Override
        public int compareTo(@NonNull RatingHistoryItem other) {
            // The other item's timestamp is passed first, which reverses the order of a plain
            // this-versus-other comparison.
            return AppUtils.compareNumbers(other.timestamp, this.timestamp);
        }
    }
}
