/*
 * Wraps each RouteRequest in a DirectionalRequest that copies the five route fields and appends
 * the direction string as field 5. The wrapped request is then handed on to
 * DirectionsTask.startTask.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * A Directions request that names the direction service to use (the KEY_SEARCH_DIRECTION
 * setting). The reply is read as DirectionsTask reads it.
 */
public class DirectionalRouteTask extends DirectionsTask {
    private String direction;

    public DirectionalRouteTask(ApiResponseCallback listener) {
        super(listener);
    }

    public void start(int requestId, RouteRequest request, String direction) {
        // Stored before start runs, because startTask reads it. A retry reuses the stored value,
        // and a later start call replaces it for this task.
        this.direction = direction;
        start(requestId, request);
    }

    @Override
    public void startTask(Object request, int retryCount) {
        // The request must be a RouteRequest; any other type fails the cast.
        super.startTask(new DirectionalRequest((RouteRequest) request, direction), retryCount);
    }

    /**
     * Indexes 0–4 keep the order of the base request's fields, and the direction follows last at
     * 5.
     */
    public static class DirectionalRequest {
        @FieldIndex(index = 0)
        public LatLng startPoint;
        @FieldIndex(index = 1)
        public LatLng endPoint;
        @FieldIndex(index = 2)
        public int maxResults;
        @FieldIndex(index = 3)
        public int timeout;
        @FieldIndex(index = 4)
        public int option;
        @FieldIndex(index = 5)
        public String direction;

        DirectionalRequest(RouteRequest request, String direction) {
            startPoint = request.startPoint;
            endPoint = request.endPoint;
            maxResults = request.maxResults;
            timeout = request.timeout;
            option = request.option;
            this.direction = direction;
        }
    }
}
