/*
 * Service request bound to the SEND_DRIVER_SURVEY endpoint, with a FlaggedRecord set as its
 * converter.
 */
package unnamed;

public class SendDriverSurveyCommand extends ServiceApiRequest {

    public SendDriverSurveyCommand(ApiResponseCallback sender) {
        super(sender);
        converter = new FlaggedRecord();
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.SEND_DRIVER_SURVEY;
    }
}
