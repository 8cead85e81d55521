/*
 * Shows one alert at a time in an inflated text view and uses an AlertQueue to decide which alert
 * wins. showItem pushes into the queue and then displays whatever the queue holds as current.
 * removeAlert and clearAll drop entries and hide the bar once nothing is left. Taps on the bar go
 * to the current item's own click listener.
 */
package com.peltafen.widget.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedTextView;

import unnamed.R;
import unnamed.LogUtils;
import unnamed.MiscUtil;
import unnamed.UiUtils;

public class AlertLayout extends RelativeLayout {
    private ExtendedTextView contentView;
    private AlertQueue queue;

    public AlertLayout(Context context) {
        super(context);
        initView();
    }

    public AlertLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlertLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.alert_layout, this);
        contentView = findViewById(R.id.AlertLayout_content);
        queue = new AlertQueue();
        // Reads getCurrent rather than peek, so a tap does nothing while items are queued but no
        // current one is set.
        setOnClickListener(view -> {
            if (queue.getCurrent() != null && queue.getCurrent().clickListener != null)
                queue.getCurrent().clickListener.onClick(view);
        });
    }

    public AlertItem getCurrentAlert() {
        return queue.peek();
    }

    public ExtendedTextView getContentView() {
        return contentView;
    }

    /**
     * Clearing current here leaves queued items in place, so a later show or peek can bring up the
     * lowest remaining ordinal.
     */
    private void hide() {
        if (getVisibility() == GONE) return;
        queue.clearCurrent();
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        showCurrent(true);
    }

    /**
     * A null item or null content hides the bar, so stale text is not shown. Colours are applied
     * only when set, so an item without colours keeps whatever the previous item left.
     */
    private void display(AlertItem alert, boolean log) {
        if (alert == null || alert.content == null) {
            UiUtils.hideView(this);
            return;
        }

        contentView.setValue(alert.content);

        if (log) LogUtils.logDebug(MiscUtil.newBuilder("AlertLayout: ").append(contentView.getText()).toString());

        if (alert.textColor != -1) contentView.setTextColor(ContextCompat.getColor(getContext(), alert.textColor));
        if (alert.backgroundColor != -1) setBackgroundColor(ContextCompat.getColor(getContext(), alert.backgroundColor));
        setVisibility(VISIBLE);
    }

    public <T> void showItem(AlertItem alert) {
        showItem(alert, true);
    }

    public void showItem(AlertItem alert, boolean log) {
        if (alert == null || alert.content == null) return;
        // push returns the item that ends up current, which can be an earlier, lower-ordinal item
        // rather than the argument.
        display(queue.push(alert), log);
    }

    public void showCurrent(boolean log) {
        display(queue.peek(), log);
    }

    public void setContentColor(@ColorRes int color) {
        contentView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public AlertItem getItem(AlertItem.Priority priority) {
        return queue.getByPriority(priority);
    }

    public void removeAlert(AlertItem.Priority priority) {
        AlertItem alert = queue.removePriority(priority);
        // When another item takes over, only its content is shown; its colours are not applied
        // again.
        if (alert == null) {
            hide();
        } else contentView.setValue(alert.content);
    }

    public void setContent(Object object) {
        contentView.setValue(object);
        // The text is set directly while the queue is emptied, so the shown content belongs to no
        // queued item.
        if (queue != null) queue.clear();
    }

    public void clearAll() {
        hide();
        queue.clear();
    }

    public void setQueue(AlertQueue queue) {
        this.queue = queue;
    }
}
