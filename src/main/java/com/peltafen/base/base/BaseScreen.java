/*
 * Base for view-based screens shown inside the host activity's frame. The constructor inflates the
 * layout, and show runs reload and then adds the view. reload registers the screen as the
 * back-press handler and calls render. startRefresh runs onLoad and onStart directly and sets
 * inRefresh, so the next reload skips them once.
 */
package com.peltafen.base.base;

import android.view.View;

import unnamed.ConnectionException;

public abstract class BaseScreen implements BackPressHandler {
    protected View view;
    protected String title = "";
    BaseActivity activity;
    private boolean inRefresh = false;

    protected void createView() {

    }

    public abstract void render();

    public BaseScreen(BaseActivity activity, int layout) {
        this.activity = activity;
        this.view = View.inflate(activity, layout, null);
    }

    public View getView() {
        return this.view;
    }

    public String getTitle() {
        return this.title;
    }

    public void invalidateView() {
        if (this.view != null) {
            this.view.invalidate();
        }
    }

    public void attachToActivity() {
        this.activity.setBackPressHandler(this);
    }

    public void show() {
        reload();
        this.activity.addFrameContent(this.view);
    }

    public <T> void refresh(T data) {
        reload();
    }

    public void onLoad() {
    }

    /**
     * Example: calling startRefresh and then reload runs onLoad and onStart once, not twice, and
     * the reload after that runs them again.
     */
    public void reload() {
        if (!inRefresh) {
            onLoad();
            onStart();
        }

        attachToActivity();
        if (this.view == null) {
            createView();
        }
        render();
        inRefresh = false;
    }

    public void onStart() {
    }

    public void showError(ConnectionException e) {
        this.activity.runOnUiThread(new ErrorAlertRunnable(this));
    }

    public void startRefresh(boolean force) {
        inRefresh = true;
        onLoad();
        onStart();
    }
}
