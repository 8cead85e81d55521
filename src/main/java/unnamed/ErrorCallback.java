/*
 * Empty completion and failure handlers, so subclasses override only what they need.
 */
package unnamed;

public abstract class ErrorCallback<T> implements ResultCallback<T> {

    @Override
    public void onCompleted(int error) {
    }

    @Override
    public void onFailed(int error, Throwable throwable) {

    }
}
