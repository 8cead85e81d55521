/*
 * Shows one news item in a dialog. An item without a link appears as formatted text; otherwise its
 * link is loaded in a web view against the server address. The item comes only through
 * newInstance, and initContent closes the dialog when it is missing. Both branches end by setting
 * up the back button, and onBackPressed stops the web view timeout and cancels the request.
 */
package com.peltafen.sdriver.support;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedWebviewLayout;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.BaseDialogFragment;
import unnamed.SessionStore;

public class NewsDetailFragment extends BaseDialogFragment {

    private ExtendedWebviewLayout detailWebView;
    private NewsItem newsItem;

    /**
     * The item goes in a field, not in the arguments. The Bundle carries only title and layout, so
     * a dialog recreated by the system has no item and closes.
     */
    public static NewsDetailFragment newInstance(final NewsItem item) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = createDefaultArgs(R.string.taxi_title, R.layout.article_detail_webview_layout);
        fragment.newsItem = item;
        fragment.setArguments(args);
        return fragment;
    }

    private void setupBackButton() {
        detailWebView.seenView.setText(R.string.notify_back_btn_text);
        detailWebView.seenView.setBackgroundResource(R.color.article_back_bkg_btn);
        detailWebView.seenView.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void initContent(final View view) {
        if (newsItem == null) {
            dismissAllowingStateLoss();
            return;
        }
        detailWebView = (ExtendedWebviewLayout) view.findViewById(R.id.article_detail_webview_detail);
        View newslayout = view.findViewById(R.id.news_detail_layout);

        // A null or empty link selects the text layout. Any other link hides that layout and the
        // toolbar, and uses the web view instead.
        if (newsItem.link == null || newsItem.link.isEmpty()) {
            detailWebView.setVisibility(View.GONE);
            newslayout.setVisibility(View.VISIBLE);
            // The toolbar gets the raw title. The title field below gets it as plain text through
            // Html.fromHtml(...).toString(), while the content keeps its HTML styling as spans.
            toolbar.setTitle(newsItem.title);
            ((ExtendedTextView) newslayout.findViewById(R.id.news_title)).setText(Html.fromHtml(newsItem.title).toString());
            ((ExtendedTextView) newslayout.findViewById(R.id.news_content)).setText(Html.fromHtml(newsItem.content));
            ((ExtendedTextView) newslayout.findViewById(R.id.news_detail_time)).setText(AppUtils.formatDateTime(SessionStore.toLocalTime(newsItem.timestamp)));
        } else {
            detailWebView.setVisibility(View.VISIBLE);
            newslayout.setVisibility(View.GONE);
            detailWebView.loadWithHost(newsItem.link, AppPreferences.getServerAddress());
            detailWebView.setBackClickListener(item -> onBackPressed());
            toolbar.setVisibility(View.GONE);

        }
        // Runs in both branches and uses seenView of the web view layout, even when that layout is
        // hidden.
        setupBackButton();
    }

    @Override
    public void onBackPressed() {
        // detailWebView stays null when initContent closed the dialog before assigning it, which
        // is why the check is needed.
        if (detailWebView != null) {
            detailWebView.cancelTimeout();
        }
        cancelRequest();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
