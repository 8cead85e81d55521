/*
 * Warns about another app, described by an AppLinkConfig entry, and offers two buttons whose texts
 * and actions depend on whether that app's package is among the device's non-system apps.
 * configureDialog picks the texts and handlers through prepareButtons and finds the three views.
 * onDialogCreated then copies the chosen values into those views. If the package is found, the
 * positive button uninstalls the running app's own package; otherwise it shows the entry's message
 * and opens the other app's store page. onActivityResult reports the outcome of an uninstall
 * request with a toast.
 */
package com.peltafen.sdriver.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.peltafen.widget.ExtendedTextView;

import unnamed.R;
import unnamed.BaseDialog;
import unnamed.LogUtils;
import unnamed.ServerConfig;
import unnamed.SettingManager;
import unnamed.Toaster;
import unnamed.UiUtils;

public class AppConflictDialog extends BaseDialog {
    private ExtendedTextView contentView;
    private SettingManager.AppLinkConfig googlePlayStoreEntry;
    private View.OnClickListener negativeClick;
    private Object negativeText;
    private ExtendedTextView negativeButton;
    private View.OnClickListener positiveClick;
    private Object positiveText;
    private ExtendedTextView positiveButton;
    protected LoginActivity activity;
    private Object title;

    public AppConflictDialog(LoginActivity activity, SettingManager.AppLinkConfig entry) {
        super(activity, R.layout.dialog_two_button, false, 17);
        this.activity = activity;
        this.googlePlayStoreEntry = entry;
    }

    /**
     * Package names are compared ignoring case. With no non-system apps the loop never runs and
     * the result is false. A matching system app also reads as not installed, because only
     * non-system apps are listed.
     */
    private boolean isAppInstalled() {
        for (ApplicationInfo applicationInfo : UiUtils.getNonSystemApps(this.activity)) {
            if (this.googlePlayStoreEntry.appId.equalsIgnoreCase(applicationInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        this.contentView.setValue(this.title);
        this.positiveButton.setValue(this.positiveText);
        this.positiveButton.setOnClickListener(this.positiveClick);
        this.negativeButton.setValue(this.negativeText);
        this.negativeButton.setOnClickListener(this.negativeClick);
    }

    @Override
    public void configureDialog(Dialog dialog) {
        prepareButtons();
        this.contentView = (ExtendedTextView) dialog.findViewById(R.id.dialog_two_btn_content);
        this.positiveButton = (ExtendedTextView) dialog.findViewById(R.id.positive_btn);
        this.negativeButton = (ExtendedTextView) dialog.findViewById(R.id.negative_btn);
    }

    public void prepareButtons() {
        // The check runs once per configureDialog call, so installing or removing the app while
        // the dialog is open does not change its buttons.
        if (isAppInstalled()) {
            this.title = Integer.valueOf(R.string.Legal_version_app_alert);
            this.positiveText = Integer.valueOf(R.string.btn_uninstall);
            this.negativeText = Integer.valueOf(R.string.btn_dismiss);
            this.positiveClick = new View.OnClickListener() {
                public void onClick(View v) {
                    AppConflictDialog.this.dismiss();
                    // The uninstall targets activity.getPackageName(), the running app, not
                    // googlePlayStoreEntry.appId.
                    UiUtils.uninstallPackage(AppConflictDialog.this.activity, AppConflictDialog.this.activity.getPackageName());
                }
            };
            this.negativeClick = new View.OnClickListener() {
                public void onClick(View v) {
                    AppConflictDialog.this.dismiss();
                }
            };
            return;
        }
        // title is an Object so it can hold either a boxed resource id or the entry's own message,
        // and both reach contentView through setValue.
        this.title = this.googlePlayStoreEntry.message;
        this.positiveText = Integer.valueOf(R.string.btn_setting);
        this.negativeText = Integer.valueOf(R.string.btn_dismiss);
        this.positiveClick = new View.OnClickListener() {
            public void onClick(View v) {
                AppConflictDialog.this.dismiss();
                UiUtils.openMarketDetails(AppConflictDialog.this.activity, AppConflictDialog.this.googlePlayStoreEntry.appId);
            }
        };
        this.negativeClick = new View.OnClickListener() {
            public void onClick(View v) {
                AppConflictDialog.this.dismiss();
            }
        };
    }

    public void showSelf() {
        this.activity.showDialogInstance(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logTagged(AppConflictDialog.class, "requestCode = " + requestCode + "; resultCode = " + resultCode);
        // Only request code 102 is handled; any other code is just logged. -1 and 0 are Android's
        // RESULT_OK and RESULT_CANCELED, 1 gets the failure toast, and any other result shows
        // nothing.
        if (requestCode == 102) {
            if (resultCode == -1) {
                Toaster.show(this.activity, R.string.setting_check_uninstall_app_success);
            } else if (resultCode == 0) {
                // The cancellation message is a literal string rather than a string resource.
                Toaster.show(this.activity, "Bạn đã hủy quá trình gỡ cài đặt");
            } else if (resultCode == 1) {
                Toaster.show(this.activity, R.string.setting_check_uninstall_app_fail);
            }
        }
    }
}
