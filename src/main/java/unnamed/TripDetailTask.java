/*
 * Requests the segments of one trip by book id: start hands a Params to the base send and returns
 * its int result, and the reply arrives as a Result.
 */
package unnamed;

/**
 * The recorded segments of one trip, as the JSON that DriverState.TripRecord.parseSegments reads
 * (HistoryDetailDialogV2).
 */
public class TripDetailTask extends ApiRequest<TripDetailTask.Params, TripDetailTask.Result> {

    public TripDetailTask(ResultCallback<Result> listener) {
        super(listener);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.GET_TRIP_SEGMENT_BY_BOOK_ID;
    }

    public int start(Params params) {
        return send(params);
    }

    public static class Params {
        @FieldIndex(index = 0)
        public String bookId;

        public Params(String bookId) {
            this.bookId = bookId;
        }
    }

    public static class Result {
        /**
         * The segments stay raw JSON text; nothing in this class parses them.
         */
        @FieldIndex(index = 0)
        public String json;
    }
}
