/*
 * Receives a result, completion or failure, each tagged with the request type that produced it.
 */
package unnamed;

public interface ResultCallback<T> {

	void onResult(int requestType, T result);
	void onCompleted(int requestType);
	void onFailed(int requestType,Throwable error);
}
