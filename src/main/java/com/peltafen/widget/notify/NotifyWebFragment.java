package com.peltafen.widget.notify;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.peltafen.sdriver.article.ArticleReadStore;
import com.peltafen.widget.ExtendedWebviewLayout;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.BaseDialogFragment;

public class NotifyWebFragment extends BaseDialogFragment {
	private ExtendedWebviewLayout webView;
	private static final String HTTP_PREFIX = "http://";

	protected String url;
	/**
	 * Maps each read id to its decimal string; a non-null entry means read.
	 */
	private SparseArray<String> seenIds;
	private boolean showingBack = false;
	private int currentId = 0;

	private SeenCallback callback;

	public static NotifyWebFragment newInstance(String link, SeenCallback callback) {
		NotifyWebFragment fragment = new NotifyWebFragment();

		Bundle args = BaseDialogFragment
				.createDefaultArgs(R.string.taxi_title, R.layout.notify_webview_layout);
		args.putString("link", link);
		fragment.setArguments(args);
		// Kept in a field, not the arguments, so a fragment recreated by the system has no
		// callback and markSeen skips it.
		fragment.callback = callback;

		return fragment;
	}

	private boolean isSeen(int id) {
		// Ids of zero or below never count as seen.
		if (id <= 0 || seenIds == null || seenIds.get(id, null) == null) {
			return false;
		}
		return true;
	}

	private void showSeenButton() {
		webView.seenView.setValue(R.string.notify_seen_btn_text);
		webView.seenView.setBackgroundResource(R.drawable.article_seen_bkg_btn);
		webView.seenView.setOnClickListener(view -> markSeen());
		showingBack = false;
	}

	private void showBackButton() {
		webView.seenView.setValue(R.string.notify_back_btn_text);
		webView.seenView.setBackgroundResource(R.drawable.article_back_bkg_btn);
		webView.seenView.setOnClickListener(view -> close());
		showingBack = true;
	}

	private void markSeen() {
		if (!showingBack) {
			// Adds the id, then saves the whole map.
			seenIds.put(currentId, String.valueOf(currentId));
			ArticleReadStore.saveReadStatus(baseActivity, seenIds);
			if (callback != null) callback.onSeen();
			close();
		}
	}

	@Override
	public void initContent(View contentView) {
		toolbar.setVisibility(View.GONE);
		webView = (ExtendedWebviewLayout) contentView.findViewById(R.id.webview_detail);

		seenIds = ArticleReadStore.loadReadStatus(baseActivity);
		try {
			if (!url.startsWith(HTTP_PREFIX) && !url.startsWith("https://")) url = HTTP_PREFIX + url;
			Uri uri = Uri.parse(url);
			currentId = AppUtils.parseIntSafe(uri.getQueryParameter("id"));

			if (!isSeen(currentId)) {
				showSeenButton();
			} else {
				showBackButton();
			}
		} catch (Exception e) {
			showSeenButton();
		}

		webView.setBackClickListener(view -> close());
		webView.loadWithHost(url, AppPreferences.getServerAddress());
	}

	@Override
	public void onBackPressed() {
		// Back first walks the page history; at its start the dialog closes only for a seen item,
		// otherwise the press is ignored.
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (isSeen(currentId)) {
			close();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getArguments().getString("link");
	}

	public void close() {
		// Stops the web view's timeout before the store is reset and the request cancelled.
		if (webView != null) webView.cancelTimeout();
		ArticleReadStore.reset();
		cancelRequest();
	}

	public interface SeenCallback {
		void onSeen();
	}
}
