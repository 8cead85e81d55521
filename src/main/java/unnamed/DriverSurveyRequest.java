/*
 * Sends a Query to the GET_DRIVER_SURVEY_BY_ID endpoint and turns the reply bytes into a
 * SurveyResponse for the listener, always with result code 0.
 */
package unnamed;

import java.util.List;

/**
 * One survey's questions by id (SurveyDetailFragment); the listener gets a SurveyResponse, or
 * null when there is no reply.
 */
public class DriverSurveyRequest extends ServiceApiRequest {

    public DriverSurveyRequest(ApiResponseCallback listener) {
        super(listener);
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.GET_DRIVER_SURVEY_BY_ID;
    }

    public void execute(Query query) {
        // execute is the only caller of startTask here, so building a request sends nothing until
        // execute is called.
        startTask(query, 1);
    }

    @Override
    public void onResponse(byte[] data) {
        listener.onResult(0, data == null ? null : Serializer.deserialize(new SurveyResponse(), data));
    }

    /**
     * Query is an inner class, so it is created through a DriverSurveyRequest instance; its
     * indexes put id, userCode and sessionId on the wire in that order.
     */
    public class Query {
        @FieldIndex(index = 0)
        public int id;
        @FieldIndex(index = 1)
        public String userCode;
        @FieldIndex(index = 2)
        public int sessionId;

        public Query(int id, String userCode, int sessionId) {
            this.id = id;
            this.userCode = userCode;
            this.sessionId = sessionId;
        }
    }

    public static class SurveyResponse {
        @FieldIndex(index = 0)
        public List<Question> items;
    }
}
