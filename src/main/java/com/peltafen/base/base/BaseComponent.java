/*
 * Base for reusable UI pieces tied to an activity. The constructor inflates the layout at once,
 * and buildView runs prepare and then onViewInit on that same view before returning it. Subclasses
 * override the empty hooks, and setData and getData carry one untyped payload.
 */
package com.peltafen.base.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class BaseComponent {
    private Activity activity;
    protected View view;
    private int layoutResId;

    public void prepare() {

    }

    public void onViewInit() {

    }

    public void onReady() {

    }

    public void onUpdate(Object... args) {

    }

    public void onAction(Object... args) {

    }

    private Object data;

    public <T> void setData(T data) {
        this.data = data;
    }

    public BaseComponent(Activity activity, int resId, int layoutId) {
        this.activity = activity;
        this.layoutResId = resId;
        this.view = View.inflate(activity, layoutId, null);
    }

    public View buildView() {
        prepare();
        onViewInit();

        return view;
    }

    public Context getContext2() {
        return activity;
    }

    public View getView2() {
        return view;
    }

    /**
     * The cast is unchecked, so a wrong type fails with ClassCastException where the caller
     * assigns the result, not here.
     */
    public <T> T getData() {
        return (T) this.data;
    }

    public String getTitleText() {
        // Reads the constructor's resId as a string resource; a value of -1 gives an empty title.
        if (this.layoutResId == -1) {
            return "";
        }

        return this.activity.getResources().getString(this.layoutResId);
    }
}
