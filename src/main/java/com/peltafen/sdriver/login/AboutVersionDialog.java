/*
 * Shows a one-button alert whose message and button label come from string resources, and whose
 * button opens the store page for the app's own package. configureDialog fills the text and click
 * fields through prepareContent and looks up the two views. onDialogCreated then copies those
 * fields into the views, so it depends on configureDialog having run first.
 */
package com.peltafen.sdriver.login;

import android.app.Dialog;
import android.view.View;

import com.peltafen.widget.ExtendedTextView;

import unnamed.R;
import unnamed.BaseDialog;
import unnamed.UiUtils;
import androidx.core.util.Pair;

public class AboutVersionDialog extends BaseDialog {
    protected LoginActivity activity;
    protected Pair<String, String> extras;
    private ExtendedTextView messageView;
    private ExtendedTextView okButton;
    private View.OnClickListener okClick;
    private Object titleText;
    private Object updateText;

    public AboutVersionDialog(LoginActivity activity, Pair<String, String> extras) {
        super(activity, R.layout.dialog_one_button, false, 17);
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        // Until configureDialog has run, messageView and okButton are still null.
        this.messageView.setValue(this.titleText);
        this.okButton.setValue(this.updateText);
        this.okButton.setOnClickListener(this.okClick);
    }

    @Override
    public void configureDialog(Dialog dialog) {
        prepareContent();
        this.messageView = (ExtendedTextView) dialog.findViewById(R.id.alert_textview);
        this.okButton = (ExtendedTextView) dialog.findViewById(R.id.ok_btn);
    }

    public void prepareContent() {
        this.titleText = Integer.valueOf(R.string.about_version_app_alert);
        this.updateText = Integer.valueOf(R.string.btn_update_chplay);
        this.okClick = new View.OnClickListener() {
            public void onClick(View v) {
                UiUtils.openMarketDetails(AboutVersionDialog.this.activity, AboutVersionDialog.this.activity.getPackageName());
            }
        };
    }

    /**
     * The dialog is shown through LoginActivity.showDialogInstance, not through BaseDialog
     * directly.
     */
    public void showSelf() {
        this.activity.showDialogInstance(this);
    }
}
