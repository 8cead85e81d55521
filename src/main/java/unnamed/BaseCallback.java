/*
 * Implements onCompleted as a no-op, so subclasses override only the result callbacks they need.
 */
package unnamed;

public abstract class BaseCallback<T> implements ResultCallback<T> {

    @Override
    public void onCompleted(int statusCode) { }

}
