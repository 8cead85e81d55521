/*
 * Receives a status code and a result whose type each call picks.
 */
package unnamed;

public interface ApiResponseCallback {
	public <T> void onResult(int statusCode, T datas);
}
