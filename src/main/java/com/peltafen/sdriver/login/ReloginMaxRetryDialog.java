/*
 * Two-button dialog showing the relogin_max_retry_alert text. The call button dials the given
 * phone number. The retry button closes the dialog, drops the TCP connection and restarts the app
 * through the activity passed in.
 */
package com.peltafen.sdriver.login;

import android.app.Dialog;
import android.widget.TextView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

import unnamed.BaseDialog;
import unnamed.R;
import unnamed.TcpClient;
import unnamed.UiUtils;

public class ReloginMaxRetryDialog extends BaseDialog {

    private BaseActivity activity;
    private String phoneNumber;

    public < T > ReloginMaxRetryDialog(BaseActivity activity, String phoneNumber) {
        super(activity, R.layout.dialog_two_button, false, 17);
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void configureDialog(final Dialog dialog) {
        final ExtendedTextView content = (ExtendedTextView) dialog.findViewById(R.id.dialog_two_btn_content);
        content.setValue(Integer.valueOf(R.string.relogin_max_retry_alert));

        final TextView positiveButton = (ExtendedTextView) dialog.findViewById(R.id.positive_btn);
        positiveButton.setText(R.string.btn_call);
        // The call button does not dismiss the dialog, so it stays open after dialing.
        positiveButton.setOnClickListener(view2 -> UiUtils.dialPhone(activity, phoneNumber));

        final TextView negativeButton = (ExtendedTextView) dialog.findViewById(R.id.negative_btn);
        negativeButton.setText(R.string.btn_retry);
        negativeButton.setOnClickListener(view2 -> {
            dismiss();
            TcpClient.getInstance().disconnect();
            activity.restartApp();
        });
    }
}
