package unnamed;

/**
 * Base of request bodies that are built for a {@link RequestContext}. The context is kept with
 * the request and is not serialized.
 */
public class BaseRequest {
    protected transient RequestContext requestContext;

    public BaseRequest(RequestContext requestContext) {
        this.requestContext = requestContext;
    }
}
