/*
 * Shows a non-cancelable dialog whose button opens this app's page in the system settings, so the
 * user can grant permissions there. The result comes back to the loading activity under request
 * code 168, which must match the case in its onActivityResult.
 */
package com.peltafen.sdriver.getstart;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import unnamed.R;
import unnamed.MiscUtil;
import unnamed.SimpleDialog;

public class PermissionSettingsDialog extends SimpleDialog {
    private ScreenLoadActivity activity;

    public PermissionSettingsDialog(ScreenLoadActivity activity) {
        super(activity, Integer.valueOf(R.string.permission_settings_alert_sub));
        this.activity = activity;

        setCancelable(false);
        setButtonText(R.string.btn_setting);
    }

    @Override
    public void configureDialog(Dialog dialog) {
        super.configureDialog(dialog);

        setOnClickListener(view -> {
            if (activity == null) return; // Safety check

            // The settings action needs a URI of the form "package:" plus this app's package name
            // to pick which app's page to open.
            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(MiscUtil.newBuilder("package:").append(activity.getPackageName()).toString()));
            // request code handled in ScreenLoadActivity.onActivityResult
            activity.startActivityForResult(settings, 168);
        });
    }
}
