package unnamed;

public class CountArticleTask extends ApiRequest<CountArticleTask.CountArticleRequest, CountArticleTask.CountArticleResponse> {

    public CountArticleTask(ResultCallback<CountArticleResponse> listener) {
        super(listener);
    }

    public int sendCountRequest(User u) {
        CountArticleRequest request = new CountArticleRequest();
        request.id = u.driver.id;
        request.article = u.article;
        final long ts = AppPreferences.getLastArticleTime();
        // Shifts the local time by the delta, then truncates to seconds: ts 10,000,000 with delta
        // 2,000 gives 10,002.
        request.timestamp = (SessionStore.getDeltaTime() + ts) / 1000;
        return send(null, request, 1, true);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.COUNT_ARTICLE;
    }

    /**
     * Fields are ordered by PacketField index. flag is never set here, so it stays 0.
     */
    public static class CountArticleRequest{
        @PacketField(index = 0)
        public int id;
        @PacketField(index = 1)
        public long timestamp;
        @PacketField(index = 2)
        public String article;
        @PacketField(index = 3)
        public byte flag;
    }

    public static class CountArticleResponse{
        @PacketField(index = 0)
        public int count;
        @PacketField(index = 1)
        public long timestamp;
    }
}
