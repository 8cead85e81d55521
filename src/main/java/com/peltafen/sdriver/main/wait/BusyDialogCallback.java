/*
 * Shows a one-button notice dialog whose message comes from a NotifyItem passed in through
 * onEvent2. The item and the views can arrive in either order. onEvent2 stores the item and
 * updates the text view only once configureDialog has found it. configureDialog reads the stored
 * item when it builds the views. A click records the current time as the last article time,
 * dismisses the dialog and then runs the item's own click listener if it has one.
 */
package com.peltafen.sdriver.main.wait;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.notify.NotifyItem;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.BaseDialog;

public class BusyDialogCallback extends BaseDialog implements View.OnClickListener {

    private MainActivity activity;
    protected ExtendedTextView messageView;
    private ExtendedTextView okButton;
    private NotifyItem notifyModel;

    public BusyDialogCallback(MainActivity activity) {
        super(activity, R.layout.dialog_one_button, false, Gravity.CENTER);
        this.activity = activity;
    }

    @Override
    public void configureDialog(Dialog dialog) {
        dialog.findViewById(R.id.simple_dialog_content_layout)
                .setBackgroundColor(ContextCompat.getColor(activity, R.drawable.waiting_dialog_notify_content));

        ExtendedTextView messageTitle = dialog.findViewById(R.id.alert_title);
        messageTitle.setValue(Integer.valueOf(R.string.driver_title_dialog_for_notify));
        messageTitle.setTextColor(ContextCompat.getColor(activity, R.drawable.waiting_dialog_text_title_color));

        messageView = dialog.findViewById(R.id.alert_textview);
        // notifyModel must already be set by onEvent2 when the dialog is configured; if it is
        // still null, reading its text throws NullPointerException.
        messageView.setValue(notifyModel.text);
        messageView.setTextColor(ContextCompat.getColor(activity, R.drawable.waiting_dialog_text_color));

        okButton = dialog.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        okButton.setValue(Integer.valueOf(R.string.driver_dialog_for_notify_btn));
        okButton.setBackgroundColor(ContextCompat.getColor(activity, R.drawable.waiting_dialog_notify_btn));
        okButton.setTextColor(ContextCompat.getColor(activity, R.drawable.waiting_dialog_text_color));
        okButton.setBoldStyle();

        dialog.findViewById(R.id.simple_dialog_divider).setVisibility(View.GONE);
    }

    @Override
    public <T> void onEvent2(int code, T object) {
        // The cast expects a NotifyItem, and any other type throws ClassCastException. messageView
        // stays null until configureDialog runs, so an early event only stores the item. The
        // activity is told of the change either way.
        notifyModel = (NotifyItem) object;
        if (messageView != null) {
            messageView.setValue(notifyModel.text);
        }
        activity.onNotifyChanged();
    }

    @Override
    public void onClick(View v) {
        // The time is saved before dismissing and before the item's listener runs, so that
        // listener already sees the new value.
        AppPreferences.setLastArticleTime(System.currentTimeMillis());
        dismiss();

        if (notifyModel != null && notifyModel.clickListener != null) {
            notifyModel.clickListener.onClick(v);
        }
    }
}
