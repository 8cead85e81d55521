package unnamed;

public class CountArticleTask extends ApiRequest<CountArticleTask.CountArticleRequest, CountArticleTask.CountArticleResponse> {

    public CountArticleTask(ResultCallback<CountArticleResponse> listener) {
        super(listener);
    }

    public int sendCountRequest(User u) {
        CountArticleRequest request = new CountArticleRequest();
        request.id = u.operatorInfo.driverId;
        request.article = u.username;
        final long ts = AppPreferences.getLastArticleTime();
        // Shifts the stored local millis by the server delta, then divides by 1000 to get seconds;
        // a delta of 25,200,000 and a ts of 1,000,000 give 26,200.
        request.timestamp = (SessionStore.getDeltaTime() + ts) / 1000;
        return send(null, request, 1, true);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.COUNT_ARTICLE;
    }

    /**
     * Fields are ordered by FieldIndex index. flag is never set here, so it stays 0.
     */
    public static class CountArticleRequest{
        @FieldIndex(index = 0)
        public int id;
        @FieldIndex(index = 1)
        public long timestamp;
        @FieldIndex(index = 2)
        public String article;
        @FieldIndex(index = 3)
        public byte flag;
    }

    public static class CountArticleResponse{
        @FieldIndex(index = 0)
        public int count;
        @FieldIndex(index = 1)
        public long timestamp;
    }
}
