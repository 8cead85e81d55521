/*
 * Swipe-to-refresh handler for ArticleFragment. When online it shows the spinner and requests page
 * 1 again, so onResult replaces the list. When offline it stops the spinner and shows a toast.
 */
package com.peltafen.sdriver.article;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import unnamed.R;
import unnamed.Toaster;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ArticleFragment fragment;

    RefreshListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        if (fragment.activity.isNetworkAvailable()) {
            fragment.recyclerView.swipeRefresh.setRefreshing(true);
            // Unlike loadArticles, this does not re-enable load-more; onResult sets it from the
            // size of the response.
            fragment.request.page = 1;
            fragment.loader.startTask(fragment.request, 1);
        } else {
            fragment.recyclerView.swipeRefresh.setRefreshing(false);
            Toaster.show(fragment.activity, R.string.confirm_not_network);
        }
    }
}
