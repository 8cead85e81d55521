/*
 * Fetches articles for the GET_ARTICLE endpoint and hands the decoded ArticleList to a callback.
 */
package unnamed;

import com.peltafen.sdriver.article.ArticleList;

public class ArticleResponseHandler extends ServiceApiRequest {

	private ApiResponseCallback listener;

	public ArticleResponseHandler(ApiResponseCallback listener) {
		this.listener = listener;
	}

	@Override
	public ApiEndpoint getServiceInfo() {
		return ApiEndpoint.GET_ARTICLE;
	}

	@Override
	public void onResponse(byte[] data) {

		ArticleList result = null;
		if (data != null) {
			result = (ArticleList) Serializer.deserialize(new ArticleList(), data);
		}

		// The id is always 0, and a null body reaches the listener as a null result.
		listener.onResult(0, result);
	}
}
