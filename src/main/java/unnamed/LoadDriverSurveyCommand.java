package unnamed;

/**
 * Loads the survey offered to a driver (SupportFragment); the listener gets a DriverSurvey, or
 * null when there is no reply.
 */
public class LoadDriverSurveyCommand extends ServiceApiRequest {

    public LoadDriverSurveyCommand(ApiResponseCallback listener) {
        super(listener);
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.GET_DRIVER_SURVEY;
    }

    public void execute(NamedCount request) {
        startTask(request, 1);
    }

    @Override
    public void onResponse(byte[] data) {
        listener.onResult(0, data == null ? null : Serializer.deserialize(new DriverSurvey(), data));
    }
}
