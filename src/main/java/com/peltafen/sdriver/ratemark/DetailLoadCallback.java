/*
 * Handles the reply to a rating detail request for one history row. On success it dismisses the
 * progress dialog and opens a RateMarkDetailFragment built from the row and the response. On
 * failure it dismisses the dialog and shows a toast.
 */
package com.peltafen.sdriver.ratemark;

import unnamed.DialogHelper;
import unnamed.R;
import unnamed.RatingHistoryDetailRequest;
import unnamed.RatingHistoryTask;
import unnamed.ResultCallback;
import unnamed.Toaster;

class DetailLoadCallback implements ResultCallback<RatingHistoryDetailRequest.RatingHistoryResponse> {
    final RateMarkActivity activity;
    /**
     * The row is kept so the dialog can pair it with the fetched detail.
     */
    final RatingHistoryTask.RatingHistoryItem item;

    DetailLoadCallback(RateMarkActivity activity, RatingHistoryTask.RatingHistoryItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onCompleted(int requestCode) {
        DialogHelper.showProgress(activity, null);
    }

    @Override
    public void onResult(int requestCode, RatingHistoryDetailRequest.RatingHistoryResponse result) {
        DialogHelper.dismiss(activity.getApplicationContext());
        activity.showDialogAndGetTag(RateMarkDetailFragment.newInstance(activity, item, result));
    }

    @Override
    public void onFailed(int requestCode, Throwable throwable) {
        DialogHelper.dismiss(activity.getApplicationContext());
        Toaster.show(activity.getApplicationContext(), R.string.rm_not_request_detail);
    }
}
