package unnamed;

/**
 * The trip points behind a heat overlay: the same call as {@link HeatMapDataRequest}.
 */
public class HeatOverlayRequest extends HeatMapDataRequest {

    public HeatOverlayRequest(ResultCallback<Response> callback) {
        super(callback);
    }
}
