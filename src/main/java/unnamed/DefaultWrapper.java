package unnamed;

/**
 * Adds no behavior of its own and only passes the response, if any, to AccountException.
 */
public class DefaultWrapper extends AccountException {
    public DefaultWrapper(ServerResponse response) {
        super(response);
    }

    public DefaultWrapper() {
    }
}
