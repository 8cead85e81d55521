/*
 * Handles the article count response from requestStatusUpdate, pushing an article notice on the
 * activity only when the count is positive; zero or negative counts are ignored.
 */
package com.peltafen.sdriver.main;

import unnamed.CountArticleTask;
import unnamed.ErrorCallback;

//MARK: Server Handler
final class ServerResponseHandler extends ErrorCallback<CountArticleTask.CountArticleResponse> {

    final MainActivity mainActivity;

    ServerResponseHandler(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onResult(int code, CountArticleTask.CountArticleResponse response) {
        int count = response.count;
        if (count <= 0) return;

        mainActivity.pushArticleNotice(count);
    }
}
