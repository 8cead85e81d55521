/*
 * Shows a paged list of articles fetched for the current user. onPreViewReady builds an
 * ArticleRequest at page 1 and an ArticleResponseHandler; it must run before initViews, which
 * wires the recycler view, refresh and retry listeners and the adapter, then starts the first
 * load. loadArticles and RefreshListener reset the page to 1, and onLoadMore advances it. onResult
 * receives each response. A null result means failure: it shows an alert on page 1, or a toast
 * with the page rolled back. Otherwise page 1 replaces the list and later pages append, then the
 * whole list is sorted and shown.
 */
package com.peltafen.sdriver.article;

import android.view.View;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ExtendedRecyclerView;
import com.peltafen.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ArticleResponseHandler;
import unnamed.R;
import unnamed.ApiResponseCallback;
import unnamed.Toaster;
import unnamed.User;

public class ArticleFragment extends BaseFragment implements LoadMoreRecyclerView.OnLoadMoreListener, ApiResponseCallback, BackPressHandler {
    /**
     * Load-more stays enabled only after a response that returns at least this many articles.
     */
    private static final int PAGE_SIZE = 15;
    protected ExtendedRecyclerView recyclerView;
    protected ArticleActivity activity;
    protected ArrayList<Article> articles;
    ArticleResponseHandler loader;
    ArticleRequest request;

    public static ArticleFragment newInstance() {
        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(createArgumentsWithTitle(R.string.news_title, R.layout.article_list_manager));
        return fragment;
    }

    @Override
    public void onPreViewReady(View rootView) {
        activity = (ArticleActivity) getActivity();
        activity.setupBackNavigation();
        User user = activity.getComponent();
        request = new ArticleRequest(user.username, 1, user.token);
        // The operator id from the user is sent with every page request.
        request.companyId = user.operatorInfo.id;
        loader = new ArticleResponseHandler(this);
    }

    @Override
    public void onLoadMore(int currentPage) {
        // The page is advanced before the request; onResult steps it back on failure, so a failed
        // page 3 returns to 2 and the next load-more asks for 3 again.
        request.page++;
        loader.startTask(request, 1);
    }

    @Override
    public void initViews(View view) {
        recyclerView = (ExtendedRecyclerView) view;
        // The recycler view is given PAGE_SIZE for its paging.
        recyclerView.recyclerView.setPageSize(PAGE_SIZE);
        recyclerView.setLoadMoreListener(this);
        recyclerView.setOnRefreshListener(new RefreshListener(this));
        recyclerView.errorView.setRetryListener(new ErrorRetryListener(this));
        articles = new ArrayList<>();
        setupAdapter(recyclerView);
        loadArticles();
    }

    @Override
    public void onBackPressed() {
        activity.onBackPressed();
    }

    public void loadArticles() {
        recyclerView.showProgress();
        if (activity.isNetworkAvailable()) {
            // Resetting to page 1 makes onResult clear the list before adding, so a reload
            // replaces the old contents.
            request.page = 1;
            recyclerView.recyclerView.setLoadMoreEnabled(true);
            loader.startTask(request, 1);
        } else recyclerView.showAlert(Integer.valueOf(R.string.confirm_not_network));
    }

    protected  void setupAdapter(@NonNull ExtendedRecyclerView recyclerView) {
        recyclerView.showListWithListener(new ArticleAdapter(activity, articles));
    }

    @Override
    public <T> void onResult(int id, T result) {
        if (result == null) {
            recyclerView.stopRefreshing();
            // On page 1 the failure replaces the list with an alert; on later pages the shown list
            // stays and only a toast appears.
            if (request.page == 1) recyclerView.showAlert(Integer.valueOf(R.string.not_server_infor));
            else {
                Toaster.show(activity, R.string.not_server_infor);
                request.page--;
            }
        } else {
            // The handler is expected to deliver an ArticleList on success.
            ArticleList articleList = (ArticleList) result;
            List<Article> refreshedBalance = articleList.articles;
            // For example, 15 returned articles keep load-more on, while 9 or a null list turn it
            // off.
            recyclerView.recyclerView.setLoadMoreEnabled(refreshedBalance != null && refreshedBalance.size() >= PAGE_SIZE);
            if (request.page == 1) articles.clear();
            if (!AppUtils.isEmptyList(articleList.articles)) articles.addAll(articleList.articles);
            recyclerView.stopRefreshing();
            // The whole accumulated list is re-sorted after each page, with the arguments in the
            // opposite order to Article.compareTo.
            Collections.sort(articles, (article1, article2) -> AppUtils.compareNumbers(article1.publishTime, article2.publishTime));
            if (articles == null || articles.size() == 0) recyclerView.showError(Integer.valueOf(R.string.no_search_result));
            else recyclerView.showList();
        }
    }
}
