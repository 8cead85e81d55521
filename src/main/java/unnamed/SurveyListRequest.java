/*
 * Fetches the driver's survey list. execute starts the task with a Query of user code and session
 * id. onResponse decodes the reply bytes into a Response whose surveys field holds the list.
 */
package unnamed;

import java.util.List;

/**
 * The driver's surveys (SurveyListFragment); the listener gets a Response, or null when there is
 * no reply.
 */
public class SurveyListRequest extends ServiceApiRequest {

    public SurveyListRequest(ApiResponseCallback listener) {
        super(listener);
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.GET_ALL_DRIVER_SURVEYS;
    }

    public void execute(Query query) {
        startTask(query, 1);
    }

    @Override
    public void onResponse(byte[] data) {
        // The listener always gets code 0; a null result is what marks a missing reply.
        listener.onResult(0, data == null ? null : Serializer.deserialize(new Response(), data));
    }

    public class Query {
        @FieldIndex(index = 0)
        public String userCode;
        @FieldIndex(index = 1)
        public int sessionId;

        public Query(String userCode, int sessionId) {
            this.userCode = userCode;
            this.sessionId = sessionId;
        }
    }

    public static class Response {
        @FieldIndex(index = 0)
        public List<SurveySummary> surveys;
    }
}
