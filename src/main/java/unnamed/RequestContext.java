package unnamed;

/**
 * The one an HTTP request is sent for (the logged-in user); BaseRequest keeps it.
 */
public interface RequestContext {
}
